/*
 * Wraps a comment page: RCheckinDiscuss holds a CheckinDiscussData, which pairs a comment_list
 * with a public CheckinInfo. Each level has a no-argument constructor and one that takes its
 * payload.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

/**
 * 评论
 *          评论列表
 *
 */
public class RCheckinDiscuss extends Rresult{
	public RCheckinDiscuss() {
		super();
	}

	private CheckinDiscussData data;

	/**
	 * Stores the given reference directly, so passing null leaves data null.
	 */
	public RCheckinDiscuss(CheckinDiscussData data) {
		super();
		this.data = data;
	}

	public CheckinDiscussData getData() {
		return data;
	}

	public void setData(CheckinDiscussData data) {
		this.data = data;
	}
	
	/**
	 * Non-static inner class, so building one needs an enclosing instance, as in outer.new
	 * CheckinDiscussData(list).
	 */
	public class CheckinDiscussData{
		public CheckinDiscussData() {
			super();
		}
		/**
		 * Sets only comment_list; info stays null until it is assigned.
		 */
		public CheckinDiscussData(ArrayList<CheckinDiscussItem> comment_list) {
			super();
			this.comment_list = comment_list;
		}
		private ArrayList<CheckinDiscussItem> comment_list;
		public CheckinInfo info;
		public ArrayList<CheckinDiscussItem> getComment_list() {
			return comment_list;
		}
		public void setComment_list(ArrayList<CheckinDiscussItem> comment_list) {
			this.comment_list = comment_list;
		}
	}

}
