/*
 * Extends Rresult with a nested Data holding an int is_right flag, a long user_integral and an
 * info string.
 */
package com.rallerel.tazai.vo;

/**
 * 唯一最小数提交结果
 */
public class UniminResponse extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * An int, not a boolean, so callers compare it to a number.
		 */
		private int is_right;
		/**
		 * A long, in line with the other user_integral fields.
		 */
		private long user_integral;
		private String info;

		public int getIs_right() {
			return is_right;
		}

		public void setIs_right(int is_right) {
			this.is_right = is_right;
		}

		public long getUser_integral() {
			return user_integral;
		}

		public void setUser_integral(long user_integral) {
			this.user_integral = user_integral;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}
}
