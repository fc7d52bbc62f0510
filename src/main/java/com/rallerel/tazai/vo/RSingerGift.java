/*
 * Exposes a single GiftBag through a public field with no accessors.
 */
package com.rallerel.tazai.vo;

public class RSingerGift extends Rresult{
	public GiftBag data;
}
