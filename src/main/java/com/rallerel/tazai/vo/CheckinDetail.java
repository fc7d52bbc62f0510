/*
 * Holds the detail of one check-in programme: programme and discussion ids, name, type name, time
 * text, picture, two counters and three int flags. Every member is a private field whose setter
 * stores the value as given, with no range or null checks. It shares prog_id, name, time, numckn,
 * is_expect and is_checker with Checkin under the same names and types.
 */
package com.rallerel.tazai.vo;

/**
 * 签到节目详情
 */
public class CheckinDetail {
	private int prog_id;
	/**
	 * A separate id from prog_id, and the class keeps no link between the two.
	 */
	private int discuss_id;
	private String name;
	private String typename;
	private String time;
	/**
	 * The picture is stored as a plain string, and nothing here checks its form.
	 */
	private String pic;
	private int numckn;
	private int numup;
	private int is_expect;
	private int is_checker;
	private int is_upper;

	public int getProg_id() {
		return prog_id;
	}

	public void setProg_id(int prog_id) {
		this.prog_id = prog_id;
	}

	public int getDiscuss_id() {
		return discuss_id;
	}

	public void setDiscuss_id(int discuss_id) {
		this.discuss_id = discuss_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getNumckn() {
		return numckn;
	}

	public void setNumckn(int numckn) {
		this.numckn = numckn;
	}

	public int getNumup() {
		return numup;
	}

	public void setNumup(int numup) {
		this.numup = numup;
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

	public int getIs_upper() {
		return is_upper;
	}

	public void setIs_upper(int is_upper) {
		this.is_upper = is_upper;
	}
}
