/*
 * Holds one vote option: an image id, name, picture and an int rate, each behind a plain getter
 * and setter.
 */
package com.rallerel.tazai.vo;

/**
 * 投票选项
 */
public class Option {
	private int image_id;
	private String name;
	private String pic;
	/**
	 * An int, so a fractional rate cannot be held. PKOption uses the same type.
	 */
	private int rate;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
