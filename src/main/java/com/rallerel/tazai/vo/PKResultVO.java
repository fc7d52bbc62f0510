/*
 * Describes one PK vote activity for the current user: ids, title and theme, points, participation
 * and vote counts, expiry state, share text, a list of PKOption choices and a PKReSultConfig. All
 * fields are plain values with direct accessors and no checks, so keeping them consistent is up to
 * whoever fills them.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

public class PKResultVO {
	
	private int type_id;//活动ID
	private int has_drawn;//=0代表未投票，=1代表已投票
	private int integral;//积分
	private int join_number;//参与人数
	private int obj_id;//组编号
	private String title;//活动名
	private String typename;//活动主题
	private int vote_number;//票数
	private int drawn_id;//投票项ID
	
	private int is_expired;//=1代表已结束
	/**
	 * Stored as a long, separately from is_expired; nothing here keeps the two in agreement.
	 */
	private long expired_time;//投票结束时间
	private String join_desc;//参与分享的语言
	/**
	 * The getter returns the stored list itself, so callers that change it change this object's
	 * options.
	 */
	private ArrayList<PKOption> option;//选项
	/**
	 * config carries its own type_id and obj_id; nothing keeps them equal to the fields above.
	 */
	private PKReSultConfig config;
	
	public int getType_id() {
		return type_id;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public int getHas_drawn() {
		return has_drawn;
	}
	public void setHas_drawn(int has_drawn) {
		this.has_drawn = has_drawn;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public int getVote_number() {
		return vote_number;
	}
	public void setVote_number(int vote_number) {
		this.vote_number = vote_number;
	}
	public int getDrawn_id() {
		return drawn_id;
	}
	public void setDrawn_id(int drawn_id) {
		this.drawn_id = drawn_id;
	}
	public int getIs_expired() {
		return is_expired;
	}
	public void setIs_expired(int is_expired) {
		this.is_expired = is_expired;
	}
	public long getExpired_time() {
		return expired_time;
	}
	public void setExpired_time(long expired_time) {
		this.expired_time = expired_time;
	}
	public String getJoin_desc() {
		return join_desc;
	}
	public void setJoin_desc(String join_desc) {
		this.join_desc = join_desc;
	}
	public ArrayList<PKOption> getOption() {
		return option;
	}
	public void setOption(ArrayList<PKOption> option) {
		this.option = option;
	}
	public PKReSultConfig getConfig() {
		return config;
	}
	public void setConfig(PKReSultConfig config) {
		this.config = config;
	}
	

}
