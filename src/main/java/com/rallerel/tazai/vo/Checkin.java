/*
 * Holds one check-in programme entry: its id, name, integral value, time text and several int
 * flags and counters, all through plain getters and setters with no validation. Unlike
 * CheckinDetail, it carries remain_time and is_red, but no discussion id, picture or upper
 * counters.
 */
package com.rallerel.tazai.vo;

/**
 * 签到节目
 */
public class Checkin {
	private int prog_id;
	private String name;
	private int integral;
	/**
	 * Time is kept as text, so no parsing happens in this class.
	 */
	private String time;
	private int is_red;
	/**
	 * Stored as a long while the other numeric fields are int, and the getter and setter keep that
	 * width.
	 */
	private long remain_time;
	private int numckn;
	private int is_expect;
	private int is_checker;

	public int getProg_id() {
		return prog_id;
	}

	public void setProg_id(int prog_id) {
		this.prog_id = prog_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIs_red() {
		return is_red;
	}

	public void setIs_red(int is_red) {
		this.is_red = is_red;
	}

	public long getRemain_time() {
		return remain_time;
	}

	public void setRemain_time(long remain_time) {
		this.remain_time = remain_time;
	}

	public int getNumckn() {
		return numckn;
	}

	public void setNumckn(int numckn) {
		this.numckn = numckn;
	}

	public int getIs_expect() {
		return is_expect;
	}

	public void setIs_expect(int is_expect) {
		this.is_expect = is_expect;
	}

	public int getIs_checker() {
		return is_checker;
	}

	public void setIs_checker(int is_checker) {
		this.is_checker = is_checker;
	}
}
