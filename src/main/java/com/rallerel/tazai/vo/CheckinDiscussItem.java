/*
 * Holds one discussion entry (nickname, content, avatar key and an int creation time) and defines
 * its natural order as newest first.
 */
package com.rallerel.tazai.vo;

/**
 * 吐槽条目
 */
public class CheckinDiscussItem implements Comparable<CheckinDiscussItem> {
	private String nickname;
	private String content;
	private String avatar_key;
	/**
	 * An int, unlike DiscussItem's string create_time, so entries can be compared numerically.
	 */
	private int create_time;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar_key() {
		return avatar_key;
	}

	public void setAvatar_key(String avatar_key) {
		this.avatar_key = avatar_key;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	/**
	 * 按发布时间倒序
	 */
	@Override
	public int compareTo(CheckinDiscussItem another) {
		// The arguments are swapped, so a larger create_time sorts first. Items with times 200 and
		// 100 compare as -1, which puts 200 ahead. Integer.compare avoids the overflow that
		// subtracting could cause.
		return Integer.compare(another.create_time, create_time);
	}
}
