/*
 * Holds one message with nickname, content and time, all strings stored as given through plain
 * accessors.
 */
package com.rallerel.tazai.vo;

/**
 * 小喇叭
 */
public class Horn {
	private String nickname;
	private String content;
	/**
	 * Time is text here, and no parsing or ordering is defined.
	 */
	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
