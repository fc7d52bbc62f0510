/*
 * Extends Rresult with a primitive int data count, which is 0 until set.
 */
package com.rallerel.tazai.vo;

/**
 * 未读消息数
 */
public class Rsmsnum extends Rresult {
	private int data;

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}
}
