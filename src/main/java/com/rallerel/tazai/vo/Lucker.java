/*
 * Holds one time string and its ArrayList of LuckyUser entries. The setter keeps the given list,
 * not a copy.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

/**
 * 中奖名单
 */
public class Lucker {
	private String time;
	private ArrayList<LuckyUser> users;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<LuckyUser> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<LuckyUser> users) {
		this.users = users;
	}
}
