/*
 * Bundles what a share action needs into one mutable object: an Android Context, two int values, a
 * title and description for each of the qq, sina and wx targets, and a Weibo SDK RequestListener.
 * The class has no constructor arguments and no setter checks its input, so any string that is
 * never set stays null and each int stays 0. Callers fill in only the fields that their target
 * reads.
 */
package com.rallerel.tazai.vo;

import android.content.Context;

import com.weibo.sdk.android.net.RequestListener;

public class ShareParam {
	/**
	 * The stored Context keeps whatever object is passed in reachable for as long as this
	 * ShareParam is referenced.
	 */
	private Context context;
	private int typeid;
	private int mId;
	private String qqTitle;
	private String qqDesc;
	private String sinaTitle;
	private String sinaDesc;
	private String wxTitle;
	private String wxDesc;
	/**
	 * A Weibo SDK callback that is only stored here; no method in this class invokes it.
	 */
	private RequestListener sinaListener;
	
	public RequestListener getSinaListener() {
		return sinaListener;
	}
	public void setSinaListener(RequestListener sinaListener) {
		this.sinaListener = sinaListener;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	public int getmId() {
		return mId;
	}
	public void setmId(int mId) {
		this.mId = mId;
	}
	public String getWxTitle() {
		return wxTitle;
	}
	public void setWxTitle(String wxTitle) {
		this.wxTitle = wxTitle;
	}
	public String getWxDesc() {
		return wxDesc;
	}
	public void setWxDesc(String wxDesc) {
		this.wxDesc = wxDesc;
	}
	public String getSinaTitle() {
		return sinaTitle;
	}
	public void setSinaTitle(String sinaTitle) {
		this.sinaTitle = sinaTitle;
	}
	public String getSinaDesc() {
		return sinaDesc;
	}
	public void setSinaDesc(String sinaDesc) {
		this.sinaDesc = sinaDesc;
	}
	public String getQqTitle() {
		return qqTitle;
	}
	public void setQqTitle(String qqTitle) {
		this.qqTitle = qqTitle;
	}
	public String getQqDesc() {
		return qqDesc;
	}
	public void setQqDesc(String qqDesc) {
		this.qqDesc = qqDesc;
	}
	
}
