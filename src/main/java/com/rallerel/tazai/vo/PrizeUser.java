/*
 * Holds one prize entry: avatar key, nickname, and int use_time, is_self and rank, each with a
 * plain getter and setter.
 */
package com.rallerel.tazai.vo;

/**
 * 获奖用户
 */
public class PrizeUser {
	private String avatar_key;
	private String nickname;
	private int use_time;
	/**
	 * An int flag, not a boolean, so checks compare it to a number.
	 */
	private int is_self;
	/**
	 * The rank is stored as given, and this class does not order entries by it.
	 */
	private int rank;

	public String getAvatar_key() {
		return avatar_key;
	}

	public void setAvatar_key(String avatar_key) {
		this.avatar_key = avatar_key;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUse_time() {
		return use_time;
	}

	public void setUse_time(int use_time) {
		this.use_time = use_time;
	}

	public int getIs_self() {
		return is_self;
	}

	public void setIs_self(int is_self) {
		this.is_self = is_self;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
