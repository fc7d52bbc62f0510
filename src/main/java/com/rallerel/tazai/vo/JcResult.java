/*
 * Pairs a drawn id with its title through plain accessors; the id defaults to 0 and the title to
 * null.
 */
package com.rallerel.tazai.vo;

public class JcResult {
	private int drawn_id;
	private String drawn_title;

	public int getDrawn_id() {
		return drawn_id;
	}

	public void setDrawn_id(int drawn_id) {
		this.drawn_id = drawn_id;
	}

	public String getDrawn_title() {
		return drawn_title;
	}

	public void setDrawn_title(String drawn_title) {
		this.drawn_title = drawn_title;
	}

}
