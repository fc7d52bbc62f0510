/*
 * Extends Rresult with a nested Data that holds only a long user_integral, and data stays null
 * until set.
 */
package com.rallerel.tazai.vo;

/**
 * 发表评论
 */
public class DiscussAdd extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * A long, the same width as the user_integral fields in LuckShake, TurnWin and
		 * UniminResponse.
		 */
		private long user_integral;

		public long getUser_integral() {
			return user_integral;
		}

		public void setUser_integral(long user_integral) {
			this.user_integral = user_integral;
		}
	}
}
