/*
 * Holds order details (trade, wap_pay_url, title and price), all strings. ROrder wraps one as its
 * data.
 */
package com.rallerel.tazai.vo;

/**
 * 订单信息
 */
public class Order {
	private String trade;
	private String wap_pay_url;
	private String title;
	/**
	 * The price is text, not a number, so no arithmetic or rounding happens here and callers must
	 * parse it.
	 */
	private String price;

	public String getTrade() {
		return trade;
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}

	public String getWap_pay_url() {
		return wap_pay_url;
	}

	public void setWap_pay_url(String wap_pay_url) {
		this.wap_pay_url = wap_pay_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
