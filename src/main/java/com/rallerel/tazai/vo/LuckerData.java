/*
 * Holds a status code, a description and a list of Lucker objects; the getter returns the stored
 * list itself, not a copy.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

public class LuckerData {

	private int status;
	private String desc;

	private ArrayList<Lucker> lucker;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<Lucker> getLucker() {
		return lucker;
	}

	public void setLucker(ArrayList<Lucker> lucker) {
		this.lucker = lucker;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
