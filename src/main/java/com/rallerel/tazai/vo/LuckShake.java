/*
 * Groups the types for a shake-lottery exchange. LuckShake extends Rresult with a Data payload
 * holding an Info summary, a level list, two phone lists and the user's integral. Info carries a
 * title, type name, counts and two boolean flags. Lot is a second Rresult subtype whose LotData
 * holds two phone lists and a lot list. All nested classes only store what they are given, and no
 * length relation between the lists is enforced.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 摇一摇抽奖
 */
public class LuckShake extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private Info info;
		/**
		 * An Integer list, so elements may be null, and unboxing a null element into an int throws
		 * NullPointerException.
		 */
		private List<Integer> level;
		private List<String> phone;
		private List<String> phone_list;
		private long user_integral;

		public Info getInfo() {
			return info;
		}

		public void setInfo(Info info) {
			this.info = info;
		}

		public List<Integer> getLevel() {
			return level;
		}

		public void setLevel(List<Integer> level) {
			this.level = level;
		}

		public List<String> getPhone() {
			return phone;
		}

		public void setPhone(List<String> phone) {
			this.phone = phone;
		}

		public List<String> getPhone_list() {
			return phone_list;
		}

		public void setPhone_list(List<String> phone_list) {
			this.phone_list = phone_list;
		}

		public long getUser_integral() {
			return user_integral;
		}

		public void setUser_integral(long user_integral) {
			this.user_integral = user_integral;
		}
	}

	public static class Info {
		private String title;
		private String typename;
		private int join_number;
		private int remain;
		/**
		 * Booleans here, unlike the int has_joined in Game and Tips.Data.
		 */
		private boolean has_joined;
		private boolean is_expired;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTypename() {
			return typename;
		}

		public void setTypename(String typename) {
			this.typename = typename;
		}

		public int getJoin_number() {
			return join_number;
		}

		public void setJoin_number(int join_number) {
			this.join_number = join_number;
		}

		public int getRemain() {
			return remain;
		}

		public void setRemain(int remain) {
			this.remain = remain;
		}

		/**
		 * Boolean getters put the is prefix on the full field name, giving isHas_joined and
		 * isIs_expired.
		 */
		public boolean isHas_joined() {
			return has_joined;
		}

		public void setHas_joined(boolean has_joined) {
			this.has_joined = has_joined;
		}

		public boolean isIs_expired() {
			return is_expired;
		}

		public void setIs_expired(boolean is_expired) {
			this.is_expired = is_expired;
		}
	}

	/**
	 * Extends Rresult directly rather than LuckShake, so it carries LotData and not Data.
	 */
	public static class Lot extends Rresult {
		private LotData data;

		public LotData getData() {
			return data;
		}

		public void setData(LotData data) {
			this.data = data;
		}
	}

	/**
	 * Declared at the LuckShake level rather than inside Lot, so it is referenced as
	 * LuckShake.LotData.
	 */
	public static class LotData {
		private List<String> phone;
		private List<String> lot_phone;
		private List<Integer> lot;

		public List<String> getPhone() {
			return phone;
		}

		public void setPhone(List<String> phone) {
			this.phone = phone;
		}

		public List<String> getLot_phone() {
			return lot_phone;
		}

		public void setLot_phone(List<String> lot_phone) {
			this.lot_phone = lot_phone;
		}

		public List<Integer> getLot() {
			return lot;
		}

		public void setLot(List<Integer> lot) {
			this.lot = lot;
		}
	}
}
