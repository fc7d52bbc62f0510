/*
 * Rresult subclass carrying one CheckinDetail in data, which stays null until setData is called.
 */
package com.rallerel.tazai.vo;

/**
 * 详情
 * 
 *
 */
public class RCheckinDetail  extends Rresult{

	private CheckinDetail data;

	public CheckinDetail getData() {
		return data;
	}

	public void setData(CheckinDetail data) {
		this.data = data;
	}
	
	
}
