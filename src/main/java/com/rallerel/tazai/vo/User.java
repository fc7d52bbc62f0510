/*
 * Holds a user record: a string mongodb_id, int user_id, long integral, avatar key, phone, a
 * weixin boolean, name and address, each with a plain getter and setter. RUser wraps one as its
 * data.
 */
package com.rallerel.tazai.vo;

/**
 * 用户信息
 */
public class User {
	/**
	 * The string id and the int user_id are stored independently, and nothing here keeps them in
	 * step.
	 */
	private String mongodb_id;
	private int user_id;
	/**
	 * A long integral, the same width as user_integral in the result types.
	 */
	private long integral;
	private String avatar_key;
	private String phone;
	/**
	 * Its getter follows the boolean is prefix, giving isWeixin.
	 */
	private boolean weixin;
	private String name;
	private String address;

	public String getMongodb_id() {
		return mongodb_id;
	}

	public void setMongodb_id(String mongodb_id) {
		this.mongodb_id = mongodb_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public long getIntegral() {
		return integral;
	}

	public void setIntegral(long integral) {
		this.integral = integral;
	}

	public String getAvatar_key() {
		return avatar_key;
	}

	public void setAvatar_key(String avatar_key) {
		this.avatar_key = avatar_key;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isWeixin() {
		return weixin;
	}

	public void setWeixin(boolean weixin) {
		this.weixin = weixin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
