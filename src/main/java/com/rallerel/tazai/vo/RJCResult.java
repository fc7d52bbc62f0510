/*
 * Rresult subclass carrying one JcResult in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * 捷码结果
 * 
 *
 */
public class RJCResult extends Rresult{
	private JcResult data;

	public JcResult getData() {
		return data;
	}

	public void setData(JcResult data) {
		this.data = data;
	}
	
}
