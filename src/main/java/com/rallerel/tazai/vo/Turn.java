/*
 * Holds an int is_start flag and a picture string, each with a plain getter and setter.
 */
package com.rallerel.tazai.vo;

/**
 * 幸运大转盘
 */
public class Turn {
	private int is_start;
	private String pic;

	public int getIs_start() {
		return is_start;
	}

	public void setIs_start(int is_start) {
		this.is_start = is_start;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
