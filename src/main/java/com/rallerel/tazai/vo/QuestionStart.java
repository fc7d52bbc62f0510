/*
 * Holds the state returned after one quiz step: the user's points, whether the answer was right,
 * whether the run is finished, time used, revive count and cost, and the next question to show.
 * Each member is a plain getter and setter over a private field with no checks, so values come
 * back exactly as set. Ints read 0 and references read null until their setter runs.
 * RQuestionStart carries one instance as its data.
 */
package com.rallerel.tazai.vo;

/**
 * 答题开始
 * 
 * 
 */
public class QuestionStart {

	/**
	 * A long rather than an int, so point totals above Integer.MAX_VALUE (2147483647) still fit.
	 */
	private long user_integral;//我的积分
	/**
	 * An instance whose setter was never called reads 0 here, which by the code table above means
	 * a wrong answer, not a system error.
	 */
	private int is_right;//是否正确(-2系统错误，0错误，1正确)
	/**
	 * An unset instance reads 0, which means the run continues.
	 */
	private int is_finish;//是否完成0继续答题1完成
	private String type_name;//语种
	private int use_time;//本次答题时间
	private int reborn_time;//重生次数 
	private int reborn_integral;//重生需要积分 
	/**
	 * Stored as a String even though the listed codes are 1 and 2, so callers must compare text
	 * such as "1", not the number 1.
	 */
	private String reborn_mark;//积分不足，重生按钮颜色(傲娇红1，充值绿2)
	private int question_user_id;//试题id
	private int next_question_id;//试题id
	/**
	 * Null until setQuestion is called; nothing here ties it to is_finish.
	 */
	private QuestionContent question;//下一题信息
	/**当前题目数**/
	private int number;
	public long getUser_integral() {
		return user_integral;
	}
	public void setUser_integral(long user_integral) {
		this.user_integral = user_integral;
	}
	public int getIs_right() {
		return is_right;
	}
	public void setIs_right(int is_right) {
		this.is_right = is_right;
	}
	public int getIs_finish() {
		return is_finish;
	}
	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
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
	public int getQuestion_user_id() {
		return question_user_id;
	}
	public void setQuestion_user_id(int question_user_id) {
		this.question_user_id = question_user_id;
	}
	public int getNext_question_id() {
		return next_question_id;
	}
	public void setNext_question_id(int next_question_id) {
		this.next_question_id = next_question_id;
	}
	public QuestionContent getQuestion() {
		return question;
	}
	public void setQuestion(QuestionContent question) {
		this.question = question;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
}
