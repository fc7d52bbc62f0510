/*
 * Extends Rresult with a public GiftBag field named data, null until assigned.
 */
package com.rallerel.tazai.vo;

public class GiftExchangeResult extends Rresult {
	
	public GiftBag data;

}
