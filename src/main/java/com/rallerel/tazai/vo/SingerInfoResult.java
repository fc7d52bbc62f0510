/*
 * Rresult subclass whose public data holds a title, a background URL string and a List of
 * SingerInfo.
 */
package com.rallerel.tazai.vo;

import java.util.List;

public class SingerInfoResult extends Rresult {
	 
	public SingerVoteData data;
	
	public class SingerVoteData {
	    public String title;
	    public String bg_pic_url;
	    public List<SingerInfo> singer_list;
		@Override
		public String toString() {
			// Concatenating singer_list calls the list's toString, which calls SingerInfo.toString
			// for each entry; a null list prints as null.
			return "SingerVoteData [title=" + title + ", bg_pic_url=" + bg_pic_url + ", singer_list=" + singer_list
					+ "]";
		}
	}
}
