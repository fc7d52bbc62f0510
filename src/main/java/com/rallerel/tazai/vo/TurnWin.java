/*
 * Holds an outcome: an int status, a long user_integral, info text, and int card_count, total and
 * current, each stored unchanged.
 */
package com.rallerel.tazai.vo;

/**
 * 大转盘中奖
 */
public class TurnWin {
	/**
	 * No status constants are defined here, so the meaning of each value lies with callers.
	 */
	private int status;
	private long user_integral;
	private String info;
	private int card_count;
	/**
	 * total and current are separate ints, with no check that current stays within total.
	 */
	private int total;
	private int current;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUser_integral() {
		return user_integral;
	}

	public void setUser_integral(long user_integral) {
		this.user_integral = user_integral;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getCard_count() {
		return card_count;
	}

	public void setCard_count(int card_count) {
		this.card_count = card_count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}
}
