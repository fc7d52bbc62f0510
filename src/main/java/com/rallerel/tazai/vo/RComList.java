/*
 * Rresult subclass carrying one GameList in data, the same payload type that RRecAll uses.
 */
package com.rallerel.tazai.vo;

/**
 * 往期打卡
 * 
 *
 */
public class RComList extends Rresult{
	
	private GameList data;

	public GameList getData() {
		return data;
	}

	public void setData(GameList data) {
		this.data = data;
	}
	
}
