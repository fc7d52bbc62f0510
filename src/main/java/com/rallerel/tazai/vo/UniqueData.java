/*
 * Extends Rresult with a nested Data holding an int remain count and numbers as a single string.
 */
package com.rallerel.tazai.vo;

/**
 * 唯一最小数
 */
public class UniqueData extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private int remain;
		/**
		 * A single string, not a list, so any splitting into separate numbers happens outside this
		 * class.
		 */
		private String numbers;

		public int getRemain() {
			return remain;
		}

		public void setRemain(int remain) {
			this.remain = remain;
		}

		public String getNumbers() {
			return numbers;
		}

		public void setNumbers(String numbers) {
			this.numbers = numbers;
		}
	}
}
