/*
 * Rresult subclass carrying one GameList in data, the same payload type that RComList uses.
 */
package com.rallerel.tazai.vo;

/**
 * 推荐和总榜
 * 
 *
 */
public class RRecAll extends Rresult{ 
	private GameList data;

	public GameList getData() {
		return data;
	}

	public void setData(GameList data) {
		this.data = data;
	}
	
	
	
}
