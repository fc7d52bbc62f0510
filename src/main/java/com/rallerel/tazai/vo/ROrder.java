/*
 * Pairs Rresult's error fields with one Order payload, which is null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 订单
 */
public class ROrder extends Rresult {
	private Order data;

	public Order getData() {
		return data;
	}

	public void setData(Order data) {
		this.data = data;
	}
}
