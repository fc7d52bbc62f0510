/*
 * Wraps a comment list and its topic info in a nested Data object on top of Rresult's error
 * fields. Both levels stay null until set.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

/**
 * 评论
 */
public class Discuss extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * A static nested type, so it can be created without an enclosing Discuss instance.
	 */
	public static class Data {
		/**
		 * A concrete ArrayList rather than a List. The setter stores the given list itself, not a
		 * copy.
		 */
		private ArrayList<DiscussItem> comment_list;
		private DiscussInfo info;

		public ArrayList<DiscussItem> getComment_list() {
			return comment_list;
		}

		public void setComment_list(ArrayList<DiscussItem> comment_list) {
			this.comment_list = comment_list;
		}

		public DiscussInfo getInfo() {
			return info;
		}

		public void setInfo(DiscussInfo info) {
			this.info = info;
		}
	}
}
