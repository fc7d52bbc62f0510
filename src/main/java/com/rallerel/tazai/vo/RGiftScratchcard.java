/*
 * Exposes a remaining count and a GiftBag list through public fields with no accessors.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 刮刮卡奖品
 * 
 *
 */
public class RGiftScratchcard extends Rresult{
	
	public GiftScratchcard data;
	
	public class GiftScratchcard{
		public int num_remain;
		public List<GiftBag> list;
	}
}
