/*
 * Rresult subclass carrying one ApkLink in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * 获取apk下载链接返回数据
 * 
 *
 */
public class RApk extends Rresult{
	private ApkLink data;

	public ApkLink getData() {
		return data;
	}

	public void setData(ApkLink data) {
		this.data = data;
	}
	
	

}
