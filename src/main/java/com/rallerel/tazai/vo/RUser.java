/*
 * Pairs Rresult's error fields with one User payload, which is null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 用户
 */
public class RUser extends Rresult {
	private User data;

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
