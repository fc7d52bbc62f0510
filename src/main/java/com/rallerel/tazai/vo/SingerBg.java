/*
 * Rresult subclass whose data is a SingerBgImg holding a single profile_bg string; SingerForm
 * follows the same pattern with apply_bg.
 */
package com.rallerel.tazai.vo;

public class SingerBg extends Rresult{
	
	private SingerBgImg data;

	public SingerBgImg getData() {
		return data;
	}

	public void setData(SingerBgImg data) {
		this.data = data;
	}


	
	/**
	 * Non-static inner class, so each instance is bound to an enclosing SingerBg.
	 */
	public class SingerBgImg{

		private String profile_bg;

		public String getProfile_bg() {
			return profile_bg;
		}

		public void setProfile_bg(String profile_bg) {
			this.profile_bg = profile_bg;
		}
		
	}
}
