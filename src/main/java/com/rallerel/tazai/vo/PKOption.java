/*
 * Holds a name and an int rate, like Option without the image id and picture.
 */
package com.rallerel.tazai.vo;

/**
 * PK选项
 */
public class PKOption {
	private String name;
	private int rate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
