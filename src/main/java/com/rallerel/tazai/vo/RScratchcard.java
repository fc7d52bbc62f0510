package com.rallerel.tazai.vo;

public class RScratchcard extends Rresult{
	
	/**
	 * A public field of the non-static inner class Scratcjcard; there are no accessors.
	 */
	public Scratcjcard data;

	public class Scratcjcard{
		public int num_remain;
		public String name;
		public String desc;
		public String pic;
	}
}
