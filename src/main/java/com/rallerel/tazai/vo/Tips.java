/*
 * Extends Rresult with a nested Data holding a type name, join number, joined flag, title, tips
 * text, spend description and an ArrayList of LotteryGift.
 */
package com.rallerel.tazai.vo;

import java.util.ArrayList;

/**
 * 游戏提示
 */
public class Tips extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * typename and join_number are public fields with no accessors, while the other fields go
		 * through getters and setters.
		 */
		public String typename;
		public int join_number;
		/**
		 * An int flag, matching Game's has_joined rather than LuckShake.Info's boolean.
		 */
		private int has_joined;
		private String title;
		private String tips;
		private String spend_desc;
		private ArrayList<LotteryGift> gift;

		public int getHas_joined() {
			return has_joined;
		}

		public void setHas_joined(int has_joined) {
			this.has_joined = has_joined;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}

		public String getSpend_desc() {
			return spend_desc;
		}

		public void setSpend_desc(String spend_desc) {
			this.spend_desc = spend_desc;
		}

		public ArrayList<LotteryGift> getGift() {
			return gift;
		}

		public void setGift(ArrayList<LotteryGift> gift) {
			this.gift = gift;
		}
	}
}
