/*
 * Holds one lottery task: an int obj_id and join_number, plus title, description and picture
 * strings, each behind a plain getter and setter.
 */
package com.rallerel.tazai.vo;

/**
 * 抽奖任务
 */
public class LotteryTask {
	/**
	 * Uses the same name and type as Game's obj_id, but the class itself does not link the two.
	 */
	private int obj_id;
	private String title;
	private String desc;
	private int join_number;
	private String pic;

	public int getObj_id() {
		return obj_id;
	}

	public void setObj_id(int obj_id) {
		this.obj_id = obj_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getJoin_number() {
		return join_number;
	}

	public void setJoin_number(int join_number) {
		this.join_number = join_number;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
