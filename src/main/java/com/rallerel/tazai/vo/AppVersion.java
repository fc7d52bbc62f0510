/*
 * Holds an int version code plus level and link strings, each behind a plain getter and setter.
 * AppVersionInfo wraps one as its data.
 */
package com.rallerel.tazai.vo;

/**
 * 版本信息
 */
public class AppVersion {
	/**
	 * A primitive int, so it reads 0 until it is set.
	 */
	private int vercode;
	private String level;
	private String link;

	public int getVercode() {
		return vercode;
	}

	public void setVercode(int vercode) {
		this.vercode = vercode;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
