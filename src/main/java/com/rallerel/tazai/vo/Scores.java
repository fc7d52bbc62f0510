/*
 * Extends Rresult with a list of Score entries as data, which is null until set.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 积分规则
 */
public class Scores extends Rresult {
	private List<Score> data;

	public List<Score> getData() {
		return data;
	}

	public void setData(List<Score> data) {
		this.data = data;
	}
}
