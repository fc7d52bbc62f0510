/*
 * Wraps a response holding an error code, an error message and a list of Data entries, each
 * carrying its own list of LotteryGift items. Data is a non-static inner class, so every Data
 * object belongs to an enclosing Lottery instance and cannot be built without one. Both toString
 * methods descend into their lists, so printing a Lottery prints every entry and every gift in it.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

public class Lottery {
	public static final String TAG = "Lottery" ;
	
	private int err_code;
	private String err_msg;
	/**
	 * The getter and setter pass this list reference through directly, so changes a caller makes
	 * to the list show up here.
	 */
	private ArrayList<Data>data;
	
	
	public int getErr_code() {
		return err_code;
	}
	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}
	public String getErr_msg() {
		return err_msg;
	}
	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
	public ArrayList<Data> getData() {
		return data;
	}
	public void setData(ArrayList<Data> data) {
		this.data = data;
	}
	
	public class Data{
		private String title;
		private String integral;
		private String tips;
		private String pic_cover;
		
		/**
		 * Prize items of this entry; they print through LotteryGift.toString, which leaves out
		 * price and big_pic.
		 */
		private ArrayList<LotteryGift> gift;
		private int obj_id;
		private int type_id;
		
		private int has_tips;
		private int is_expired;
		private int end_datetime;
		private String typename;
		private int join_number;
		
		
		/**
		 * Calls gift.toString() directly, so this throws NullPointerException while gift is still
		 * null.
		 */
		@Override
		public String toString() {
			return "Data [title=" + title + ", integral=" + integral + ", tips=" + tips + ", pic_cover=" + pic_cover
					+ ", obj_id=" + obj_id + ", type_id=" + type_id + ", has_tips=" + has_tips + ", is_expired="
					+ is_expired + ", end_datetime=" + end_datetime + ", typename=" + typename + ", join_number="
					+ join_number + ", gift=" + gift.toString() + "]";
		}
		
		public String getTypename() {
			return typename;
		}
		public void setTypename(String typename) {
			this.typename = typename;
		}
		public int getJoin_number() {
			return join_number;
		}
		public void setJoin_number(int join_number) {
			this.join_number = join_number;
		}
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
		public int getIs_expired() {
			return is_expired;
		}
		public void setIs_expired(int is_expired) {
			this.is_expired = is_expired;
		}
		public int getEnd_datetime() {
			return end_datetime;
		}
		public void setEnd_datetime(int end_datetime) {
			this.end_datetime = end_datetime;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getIntegral() {
			return integral;
		}
		public void setIntegral(String integral) {
			this.integral = integral;
		}
		public String getTips() {
			return tips;
		}
		public void setTips(String tips) {
			this.tips = tips;
		}
		public String getPic_cover() {
			return pic_cover;
		}
		public void setPic_cover(String pic_cover) {
			this.pic_cover = pic_cover;
		}
		public ArrayList<LotteryGift> getGift() {
			return gift;
		}
		public void setGift(ArrayList<LotteryGift> gift) {
			this.gift = gift;
		}
	}
	
	/**
	 * Calls data.toString() directly, so this throws NullPointerException while data is null; set
	 * data before logging a Lottery.
	 */
	@Override
	public String toString() {
		return "Lottery [err_code=" + err_code + ", err_msg=" + err_msg + ", data=" + data.toString() + "]";
	}
	
}
