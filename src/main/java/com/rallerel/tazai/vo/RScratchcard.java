package com.rallerel.tazai.vo;

public class RScratchcard extends Rresult{
	
	/**
	 * A public field of the non-static inner class Scratchcard; there are no accessors.
	 */
	public Scratchcard data;

	public class Scratchcard{
		public int num_remain;
		public String name;
		public String desc;
		public String pic;
	}
}
