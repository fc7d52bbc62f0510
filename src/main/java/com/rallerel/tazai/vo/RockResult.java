/*
 * Rresult subclass carrying one LuckerData in data, which is null until set.
 */
package com.rallerel.tazai.vo;

public class RockResult extends Rresult {

	private LuckerData data;

	public LuckerData getData() {
		return data;
	}

	public void setData(LuckerData data) {
		this.data = data;
	}
	
}
