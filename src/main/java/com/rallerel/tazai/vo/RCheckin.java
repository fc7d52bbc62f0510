/*
 * Rresult subclass carrying a List of Checkin; getData returns the stored list itself, not a copy.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 最多打了
 *
 */
public class RCheckin extends Rresult{
	
	private List<Checkin> data;

	public List<Checkin> getData() {
		return data;
	}

	public void setData(List<Checkin> data) {
		this.data = data;
	}
	
}
