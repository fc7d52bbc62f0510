/*
 * Describes one question round with its name, start and end times, entry and revival costs, three
 * gift slots, a validity flag, category ids and prize winners. The fields are independent plain
 * values with accessors and no checks; nothing ties one gift slot's id, picture and name together,
 * so each slot needs three matching setter calls.
 */
package com.rallerel.tazai.vo;

import java.util.List;

public class QuestionComd {
	private String commond_name;
	private int end_time;
	/**
	 * gift_1, gift_2 and gift_3 run parallel to the gift_N_pic and gift_N_name fields below; an
	 * unset slot shows as id 0 with null picture and name.
	 */
	private int gift_1;
	private int gift_2;
	private int gift_3;
	private int integral;
	private int join_num;
	private int number;
	/**
	 * All category ids are held as one String; no code here splits or checks it.
	 */
	private String question_cat_ids;
	private int question_commond_id;
	/**
	 * reborn_integral, reborn_mark and reborn_time mirror the same-named fields of QuestionDo;
	 * nothing copies values between the two classes.
	 */
	private int reborn_integral;
	private String reborn_mark;
	private int reborn_time;
	private int start_time;
	private int time_type;
	private String gift_1_pic;
	private String gift_2_pic;
	private String gift_3_pic;
	private String gift_1_name;
	private String gift_2_name;
	private String gift_3_name;
	/**
	 * A plain int; no code here limits it to 0 or 1.
	 */
	private int is_valid; 

	private String type_name ;
	private String description ;
	/**
	 * The getter returns this list itself and the setter stores the list it is given, so caller
	 * and object share one list.
	 */
	private List<PrizeUser> prize_user;
	public String getCommond_name() {
		return commond_name;
	}
	public void setCommond_name(String commond_name) {
		this.commond_name = commond_name;
	}
	public int getEnd_time() {
		return end_time;
	}
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	public int getGift_1() {
		return gift_1;
	}
	public void setGift_1(int gift_1) {
		this.gift_1 = gift_1;
	}
	public int getGift_2() {
		return gift_2;
	}
	public void setGift_2(int gift_2) {
		this.gift_2 = gift_2;
	}
	public int getGift_3() {
		return gift_3;
	}
	public void setGift_3(int gift_3) {
		this.gift_3 = gift_3;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public int getJoin_num() {
		return join_num;
	}
	public void setJoin_num(int join_num) {
		this.join_num = join_num;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getQuestion_cat_ids() {
		return question_cat_ids;
	}
	public void setQuestion_cat_ids(String question_cat_ids) {
		this.question_cat_ids = question_cat_ids;
	}
	public int getQuestion_commond_id() {
		return question_commond_id;
	}
	public void setQuestion_commond_id(int question_commond_id) {
		this.question_commond_id = question_commond_id;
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
	public int getReborn_time() {
		return reborn_time;
	}
	public void setReborn_time(int reborn_time) {
		this.reborn_time = reborn_time;
	}
	public int getStart_time() {
		return start_time;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public int getTime_type() {
		return time_type;
	}
	public void setTime_type(int time_type) {
		this.time_type = time_type;
	}
	public String getGift_1_pic() {
		return gift_1_pic;
	}
	public void setGift_1_pic(String gift_1_pic) {
		this.gift_1_pic = gift_1_pic;
	}
	public String getGift_2_pic() {
		return gift_2_pic;
	}
	public void setGift_2_pic(String gift_2_pic) {
		this.gift_2_pic = gift_2_pic;
	}
	public String getGift_3_pic() {
		return gift_3_pic;
	}
	public void setGift_3_pic(String gift_3_pic) {
		this.gift_3_pic = gift_3_pic;
	}
	public String getGift_1_name() {
		return gift_1_name;
	}
	public void setGift_1_name(String gift_1_name) {
		this.gift_1_name = gift_1_name;
	}
	public String getGift_2_name() {
		return gift_2_name;
	}
	public void setGift_2_name(String gift_2_name) {
		this.gift_2_name = gift_2_name;
	}
	public String getGift_3_name() {
		return gift_3_name;
	}
	public void setGift_3_name(String gift_3_name) {
		this.gift_3_name = gift_3_name;
	}
	public int getIs_valid() {
		return is_valid;
	}
	public void setIs_valid(int is_valid) {
		this.is_valid = is_valid;
	}
	public List<PrizeUser> getPrize_user() {
		return prize_user;
	}
	public void setPrize_user(List<PrizeUser> prize_user) {
		this.prize_user = prize_user;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
