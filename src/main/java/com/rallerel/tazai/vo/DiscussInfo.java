/*
 * Holds a discussion topic: title and info text, a long recommend_time and an int join_number,
 * each behind a plain getter and setter. Discuss.Data carries one of these next to its comment
 * list.
 */
package com.rallerel.tazai.vo;

/**
 * 评论话题
 */
public class DiscussInfo {
	private String title;
	private String info;
	/**
	 * A long, so it can hold values beyond the int range.
	 */
	private long recommend_time;
	private int join_number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public long getRecommend_time() {
		return recommend_time;
	}

	public void setRecommend_time(long recommend_time) {
		this.recommend_time = recommend_time;
	}

	public int getJoin_number() {
		return join_number;
	}

	public void setJoin_number(int join_number) {
		this.join_number = join_number;
	}
}
