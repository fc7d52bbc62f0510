/*
 * Holds one gift record as eleven fields with a getter and setter apiece and no checks, so any int
 * or null String is stored as given. The empty constructor leaves ints at 0 and Strings at null,
 * and the full one fills every field in declaration order. toString prints all eleven fields.
 */
package com.rallerel.tazai.vo;

public class Gift {
	
	/**
	 * Fixed tag string, usable as a log tag; nothing in this class reads it.
	 */
	public static final String TAG = "Gift" ;
	
	private int attend;
	private String big_pic;
	private int gift_id;
	private String gift_name;
	private int gift_number;
	private String pic;
	private int tags;
	private String unit;
	private int type;
	private int prize_id;
	private int is_start;
	
	
	/**
	 * Leaves every int at 0 and every String at null; callers then fill fields through the
	 * setters.
	 */
	public Gift() {
		super();
	}
	
	

	/**
	 * Arguments follow the field declaration order; seven of the eleven are int, so swapping two
	 * int arguments compiles without error and stores values in the wrong fields.
	 */
	public Gift(int attend, String big_pic, int gift_id, String gift_name, int gift_number, String pic, int tags,
			String unit, int type, int prize_id, int is_start) {
		super();
		this.attend = attend;
		this.big_pic = big_pic;
		this.gift_id = gift_id;
		this.gift_name = gift_name;
		this.gift_number = gift_number;
		this.pic = pic;
		this.tags = tags;
		this.unit = unit;
		this.type = type;
		this.prize_id = prize_id;
		this.is_start = is_start;
	}



	public int getAttend() {
		return attend;
	}
	public void setAttend(int attend) {
		this.attend = attend;
	}
	public String getBig_pic() {
		return big_pic;
	}
	public void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}
	public int getGift_id() {
		return gift_id;
	}
	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
	}
	public String getGift_name() {
		return gift_name;
	}
	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}
	public int getGift_number() {
		return gift_number;
	}
	public void setGift_number(int gift_number) {
		this.gift_number = gift_number;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getTags() {
		return tags;
	}
	public void setTags(int tags) {
		this.tags = tags;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPrize_id() {
		return prize_id;
	}
	public void setPrize_id(int prize_id) {
		this.prize_id = prize_id;
	}
	public int getIs_start() {
		return is_start;
	}
	public void setIs_start(int is_start) {
		this.is_start = is_start;
	}



	/**
	 * String concatenation renders unset Strings as the text null, so this never throws on a
	 * partly filled Gift.
	 */
	@Override
	public String toString() {
		return "Gift [attend=" + attend + ", big_pic=" + big_pic + ", gift_id=" + gift_id + ", gift_name=" + gift_name
				+ ", gift_number=" + gift_number + ", pic=" + pic + ", tags=" + tags + ", unit=" + unit + ", type="
				+ type + ", prize_id=" + prize_id + ", is_start=" + is_start + "]";
	}

	

}
