/*
 * Holds one prize item of a Lottery entry: id, point cost, name, type, two picture strings and a
 * price, all reached through plain accessors. gift_id is a String here, whereas Gift stores its id
 * as an int.
 */
package com.rallerel.tazai.vo;

public class LotteryGift {
	public static final String TAG = "LotteryGift" ;

	private String gift_id;
	private int gift_integral;
	private String gift_name;
	private int gift_type;
	private String pic;
	/**
	 * A long, so prices beyond the int range are kept.
	 */
	private long price;
	private String big_pic;
	
	public String getBig_pic() {
		return big_pic;
	}
	public void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}
	public long getPrice() {
		return price;
	}
	public void setPrice(long price) {
		this.price = price;
	}
	/**
	 * Prints five fields only; price and big_pic are left out, so logs do not show them.
	 */
	@Override
	public String toString() {
		return "LotteryGift [gift_id=" + gift_id + ", gift_integral=" + gift_integral + ", gift_name=" + gift_name
				+ ", gift_type=" + gift_type + ", pic=" + pic + "]";
	}
	public String getGift_id() {
		return gift_id;
	}
	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}
	public int getGift_integral() {
		return gift_integral;
	}
	public void setGift_integral(int gift_integral) {
		this.gift_integral = gift_integral;
	}
	public String getGift_name() {
		return gift_name;
	}
	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}
	public int getGift_type() {
		return gift_type;
	}
	public void setGift_type(int gift_type) {
		this.gift_type = gift_type;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}

}
