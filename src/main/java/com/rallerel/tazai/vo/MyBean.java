/*
 * Holds a point balance, the last crop time, the crop points and a message. MyBeanLoc compares
 * lastcrop_time with System.currentTimeMillis()/1000, so it is read as seconds since the epoch.
 */
package com.rallerel.tazai.vo;

public class MyBean {

	private int integral;
	private long lastcrop_time;
	private int crop_integral;
	
	private String msg;
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public long getLastcrop_time() {
		return lastcrop_time;
	}
	public void setLastcrop_time(long lastcrop_time) {
		this.lastcrop_time = lastcrop_time;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public int getCrop_integral() {
		return crop_integral;
	}
	public void setCrop_integral(int crop_integral) {
		this.crop_integral = crop_integral;
	}
	
}
