/* Part of the backend stand-in (see StubServer): gifts, gift pieces and scratch cards. */
package com.rallerel.tazai.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

final class GiftApi {
	/** A card that wins no piece raises the user's chance by BONUS %; at 100 % the card wins a piece. */
	static final int BONUS = 50;
	/** Each user's part of each gift, by "user_id:aoigift_id:giftturn": gain_piece, gift_code, is_change, time. */
	private final Map<String, JSONObject> mine = new HashMap<String, JSONObject>();
	/** Each user's chance (%) that the next card wins a piece. */
	private final Map<Integer, Integer> chance = new HashMap<Integer, Integer>();
	/** Whose share of which gift has earned its beans (same keys as mine). */
	private final Set<String> shared = new HashSet<String>();

	GiftApi(StubServer s) {
		s.on("/v2_aoigift/index", r -> list(r, false));
		s.on("/v2_aoigift/history", r -> list(r, true));
		s.on("/v2_aoigift/get", r -> StubServer.ok(row(gift(r), r.user())));
		s.on("/v2_aoigift/change", this::change);
		s.on("/v2_aoigift/share", this::share);
		s.on("/v2_aoicard/index", this::cards);
		s.on("/v2_aoicard/get", this::scratch);
	}

	private static String key(JSONObject g, JSONObject u) {
		return u.getIntValue("user_id") + ":" + g.getIntValue("aoigift_id") + ":" + g.getIntValue("giftturn");
	}

	private JSONObject mine(JSONObject g, JSONObject u) {
		return mine.computeIfAbsent(key(g, u), k -> new JSONObject());
	}

	private static JSONObject gift(Req r) {
		for (Object o : r.state.list("gifts")) {
			JSONObject g = (JSONObject) o;
			if (g.getIntValue("aoigift_id") == r.getInt("aoigift_id", -1) && g.getIntValue("giftturn") == r.getInt("giftturn", -1))
				return g;
		}
		throw new StubServer.Fail(StubServer.BAD_INPUT, "没有这个礼品");
	}

	/** Whether u has saved a name, a phone and an address to send a gift to. */
	private static boolean hasAddress(JSONObject u) {
		for (String k : new String[] { "name", "phone", "address" })
			if (u.getString(k) == null || u.getString(k).trim().isEmpty())
				return false;
		return true;
	}

	/** The gift as u sees it: pieces gained, exchanged or not, its code once complete, the delivery details; u null: none. */
	private JSONObject row(JSONObject g, JSONObject u) {
		JSONObject row = (JSONObject) g.clone(), m = u == null ? new JSONObject() : mine(g, u);
		row.put("gain_piece", m.getIntValue("gain_piece"));
		row.put("is_gain", m.getIntValue("gain_piece") > 0 ? 1 : 0);
		row.put("is_change", m.getIntValue("is_change"));
		row.put("is_address", u != null && hasAddress(u) ? 1 : 0);
		row.put("gift_code", m.getString("gift_code"));
		return row;
	}

	/**
	 * The current gifts (to a logged-out user too), or the exchanged ones newest first (expire then tells when), a page
	 * at a time; and the cards left.
	 */
	private Object list(Req r, boolean history) {
		JSONObject u = history ? r.needUser() : r.user(), data = new JSONObject(true);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : r.state.list("gifts")) {
			JSONObject row = row((JSONObject) o, u);
			if (history) {
				JSONObject m = mine((JSONObject) o, u);
				if (m.getIntValue("is_change") == 0)
					continue;
				row.put("expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.getLongValue("time"))));
			}
			rows.add(row);
		}
		if (history)
			rows.sort(Comparator.comparing((JSONObject j) -> j.getString("expire")).reversed());
		data.put("num_remain", u == null ? 0 : r.state.cards.getOrDefault(u.getIntValue("user_id"), 0));
		data.put("list", State.page(rows, r.getInt("page", 1), r.getInt("limit", 10)));
		return StubServer.ok(data);
	}

	private Object change(Req r) {
		JSONObject u = r.needUser(), g = gift(r), m = mine(g, u);
		boolean virtual = g.getIntValue("gift_type") == 0;
		String err = m.getIntValue("gain_piece") < g.getIntValue("need_piece") ? "碎片还没有集满"
				: m.getIntValue("is_change") == 1 ? "这个礼品已经兑换过了"
						: g.getIntValue("remain_num") <= 0 ? "礼品已经兑完了"
								: !virtual && !hasAddress(u) ? "请先填写收货信息" : null;
		if (err != null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, err);
		m.put("is_change", 1);
		m.put("time", r.state.now());
		g.put("remain_num", g.getIntValue("remain_num") - 1);
		JSONObject data = row(g, u);
		data.put("msg", virtual ? "兑换成功，兑换码：" + m.getString("gift_code")
				: "兑换成功，" + g.getString("gift_name") + "将寄往：" + u.getString("address"));
		return StubServer.ok(data);
	}

	/** The gift's share beans, the first time u shares it; 0 after. */
	private Object share(Req r) {
		JSONObject u = r.needUser(), g = gift(r);
		int beans = shared.add(key(g, u)) ? g.getIntValue("weibo_integral") : 0;
		if (beans > 0)
			r.state.earn(u, beans, "分享" + g.getString("gift_name"));
		return StubServer.ok(beans);
	}

	private static JSONObject card(int left) {
		JSONObject card = new JSONObject(true);
		card.put("num_total", left);
		card.put("num_today", left);
		return card;
	}

	private Object cards(Req r) {
		return StubServer.ok(card(r.state.cards.getOrDefault(r.needUser().getIntValue("user_id"), 0)));
	}

	/** Uses one card: it wins a piece of the gift nearest completion once the chance reaches 100 %, else raises it. */
	private Object scratch(Req r) {
		JSONObject u = r.needUser(), g = null;
		int id = u.getIntValue("user_id"), left = r.state.cards.getOrDefault(id, 0), most = -1;
		if (left <= 0)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "您还没有刮刮卡");
		r.state.cards.put(id, --left);
		for (Object o : r.state.list("gifts")) {
			int gain = mine((JSONObject) o, u).getIntValue("gain_piece");
			if (gain < ((JSONObject) o).getIntValue("need_piece") && gain > most) {
				g = (JSONObject) o;
				most = gain;
			}
		}
		JSONObject card = card(left);
		int now = chance.getOrDefault(id, 0) + BONUS;
		if (g == null || now < 100) {
			chance.put(id, Math.min(now, 100));
			card.put("chance_up", BONUS);
			return StubServer.ok(card);
		}
		chance.put(id, 0);
		JSONObject m = mine(g, u);
		m.put("gain_piece", most + 1);
		if (most + 1 == g.getIntValue("need_piece") && g.getIntValue("gift_type") == 0)
			m.put("gift_code", "TZ" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
		card.put("chance_up", 0);
		card.put("name", "获得" + g.getString("gift_name") + "碎片1个");
		card.put("pic", g.getString("pic"));
		return StubServer.ok(card);
	}
}
