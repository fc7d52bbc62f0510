/*
 * Holds one interactive game entry as listed in GameList: ids, type, title and info text, cover
 * picture, play and remaining times, join counts and a group of SMS fields. Every field is
 * private, with a plain getter and setter that store values unchanged. Flags such as has_tips,
 * has_joined, is_valid and sms_show are ints rather than booleans, so callers compare them to
 * numbers. Notification.Data and LuckShake.Info use booleans for similarly named flags.
 */
package com.rallerel.tazai.vo;

/**
 * 互动游戏
 */
public class Game {
	private int obj_id;
	private int type_id;
	private int has_tips;
	private String info;
	private String title;
	/**
	 * A per-day value held as an int, and nothing here enforces any limit from it.
	 */
	private int aoicard_perday;
	private int has_joined;
	private int is_valid;
	private int join_number;
	private String pic_cover;
	/**
	 * play_time and remain_time are longs while the counters are ints.
	 */
	private long play_time;
	/**
	 * Text kept beside play_time, and the class never combines the two.
	 */
	private String play_time_prefix;
	private long remain_time;
	/**
	 * An int flag. The number, code and intro strings that follow are stored as given, whatever
	 * its value.
	 */
	private int sms_show;
	private String sms_number;
	private String sms_code;
	private String sms_intro;
	private String expect_desc;

	public int getObj_id() {
		return obj_id;
	}

	public void setObj_id(int obj_id) {
		this.obj_id = obj_id;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public int getHas_tips() {
		return has_tips;
	}

	public void setHas_tips(int has_tips) {
		this.has_tips = has_tips;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAoicard_perday() {
		return aoicard_perday;
	}

	public void setAoicard_perday(int aoicard_perday) {
		this.aoicard_perday = aoicard_perday;
	}

	public int getHas_joined() {
		return has_joined;
	}

	public void setHas_joined(int has_joined) {
		this.has_joined = has_joined;
	}

	public int getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(int is_valid) {
		this.is_valid = is_valid;
	}

	public int getJoin_number() {
		return join_number;
	}

	public void setJoin_number(int join_number) {
		this.join_number = join_number;
	}

	public String getPic_cover() {
		return pic_cover;
	}

	public void setPic_cover(String pic_cover) {
		this.pic_cover = pic_cover;
	}

	public long getPlay_time() {
		return play_time;
	}

	public void setPlay_time(long play_time) {
		this.play_time = play_time;
	}

	public String getPlay_time_prefix() {
		return play_time_prefix;
	}

	public void setPlay_time_prefix(String play_time_prefix) {
		this.play_time_prefix = play_time_prefix;
	}

	public long getRemain_time() {
		return remain_time;
	}

	public void setRemain_time(long remain_time) {
		this.remain_time = remain_time;
	}

	public int getSms_show() {
		return sms_show;
	}

	public void setSms_show(int sms_show) {
		this.sms_show = sms_show;
	}

	public String getSms_number() {
		return sms_number;
	}

	public void setSms_number(String sms_number) {
		this.sms_number = sms_number;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getSms_intro() {
		return sms_intro;
	}

	public void setSms_intro(String sms_intro) {
		this.sms_intro = sms_intro;
	}

	public String getExpect_desc() {
		return expect_desc;
	}

	public void setExpect_desc(String expect_desc) {
		this.expect_desc = expect_desc;
	}
}
