/*
 * Rresult subclass carrying one PKResultVO in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * reslut中data
 * 
 *
 */
public class ResultForPK extends Rresult{

	private PKResultVO data;

	public PKResultVO getData() {
		return data;
	}

	public void setData(PKResultVO data) {
		this.data = data;
	}

}
