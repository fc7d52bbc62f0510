/*
 * Holds an int count with an accessor pair. Its err_msg is a public field that is read and written
 * directly.
 */
package com.rallerel.tazai.vo;

/**
 * 翻卡牌结果
 */
public class CardCount {
	private int count;
	public String err_msg;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
