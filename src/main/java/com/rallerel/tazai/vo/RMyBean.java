/*
 * Rresult subclass carrying one MyBean in data, which is null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 我的怪兽
 * 
 *
 */
public class RMyBean  extends Rresult{

	private MyBean data;
	
	public MyBean getData() {
		return data;
	}

	public void setData(MyBean data) {
		this.data = data;
	}

	

	
}
