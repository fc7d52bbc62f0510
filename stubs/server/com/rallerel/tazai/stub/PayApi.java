/* Part of the backend stand-in (see StubServer): bean packages, orders and pay, consumption, messages, about, web pages. */
package com.rallerel.tazai.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class PayApi {
	static final int PAGE_SIZE = 10;
	static final String HOST = "http://api.service.example";

	/** Orders by number (from 1): user_id, pay_id, paid. */
	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	PayApi(StubServer s) {
		s.on("/v2_pay/list", this::packages);
		s.on("/v2_pay/order", this::order);
		s.on("/v2_pay/wap", this::wap);
		s.on("/v2_pay/notify", this::notifyPaid);
		s.on("/v2_pay/success", r -> StubServer.Raw.html("<h3>支付成功</h3>"));
		s.on("/v2_pay/fail", r -> StubServer.Raw.html("<h3>支付未完成</h3>"));
		s.on("/v2_consumption/list", this::consumption);
		s.on("/v2_notice/getList", this::notices);
		s.on("/v2_about", r -> StubServer.ok(r.state.catalogue.getJSONObject("about")));
		s.on("/v2_about/improve", this::improve);
		s.on("/phone/test.html", this::page);
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys)
			o.put(k, from.get(k));
		return o;
	}

	private Object packages(Req r) {
		JSONArray subject = new JSONArray();
		for (Object p : r.state.list("pay_packages"))
			subject.add(pick((JSONObject) p, "pay_id", "actual_price", "is_discount", "discount", "short_title"));
		JSONObject data = new JSONObject();
		data.put("subject", subject);
		return StubServer.ok(data);
	}

	/** An order for a package: its Alipay trade text and the stand-in's WAP pay page. */
	private Object order(Req r) {
		JSONObject u = r.needUser();
		JSONObject p = r.state.find("pay_packages", "pay_id", r.getInt("pay_id", 0));
		if (p == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "套餐不存在");
		JSONObject o = new JSONObject();
		o.put("user_id", u.getIntValue("user_id"));
		o.put("pay_id", p.getIntValue("pay_id"));
		orders.add(o);
		int no = orders.size();
		JSONObject data = new JSONObject(true);
		data.put("title", p.getString("title"));
		data.put("price", p.getString("actual_price"));
		data.put("trade", "out_trade_no=\"" + no + "\"&subject=\"" + p.getString("title") + "\"&total_fee=\""
				+ p.getString("actual_price") + "\"&notify_url=\"" + HOST + "/v2_pay/notify\"");
		data.put("wap_pay_url", HOST + "/v2_pay/wap?order_id=" + no);
		return StubServer.ok(data);
	}

	private JSONObject order(int no) {
		return no > 0 && no <= orders.size() ? orders.get(no - 1) : null;
	}

	/** The WAP pay page: goes to the pay-OK URL once the order is paid, else to the pay-NG URL. */
	private Object wap(Req r) {
		JSONObject o = order(r.getInt("order_id", 0));
		return StubServer.Raw.redirect(HOST + (o != null && o.getBooleanValue("paid") ? "/v2_pay/success" : "/v2_pay/fail"));
	}

	/** The payment's notice to the backend (only a test calls it): the order is paid and its beans added once. */
	private Object notifyPaid(Req r) {
		JSONObject o = order(r.getInt("out_trade_no", 0));
		if (o == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "订单不存在");
		if (!o.getBooleanValue("paid")) {
			JSONObject p = r.state.find("pay_packages", "pay_id", o.getIntValue("pay_id"));
			r.state.earn(r.state.users.get(o.getIntValue("user_id")), p.getLongValue("beans"), "充值" + p.getString("title"));
			o.put("paid", true);
		}
		return StubServer.Raw.html("success");
	}

	private Object consumption(Req r) {
		JSONArray rows = new JSONArray();
		for (Object m : State.page(r.needUser().getJSONArray("ledger"), r.getInt("page", 1), PAGE_SIZE)) {
			JSONObject move = (JSONObject) m, row = new JSONObject(true);
			row.put("content", move.getString("title"));
			row.put("create_time", move.getLongValue("time"));
			row.put("integral", move.getLongValue("integral"));
			rows.add(row);
		}
		return StubServer.ok(rows);
	}

	/** A page of the user's messages, newest first; the page's messages become read. */
	private Object notices(Req r) {
		JSONArray rows = new JSONArray();
		for (Object n : State.page(r.state.notices(r.needUser()), r.getInt("page", 1), PAGE_SIZE)) {
			rows.add(pick((JSONObject) n, "info_id", "type", "has_tips", "link", "title", "content"));
			((JSONObject) n).put("is_read", 1);
		}
		return StubServer.ok(rows);
	}

	/** Feedback: kept with the user who sent it. */
	private Object improve(Req r) {
		JSONObject u = r.needUser();
		String content = r.require("content", "请输入您的意见");
		if (u.getJSONArray("feedback") == null)
			u.put("feedback", new JSONArray());
		u.getJSONArray("feedback").add(content);
		return StubServer.ok(u.getJSONArray("feedback").size());
	}

	/** A web page the catalogue links: the titles of the games that link to it. */
	private Object page(Req r) {
		StringBuilder html = new StringBuilder("<html><body>");
		for (Object o : r.state.list("games")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("info").endsWith(r.path))
				html.append("<h3>").append(g.getString("title")).append("</h3>");
		}
		return StubServer.Raw.html(html.append("</body></html>").toString());
	}
}
