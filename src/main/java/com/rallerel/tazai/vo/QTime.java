/*
 * Holds a title, a right_num count, a quan string with its quan_num count, a prize time and the
 * user's points, each through plain accessors without checks. prize_time is a long while the
 * counts are int.
 */
package com.rallerel.tazai.vo;

public class QTime {

	private String title ;
	private int right_num ;
	private String quan;
	private int quan_num ;
	private long prize_time ;
	private int user_integral;

	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getRight_num() {
		return right_num;
	}
	public void setRight_num(int right_num) {
		this.right_num = right_num;
	}
	public String getQuan() {
		return quan;
	}
	public void setQuan(String quan) {
		this.quan = quan;
	}
	public int getQuan_num() {
		return quan_num;
	}
	public void setQuan_num(int quan_num) {
		this.quan_num = quan_num;
	}
	public long getPrize_time() {
		return prize_time;
	}
	public void setPrize_time(long prize_time) {
		this.prize_time = prize_time;
	}
	public int getUser_integral() {
		return user_integral;
	}
	public void setUser_integral(int user_integral) {
		this.user_integral = user_integral;
	}
}
