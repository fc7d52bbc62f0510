/*
 * Carries one TopData; the field is package-private, so same-package code can bypass the
 * accessors.
 */
package com.rallerel.tazai.vo;

public class RTopAnswer extends Rresult{

	TopData data;

	public TopData getData() {

		return data;
	}

	public void setData(TopData data) {
		this.data = data;
	}
	
}
