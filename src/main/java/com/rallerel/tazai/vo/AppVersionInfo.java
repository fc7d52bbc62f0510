/*
 * Pairs Rresult's error code and message with an AppVersion payload, which stays null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 版本更新
 */
public class AppVersionInfo extends Rresult {
	private AppVersion data;

	public AppVersion getData() {
		return data;
	}

	public void setData(AppVersion data) {
		this.data = data;
	}
}
