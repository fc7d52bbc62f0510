/*
 * Rresult subclass carrying one TurnWin in data, which is null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 大转盘中奖信息
 * 
 *
 */
public class RTurnWin extends Rresult{
	
	private TurnWin data;

	public TurnWin getData() {
		return data;
	}

	public void setData(TurnWin data) {
		this.data = data;
	}
}
