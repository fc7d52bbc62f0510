/*
 * Rresult subclass whose public data holds a Tips with text fields, two button labels, backurl,
 * upurl and an int exit.
 */
package com.rallerel.tazai.vo;

public class TipsData extends Rresult{

	public Tips data;

	public class Tips{

		public String title;
		public String stitle;
		public String desc;
		public String button_0;
		public String button_1;
		public String backurl;
		public String upurl;
		public int exit;
	}
}
