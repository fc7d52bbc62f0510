/*
 * Rresult subclass carrying one Turn in data, which is null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 幸运大转盘
 * 
 *
 */
public class RTurn extends Rresult{
	
	private Turn data;

	public Turn getData() {
		return data;
	}

	public void setData(Turn data) {
		this.data = data;
	}
	

}
