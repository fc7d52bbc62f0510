/*
 * Holds one link string, read and written through a plain getter and setter.
 */
package com.rallerel.tazai.vo;

/**
 * 电视客户端下载地址
 */
public class ApkLink {
	private String link;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
