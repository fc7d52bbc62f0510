/*
 * Rresult subclass carrying one CardCount in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * 点翻卡牌返回
 * 
 *
 */
public class RCardCount extends Rresult{
	
	private CardCount data;

	public CardCount getData() {
		return data;
	}

	public void setData(CardCount data) {
		this.data = data;
	}
	

}
