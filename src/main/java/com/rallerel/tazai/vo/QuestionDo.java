/*
 * Reports the outcome of one answered question: whether it was right, whether the game is over or
 * revival is possible and at what cost, the next question id, time used, card info and result or
 * error messages. All fields are plain values with accessors and no checks.
 */
package com.rallerel.tazai.vo;

public class QuestionDo {
	private int is_finish;//游戏是否彻底结束
	private int can_reborn;//是否可以重生
	private int user_id;
	private int question_user_id;
	private int use_time;
	/**
	 * reborn_time, reborn_integral and reborn_mark repeat the same-named fields of QuestionComd;
	 * nothing copies values between them.
	 */
	private int reborn_time;
	private int reborn_integral;
	private String reborn_mark;
	private int next_question_id;
	private String type_name;
	/**
	 * An int rather than a boolean, so any value is accepted.
	 */
	private int is_right;
	private String card_msg;
	private int card_count;
	/**
	 * err_msg, res_msg and card_msg are separate Strings, each null until set, so callers must
	 * check whichever one they display.
	 */
	private String err_msg;
	private String res_msg;
	
	
	public String getRes_msg() {
		return res_msg;
	}
	public void setRes_msg(String res_msg) {
		this.res_msg = res_msg;
	}
	public int getCard_count() {
		return card_count;
	}
	public void setCard_count(int card_count) {
		this.card_count = card_count;
	}
	public String getErr_msg() {
		return err_msg;
	}
	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
	public String getCard_msg() {
		return card_msg;
	}
	public void setCard_msg(String card_msg) {
		this.card_msg = card_msg;
	}
	public int getIs_right() {
		return is_right;
	}
	public void setIs_right(int is_right) {
		this.is_right = is_right;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public int getIs_finish() {
		return is_finish;
	}
	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
	public int getCan_reborn() {
		return can_reborn;
	}
	public void setCan_reborn(int can_reborn) {
		this.can_reborn = can_reborn;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getQuestion_user_id() {
		return question_user_id;
	}
	public void setQuestion_user_id(int question_user_id) {
		this.question_user_id = question_user_id;
	}
	public int getUse_time() {
		return use_time;
	}
	public void setUse_time(int use_time) {
		this.use_time = use_time;
	}
	public int getReborn_time() {
		return reborn_time;
	}
	public void setReborn_time(int reborn_time) {
		this.reborn_time = reborn_time;
	}
	public int getReborn_integral() {
		return reborn_integral;
	}
	public void setReborn_integral(int reborn_integral) {
		this.reborn_integral = reborn_integral;
	}
	public String getReborn_mark() {
		return reborn_mark;
	}
	public void setReborn_mark(String reborn_mark) {
		this.reborn_mark = reborn_mark;
	}
	public int getNext_question_id() {
		return next_question_id;
	}
	public void setNext_question_id(int next_question_id) {
		this.next_question_id = next_question_id;
	}
}
