/* Part of the backend stand-in (see StubServer): luck games: intro pages, lottery list, wheel, slot machine, number draw, shake. */
package com.rallerel.tazai.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class LuckApi {
	static final int WHEEL = 1, DRAW = 3, TIGER = 7, ROCK = 12;
	private final Random random = new Random();
	/** Each number draw's winning numbers, one per level, once drawn: by drawn_id. */
	private final Map<Integer, List<String>> lots = new HashMap<Integer, List<String>>();
	/** Shakes so far of each shake event, by obj_id. */
	private final Map<Integer, Integer> shakes = new HashMap<Integer, Integer>();
	/** Each shake event's rounds won in this run, newest first: {time, users}. */
	private final Map<Integer, JSONArray> rounds = new HashMap<Integer, JSONArray>();

	LuckApi(StubServer s) {
		s.on("/v2_interaction/tips", this::tips);
		s.on("/v2_version/mgtv", r -> StubServer.ok(new JSONObject().fluentPut("link",
				r.state.catalogue.getJSONObject("luck_version").getString("tv_link"))));
		s.on("/v2_version/nsupport", this::nsupport);
		s.on("/v2_lottery", this::lottery);
		s.on("/v2_prize/turn", r -> StubServer.ok(pick(need(r, WHEEL, "turn_id"), "is_start", "pic")));
		s.on("/v2_prize/getTurn", this::spin);
		s.on("/v2_tiger/get", r -> StubServer.ok(pick(need(r, TIGER, "tiger_id"), "base_integral", "step_integral", "max_integral")));
		s.on("/v2_tiger/getTiger", this::play);
		s.on("/v2_prize/drawn", r -> StubServer.ok(drawn(r, false)));
		s.on("/v2_prize/joindrawn", r -> StubServer.ok(drawn(r, true)));
		s.on("/v2_prize/lot", this::lot);
		s.on("/v2_rock/index", this::rock);
		s.on("/v2_rock/join", this::shake);
		s.on("/v2_rock/result", this::rockResult);
	}

	/** The luck game of type whose obj_id is the parameter idKey, or null. */
	private static JSONObject game(Req r, int type, String idKey) {
		for (Object o : r.state.list("luck_games")) {
			JSONObject g = (JSONObject) o;
			if (g.getIntValue("type_id") == type && g.getIntValue("obj_id") == r.getInt(idKey, -1))
				return g;
		}
		return null;
	}

	private static JSONObject need(Req r, int type, String idKey) {
		JSONObject g = game(r, type, idKey);
		if (g == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该活动不存在");
		return g;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys)
			o.put(k, from.get(k));
		return o;
	}

	/** The home card's people plus those who joined in this run. */
	private static int joined(State st, JSONObject g) {
		int type = g.getIntValue("type_id"), id = g.getIntValue("obj_id"), seed = 0;
		for (Object o : st.list("games"))
			if (((JSONObject) o).getIntValue("type_id") == type && ((JSONObject) o).getIntValue("obj_id") == id)
				seed = ((JSONObject) o).getIntValue("join_number");
		return seed + st.joinCount(type, id);
	}

	/** Gives u what a game won (beans, scratch cards), records it and puts it on the horn; the words the screen shows. */
	private static String give(State st, JSONObject u, JSONObject g, String name, int beans, int cards) {
		if (beans == 0 && cards == 0)
			return "很遗憾，没有中奖，下次再来";
		if (beans > 0)
			st.earn(u, beans, g.getString("title") + "中奖");
		if (cards > 0)
			st.cards.merge(u.getIntValue("user_id"), cards, Integer::sum);
		st.shout(u, "在" + g.getString("title") + "中获得了" + name);
		return "恭喜您获得了" + name;
	}

	private Object tips(Req r) {
		JSONObject g = need(r, r.getInt("type_id", -1), "obj_id");
		JSONObject d = pick(g, "typename", "title", "tips", "spend_desc", "gift");
		d.put("join_number", joined(r.state, g));
		d.put("has_joined", r.state.hasJoined(g.getIntValue("type_id"), g.getIntValue("obj_id"), r.user()) ? 1 : 0);
		return StubServer.ok(d);
	}

	/** The upgrade page: it names the version the app sent and the catalogue's latest. */
	private Object nsupport(Req r) {
		JSONObject v = r.state.catalogue.getJSONObject("luck_version");
		JSONObject d = pick(v, "title", "stitle", "button_0", "button_1", "backurl", "upurl");
		d.put("desc", "您的版本" + r.get("version") + "暂不支持该活动，请升级到" + v.getString("version") + "版后参与");
		return StubServer.ok(d);
	}

	/** The wheels, slot machines and draws not yet ended. */
	private Object lottery(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : r.state.list("luck_games")) {
			JSONObject g = (JSONObject) o;
			int type = g.getIntValue("type_id");
			if (type == WHEEL || type == TIGER || type == DRAW && remain(r.state, g) > 0) {
				JSONObject row = pick(g, "obj_id", "type_id", "has_tips", "typename", "integral", "gift");
				row.put("join_number", joined(r.state, g));
				list.add(row);
			}
		}
		return StubServer.ok(list);
	}

	/** A spin: status 4 no such wheel, 3 not started, 2 too few beans; else it costs the wheel's beans and stops on a prize drawn by weight. */
	private Object spin(Req r) {
		JSONObject u = r.needUser(), g = game(r, WHEEL, "turn_id"), d = new JSONObject(true);
		int status = g == null ? 4 : g.getIntValue("is_start") != 1 ? 3 : u.getLongValue("integral") < g.getIntValue("integral") ? 2 : 1;
		d.put("status", status);
		if (status == 1) {
			JSONArray prizes = g.getJSONArray("prizes");
			int total = 0, i = 0;
			for (Object p : prizes)
				total += ((JSONObject) p).getIntValue("weight");
			for (int n = random.nextInt(total); n >= prizes.getJSONObject(i).getIntValue("weight"); i++)
				n -= prizes.getJSONObject(i).getIntValue("weight");
			JSONObject p = prizes.getJSONObject(i);
			r.state.spend(u, g.getIntValue("integral"), g.getString("title"));
			r.state.join(WHEEL, g.getIntValue("obj_id"), u);
			d.put("info", give(r.state, u, g, p.getString("name"), p.getIntValue("beans"), p.getIntValue("cards")));
			d.put("card_count", p.getIntValue("cards"));
			d.put("total", prizes.size());
			d.put("current", i + 1);
		}
		d.put("user_integral", u.getLongValue("integral"));
		return StubServer.ok(d);
	}

	/** A play (the app sends user_id alone): a bet within the limits, on the steps; three reels 1..6; three alike pay bet x the symbol's pay and the cards, two alike bet x pair. */
	private Object play(Req r) {
		JSONObject u = r.needUserById(), g = need(r, TIGER, "tiger_id"), d = new JSONObject(true);
		int bet = r.getInt("integral", 0), base = g.getIntValue("base_integral");
		if (bet < base || bet > g.getIntValue("max_integral") || (bet - base) % g.getIntValue("step_integral") != 0)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "押注须在" + base + "到" + g.getIntValue("max_integral") + "金豆之间");
		r.state.spend(u, bet, g.getString("title"));
		r.state.join(TIGER, g.getIntValue("obj_id"), u);
		int[] t = { 1 + random.nextInt(6), 1 + random.nextInt(6), 1 + random.nextInt(6) };
		boolean three = t[0] == t[1] && t[1] == t[2];
		int won = three ? bet * g.getJSONArray("pays").getIntValue(t[0] - 1)
				: t[0] == t[1] || t[1] == t[2] || t[0] == t[2] ? bet * g.getIntValue("pair") : 0;
		int cards = three ? g.getIntValue("cards") : 0;
		d.put("info", give(r.state, u, g, won + "金豆", won, cards));
		d.put("status", 1);
		d.put("get_integral", won);
		d.put("user_integral", u.getLongValue("integral"));
		d.put("card_count", cards);
		for (int i = 0; i < 3; i++)
			d.put("tiger_" + (i + 1), t[i]);
		return StubServer.ok(d);
	}

	private static long remain(State st, JSONObject g) {
		return Math.max(0, g.getLongValue("end_time") - st.now() / 1000);
	}

	private static String mask(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** The draw's numbers: the catalogue's earlier entrants, then those who joined in this run. */
	private static List<String> pool(State st, JSONObject g) {
		List<String> pool = new ArrayList<String>(g.getJSONArray("phones").toJavaList(String.class));
		for (JSONObject u : st.users.values())
			if (st.hasJoined(DRAW, g.getIntValue("obj_id"), u))
				pool.add(mask(u.getString("phone")));
		return pool;
	}

	/** The winning numbers, drawn from the pool when first asked for; a user who wins gets the level's beans. */
	private List<String> lot(State st, JSONObject g) {
		int id = g.getIntValue("obj_id");
		if (!lots.containsKey(id)) {
			List<String> pool = pool(st, g);
			Collections.shuffle(pool, random);
			lots.put(id, new ArrayList<String>(pool.subList(0, g.getJSONArray("level").size())));
			for (JSONObject u : st.users.values()) {
				int level = lots.get(id).indexOf(mask(u.getString("phone")));
				int beans = level < 0 ? 0 : g.getJSONArray("beans").getIntValue(level);
				if (beans > 0 && st.hasJoined(DRAW, id, u))
					give(st, u, g, beans + "金豆", beans, 0);
			}
		}
		return lots.get(id);
	}

	/** The draw as the user sees it; join takes part once, for the draw's beans, while it runs. */
	private JSONObject drawn(Req r, boolean join) {
		JSONObject u = r.needUser(), g = need(r, DRAW, "drawn_id"), info = pick(g, "title", "typename"), d = new JSONObject(true);
		int id = g.getIntValue("obj_id");
		long remain = remain(r.state, g);
		if (join && remain > 0 && !r.state.hasJoined(DRAW, id, u)) {
			r.state.spend(u, g.getIntValue("integral"), g.getString("title"));
			r.state.join(DRAW, id, u);
		}
		List<String> pool = pool(r.state, g);
		info.put("join_number", joined(r.state, g));
		info.put("remain", remain);
		info.put("has_joined", r.state.hasJoined(DRAW, id, u));
		info.put("is_expired", remain == 0);
		d.put("info", info);
		d.put("level", g.get("level"));
		d.put("phone", remain == 0 ? lot(r.state, g) : pool.subList(0, g.getJSONArray("level").size()));
		d.put("phone_list", pool);
		d.put("user_integral", u.getLongValue("integral"));
		return d;
	}

	/** The winning numbers, from 300 s before the end. */
	private Object lot(Req r) {
		r.needUser();
		JSONObject g = need(r, DRAW, "drawn_id"), d = new JSONObject(true);
		if (remain(r.state, g) >= 300)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "还没到开奖时间");
		d.put("phone", pool(r.state, g));
		d.put("lot_phone", lot(r.state, g));
		d.put("lot", g.get("level"));
		return StubServer.ok(d);
	}

	private Object rock(Req r) {
		JSONObject g = need(r, ROCK, "obj_id"), d = pick(g, "title", "desc");
		d.put("join_number", joined(r.state, g));
		return StubServer.ok(d);
	}

	/** A shake costs the event's beans; every win_every-th shake of the event wins the gift, listed in today's round. */
	private Object shake(Req r) {
		JSONObject u = r.needUser(), g = need(r, ROCK, "obj_id"), d = new JSONObject(true);
		int id = g.getIntValue("obj_id");
		r.state.spend(u, g.getIntValue("integral"), g.getString("title"));
		r.state.join(ROCK, id, u);
		String msg = "很遗憾，没有摇中，再摇一次吧";
		if (shakes.merge(id, 1, Integer::sum) % g.getIntValue("win_every") == 0) {
			msg = give(r.state, u, g, g.getString("gift_name"), g.getIntValue("beans"), 0);
			JSONArray list = rounds.computeIfAbsent(id, k -> new JSONArray());
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.state.now()));
			if (list.isEmpty() || !list.getJSONObject(0).getString("time").equals(today))
				list.add(0, new JSONObject(true).fluentPut("time", today).fluentPut("users", new JSONArray()));
			JSONObject w = pick(g, "gift_name", "gift_pic").fluentPut("nickname", u.getString("nickname"))
					.fluentPut("phone", mask(u.getString("phone"))).fluentPut("avatar_key", u.getString("avatar_key"));
			list.getJSONObject(0).getJSONArray("users").add(w);
		}
		d.put("msg", msg);
		d.put("user_integral", u.getLongValue("integral"));
		return StubServer.ok(d);
	}

	/** The rounds with their winners, this run's first; status 0 with a word when there are none. */
	private Object rockResult(Req r) {
		JSONObject g = game(r, ROCK, "obj_id"), d = new JSONObject(true);
		JSONArray all = new JSONArray();
		if (g != null) {
			all.addAll(rounds.getOrDefault(g.getIntValue("obj_id"), new JSONArray()));
			all.addAll(g.getJSONArray("rounds"));
		}
		d.put("status", all.isEmpty() ? 0 : 1);
		d.put("desc", all.isEmpty() ? "还没有中奖名单，快去摇一摇吧" : "");
		d.put("lucker", all);
		return StubServer.ok(d);
	}
}
