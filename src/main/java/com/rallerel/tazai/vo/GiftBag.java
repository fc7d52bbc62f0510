/*
 * Carries one gift bag's data in public mutable fields with no accessors or checks; it is
 * Serializable, and the fixed serialVersionUID keeps the stream identity unchanged when fields are
 * added or removed.
 */
package com.rallerel.tazai.vo;

import java.io.Serializable;

public class GiftBag implements Serializable {

	private static final long serialVersionUID = 1L;
	public int aoigift_id;
	public String gift_name;
	public int gain_piece;
	public int is_address;
	public int gift_type ;
	public String desc ;
	public String msg ;
	public int remain_num ;
	public int is_change;
	public int is_gain;
	public String gift_code;
	public int need_piece;
	public String pic;
	public int giftturn;
	public String expire;
	public int weibo_integral;
}
