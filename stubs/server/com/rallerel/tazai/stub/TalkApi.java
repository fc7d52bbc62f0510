/* Part of the backend stand-in (see StubServer): programme check-ins and comments. */
package com.rallerel.tazai.stub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class TalkApi {
	/** When the stand-in started (seconds): the seed times are minutes ("ago") before it. */
	private final long started;
	/** Each discussion's comments, newest first. */
	private final Map<Integer, JSONArray> comments = new HashMap<Integer, JSONArray>();
	/** "prog_id:user_id" of who asked to be reminded and who liked; check-ins add ":yyyyMMdd" (once a day). */
	private final Set<String> expects = new HashSet<String>(), uppers = new HashSet<String>(),
			checks = new HashSet<String>();

	TalkApi(StubServer s) {
		started = s.state.now() / 1000;
		for (Object o : s.state.list("talk_discussions")) {
			JSONArray list = new JSONArray();
			for (Object seed : ((JSONObject) o).getJSONArray("comments")) {
				JSONObject c = new JSONObject(true);
				c.put("nickname", ((JSONObject) seed).getString("nickname"));
				c.put("avatar_key", "");
				c.put("content", ((JSONObject) seed).getString("content"));
				c.put("create_time", started - ((JSONObject) seed).getLongValue("ago") * 60);
				list.add(c);
			}
			comments.put(((JSONObject) o).getIntValue("discuss_id"), list);
		}
		s.on("/v2_ckn/index", this::index);
		s.on("/v2_ckn/get", this::get);
		s.on("/v2_ckn/expect", this::expect);
		s.on("/v2_ckn/checker", this::checker);
		s.on("/v2_ckn/upper", this::upper);
		s.on("/v2_comment/getcomment", this::getcomment);
		s.on("/v2_comment/add", this::add);
	}

	private Object index(Req r) {
		JSONArray list = new JSONArray();
		for (Object p : r.state.list("programmes"))
			list.add(row(r, (JSONObject) p, r.user()));
		return StubServer.ok(list);
	}

	private Object get(Req r) {
		JSONObject p = programme(r), u = r.user(), c = row(r, p, u);
		c.put("discuss_id", p.getIntValue("discuss_id"));
		c.put("typename", p.getString("typename"));
		c.put("pic", p.getString("pic"));
		c.put("numup", p.getIntValue("numup") + count(uppers, p));
		c.put("is_upper", u != null && uppers.contains(key(p, u)) ? 1 : 0);
		return StubServer.ok(c);
	}

	/** Remind me (is_cancel=0) or stop reminding (is_cancel=1). */
	private Object expect(Req r) {
		JSONObject u = r.needUser(), p = programme(r);
		if (r.getInt("is_cancel", 0) == 1)
			expects.remove(key(p, u));
		else
			expects.add(key(p, u));
		return StubServer.ok(row(r, p, u));
	}

	/** A check-in: only while the programme is on, once a day; it earns the programme's beans. */
	private Object checker(Req r) {
		JSONObject u = r.needUser(), p = programme(r);
		if (wait(r.state, p) > 0)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "节目播出时才能签到");
		if (!checks.add(key(p, u) + ":" + day(r.state)))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "今天已经签到过了");
		r.state.earn(u, p.getLongValue("integral"), "节目签到：" + p.getString("title"));
		return StubServer.ok(row(r, p, u));
	}

	private Object upper(Req r) {
		JSONObject u = r.needUser(), p = programme(r);
		if (!uppers.add(key(p, u)))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "您已经赞过了");
		return StubServer.ok(p.getIntValue("numup") + count(uppers, p));
	}

	/** A discussion's text and a page of its comments (page from 1, limit rows). */
	private Object getcomment(Req r) {
		JSONObject d = discussion(r), info = new JSONObject(true), data = new JSONObject(true);
		int id = d.getIntValue("discuss_id");
		info.put("title", d.getString("title"));
		info.put("info", d.getString("info"));
		info.put("recommend_time", started - d.getLongValue("ago") * 60);
		info.put("join_number", d.getIntValue("join_number") + r.state.joinCount(4, id));
		data.put("info", info);
		data.put("comment_list", State.page(comments.get(id), r.getInt("page", 1), r.getInt("limit", 10)));
		return StubServer.ok(data);
	}

	private Object add(Req r) {
		JSONObject u = r.needUser(), d = discussion(r), c = new JSONObject(true), data = new JSONObject(true);
		c.put("nickname", u.getString("nickname"));
		c.put("avatar_key", u.getString("avatar_key"));
		c.put("content", r.require("content", "评论内容不能为空"));
		c.put("create_time", r.state.now() / 1000);
		comments.get(d.getIntValue("discuss_id")).add(0, c);
		r.state.join(4, d.getIntValue("discuss_id"), u);
		data.put("user_integral", u.getLongValue("integral"));
		return StubServer.ok(data);
	}

	/** The programme as a list row: its times, whether it is on, its check-ins and u's state. */
	private JSONObject row(Req r, JSONObject p, JSONObject u) {
		long wait = wait(r.state, p);
		JSONObject c = new JSONObject(true);
		c.put("prog_id", p.getIntValue("prog_id"));
		c.put("name", p.getString("title"));
		c.put("integral", p.getIntValue("integral"));
		c.put("time", p.getString("start") + "-" + p.getString("end"));
		c.put("is_red", wait == 0 ? 1 : 0);
		c.put("remain_time", wait);
		c.put("numckn", p.getIntValue("numckn") + count(checks, p));
		c.put("is_expect", u != null && expects.contains(key(p, u)) ? 1 : 0);
		c.put("is_checker", u != null && checks.contains(key(p, u) + ":" + day(r.state)) ? 1 : 0);
		return c;
	}

	/** 0 while the programme is on, else the seconds until it starts (daily "HH:mm" times). */
	private static long wait(State state, JSONObject p) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(state.now());
		int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		int start = HomeApi.daySecond(p.getString("start")), end = HomeApi.daySecond(p.getString("end"));
		return now >= start && now < end ? 0 : (start - now + 86400) % 86400;
	}

	private static String day(State state) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(state.now()));
	}

	private static String key(JSONObject p, JSONObject u) {
		return p.getIntValue("prog_id") + ":" + u.getIntValue("user_id");
	}

	private static int count(Set<String> keys, JSONObject p) {
		int n = 0;
		for (String k : keys)
			if (k.startsWith(p.getIntValue("prog_id") + ":"))
				n++;
		return n;
	}

	private static JSONObject programme(Req r) {
		JSONObject p = r.state.find("programmes", "prog_id", r.getInt("prog_id", 0));
		if (p == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "节目不存在");
		return p;
	}

	private static JSONObject discussion(Req r) {
		JSONObject d = r.state.find("talk_discussions", "discuss_id", r.getInt("discuss_id", 0));
		if (d == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "话题不存在");
		return d;
	}
}
