/*
 * Holds the home game list: the games in now, an int checkintimes and four display strings (col1,
 * col2, endtip1 and endtip2), each with a plain getter and setter.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 首页游戏列表
 */
public class GameList {
	/**
	 * Typed as List, so any list implementation can be set. The getter returns the stored list
	 * itself, and the field is null until set.
	 */
	private List<Game> now;
	private int checkintimes;
	private String col1;
	private String col2;
	private String endtip1;
	private String endtip2;

	public List<Game> getNow() {
		return now;
	}

	public void setNow(List<Game> now) {
		this.now = now;
	}

	public int getCheckintimes() {
		return checkintimes;
	}

	public void setCheckintimes(int checkintimes) {
		this.checkintimes = checkintimes;
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol2() {
		return col2;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public String getEndtip1() {
		return endtip1;
	}

	public void setEndtip1(String endtip1) {
		this.endtip1 = endtip1;
	}

	public String getEndtip2() {
		return endtip2;
	}

	public void setEndtip2(String endtip2) {
		this.endtip2 = endtip2;
	}
}
