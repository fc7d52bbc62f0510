/*
 * Rresult subclass whose data is an Sms that holds two strings, invite_desc and sms_content, both
 * null until set.
 */
package com.rallerel.tazai.vo;

/**
 * 获取短信邀请文本
 * 
 *
 */
public class Rsms extends Rresult{
	private Sms data;

	public Sms getData() {
		return data;
	}

	public void setData(Sms data) {
		this.data = data;
	}
	
	/**
	 * Non-static inner class, so an Sms can only be created through an enclosing Rsms instance.
	 */
	public class Sms{
		private String invite_desc;
		private String sms_content;
		public String getInvite_desc() {
			return invite_desc;
		}
		public void setInvite_desc(String invite_desc) {
			this.invite_desc = invite_desc;
		}
		public String getSms_content() {
			return sms_content;
		}
		public void setSms_content(String sms_content) {
			this.sms_content = sms_content;
		}
		
		
	}
}
