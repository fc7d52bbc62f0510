/*
 * Holds one winner's nickname, phone, avatar key, gift name and gift picture, all strings stored
 * unchanged through plain accessors. Lucker groups these under a time.
 */
package com.rallerel.tazai.vo;

/**
 * 中奖用户
 */
public class LuckyUser {
	private String nickname;
	/**
	 * The phone is kept as a string, so leading zeros and symbols survive exactly as given.
	 */
	private String phone;
	private String avatar_key;
	private String gift_name;
	private String gift_pic;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar_key() {
		return avatar_key;
	}

	public void setAvatar_key(String avatar_key) {
		this.avatar_key = avatar_key;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public String getGift_pic() {
		return gift_pic;
	}

	public void setGift_pic(String gift_pic) {
		this.gift_pic = gift_pic;
	}
}
