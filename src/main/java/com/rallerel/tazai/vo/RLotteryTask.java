/*
 * Rresult subclass carrying one LotteryTask in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * 任务领取单个彩金
 * 
 *
 */
public class RLotteryTask  extends Rresult{
	private LotteryTask data;

	public LotteryTask getData() {
		return data;
	}

	public void setData(LotteryTask data) {
		this.data = data;
	}
	
}
