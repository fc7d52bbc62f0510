/*
 * Exposes a Card of counters and display text through public fields with no accessors.
 */
package com.rallerel.tazai.vo;

/**
 * 翻牌
 *
 */
public class RCard extends Rresult {
	public Card data;

	public class Card {
		public int num_remain;
		public int chance_up;
		public int num_today;
		public int num_tomorrow;
		public int num_total;
		public String name;
		public String desc;
		public String pic;
	}
}
