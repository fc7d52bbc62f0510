/*
 * Holds a single mark string, and Scores carries a list of these.
 */
package com.rallerel.tazai.vo;

/**
 * 积分规则项
 */
public class Score {
	private String mark;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
