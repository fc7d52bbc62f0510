/*
 * Rresult subclass carrying a List of Horn items in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

import java.util.List;

public class RHorn extends Rresult{
	private List<Horn> data;

	public List<Horn> getData() {
		return data;
	}

	public void setData(List<Horn> data) {
		this.data = data;
	}
	
	
}
