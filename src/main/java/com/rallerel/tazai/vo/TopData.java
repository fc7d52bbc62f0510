/*
 * Pairs a list of PrizeUser entries with a single PrizeUser stored as my. Both fields are
 * package-private, so same-package code can reach them without the accessors.
 */
package com.rallerel.tazai.vo;

import java.util.List;

public class TopData {
	
	List<PrizeUser> list;
	
	PrizeUser my;

	public PrizeUser getMy() {
		return my;
	}

	public void setMy(PrizeUser my) {
		this.my = my;
	}
	

	public List<PrizeUser> getList() {
		return list;
	}

	public void setList(List<PrizeUser> list) {
		this.list = list;
	}
	
}
