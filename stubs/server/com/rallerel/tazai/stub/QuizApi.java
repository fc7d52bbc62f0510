/* Part of the backend stand-in (see StubServer): question sets, timed quiz, lowest unique number. */
package com.rallerel.tazai.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSONObject;

final class QuizApi {
	/** One user's run through a set: the question it is at, its start, and what it won. */
	private static final class Play {
		int id, index, right;
		JSONObject user, set;
		long started, asked;
		boolean wrong, done;
		StringJoiner quan = new StringJoiner(",");

		JSONObject question() {
			return set.getJSONArray("questions").getJSONObject(index);
		}
	}

	/** Runs by question_user_id (question sets) and by question_time_user_id (timed quiz). */
	private final Map<Integer, Play> plays = new LinkedHashMap<Integer, Play>(), timePlays = new LinkedHashMap<Integer, Play>();
	/** Each set's finishers: user_id to the best use_time in seconds. */
	private final Map<Integer, Map<Integer, Integer>> best = new HashMap<Integer, Map<Integer, Integer>>();
	/** Lowest unique number: min_id to the picks, each {number, user_id}, in order. */
	private final Map<Integer, List<int[]>> picks = new HashMap<Integer, List<int[]>>();
	/** The last lottery number handed out for a right timed answer. */
	private int quan = 10000;

	QuizApi(StubServer s) {
		s.on("/v2_question/get", this::get);
		s.on("/v2_question/start", r -> start(r, "quiz_sets", 6, plays));
		s.on("/v2_question/do", this::answer);
		s.on("/v2_question/next", r -> next(r, plays, "question_user_id"));
		s.on("/v2_question/list", this::list);
		s.on("/v2_questiontime/start", r -> start(r, "quiz_times", 10, timePlays));
		s.on("/v2_questiontime/do", this::timeAnswer);
		s.on("/v2_questiontime/next", r -> next(r, timePlays, "question_time_user_id"));
		s.on("/v2_questiontime/res", this::result);
		s.on("/v2_min/get", this::minGet);
		s.on("/v2_min/getMin", this::minPick);
		s.on("/v2_interaction/continue", this::goOn);
	}

	private static JSONObject set(Req r, String section, int id) {
		JSONObject set = r.state.find(section, "question_commond_id", id);
		if (set == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该答题活动不存在");
		return set;
	}

	/** The question as the app shows it: no answer key, with the set's type name. */
	private static JSONObject content(Play p) {
		JSONObject q = (JSONObject) p.question().clone();
		q.remove("right");
		q.put("type_name", p.set.getString("type_name"));
		return q;
	}

	/** The run named by idKey, of this user, at the question_id asked. */
	private static Play play(Req r, Map<Integer, Play> map, String idKey) {
		JSONObject u = r.needUser();
		Play p = map.get(r.getInt(idKey, 0));
		if (p == null || p.user != u || p.done || r.getInt("question_id", 0) != p.question().getIntValue("question_id"))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "没有这道题的答题记录");
		return p;
	}

	private Object get(Req r) {
		JSONObject set = set(r, "quiz_sets", r.getInt("question_commond_id", 0));
		JSONObject d = (JSONObject) set.clone();
		d.remove("questions");
		d.remove("winners");
		d.put("number", set.getJSONArray("questions").size());
		d.put("prize_user", State.page(ranking(r, set), 1, 3));
		return StubServer.ok(d);
	}

	/** The set's seed winners and its finishers, fastest first, with rank and is_self. */
	private List<JSONObject> ranking(Req r, JSONObject set) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : set.getJSONArray("winners"))
			rows.add((JSONObject) ((JSONObject) o).clone());
		Map<Integer, Integer> times = best.get(set.getIntValue("question_commond_id"));
		if (times != null)
			for (Map.Entry<Integer, Integer> t : times.entrySet()) {
				JSONObject u = r.state.users.get(t.getKey()), row = new JSONObject(true);
				row.put("user_id", t.getKey());
				row.put("nickname", u.getString("nickname"));
				row.put("avatar_key", u.getString("avatar_key"));
				row.put("use_time", t.getValue());
				rows.add(row);
			}
		rows.sort(Comparator.comparingInt(row -> row.getIntValue("use_time")));
		JSONObject me = r.user();
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("rank", i + 1);
			rows.get(i).put("is_self", me != null && rows.get(i).getIntValue("user_id") == me.getIntValue("user_id") ? 1 : 0);
		}
		return rows;
	}

	private Object start(Req r, String section, int type, Map<Integer, Play> map) {
		JSONObject u = r.needUser();
		Play p = new Play();
		p.set = set(r, section, r.getInt("obj_id", 0));
		r.state.spend(u, p.set.getLongValue("integral"), p.set.getString("type_name"));
		r.state.join(type, p.set.getIntValue("question_commond_id"), u);
		p.id = map.size() + 1;
		p.user = u;
		p.started = p.asked = r.state.now();
		map.put(p.id, p);
		JSONObject d = new JSONObject(true);
		d.put("user_integral", u.getLongValue("integral"));
		d.put("number", p.set.getJSONArray("questions").size());
		d.put("type_name", p.set.getString("type_name"));
		d.put("question_user_id", p.id);
		d.put("question", content(p));
		return StubServer.ok(d);
	}

	private Object next(Req r, Map<Integer, Play> map, String idKey) {
		Play p = play(r, map, idKey);
		p.asked = r.state.now();
		return StubServer.ok(content(p));
	}

	/** A right answer moves on; a wrong one waits for a reborn (it costs beans, and counts the question right). */
	private Object answer(Req r) {
		Play p = play(r, plays, "question_user_id");
		long cost = p.set.getLongValue("reborn_integral");
		boolean reborn = r.getInt("is_reborn", 0) == 1;
		if (reborn != p.wrong)
			throw new StubServer.Fail(StubServer.BAD_INPUT, reborn ? "没有答错，不用复活" : "答错了，复活后才能继续");
		if (reborn)
			r.state.spend(p.user, cost, "答题复活");
		boolean right = reborn || r.getInt("selected", 0) == p.question().getIntValue("right");
		JSONObject d = new JSONObject(true);
		d.put("is_right", right ? 1 : 0);
		d.put("question_user_id", p.id);
		p.wrong = !right;
		if (!right) {
			boolean can = p.user.getLongValue("integral") >= cost;
			d.put("can_reborn", can ? 1 : 0);
			d.put("reborn_time", p.set.getIntValue("reborn_time"));
			d.put("reborn_mark", can ? "答错了！花" + cost + "金豆复活，这道题算作答对" : "答错了！复活需要" + cost + "金豆，你的金豆不够了");
		} else if (++p.index < p.set.getJSONArray("questions").size()) {
			d.put("next_question_id", p.question().getIntValue("question_id"));
		} else {
			p.done = true;
			int id = p.set.getIntValue("question_commond_id"), time = (int) ((r.state.now() - p.started) / 1000);
			if (!best.containsKey(id))
				best.put(id, new LinkedHashMap<Integer, Integer>());
			best.get(id).merge(p.user.getIntValue("user_id"), time, Math::min);
			d.put("is_finish", 1);
			d.put("use_time", time);
		}
		return StubServer.ok(d);
	}

	private Object list(Req r) {
		JSONObject u = r.needUser();
		List<JSONObject> rows = ranking(r, set(r, "quiz_sets", r.getInt("obj_id", 0)));
		JSONObject my = new JSONObject(true);
		my.put("nickname", u.getString("nickname"));
		my.put("avatar_key", u.getString("avatar_key"));
		for (JSONObject row : rows)
			if (row.getIntValue("is_self") == 1)
				my = row;
		JSONObject d = new JSONObject(true);
		d.put("list", State.page(rows, 1, 10));
		d.put("my", my);
		return StubServer.ok(d);
	}

	/** Right only within the set's answer_time from when the question was served; each right answer wins a lottery number. */
	private Object timeAnswer(Req r) {
		Play p = play(r, timePlays, "question_time_user_id");
		int n = p.set.getJSONArray("questions").size();
		boolean right = r.state.now() - p.asked <= p.set.getLongValue("answer_time") * 1000
				&& r.getInt("selected", 0) == p.question().getIntValue("right");
		if (right) {
			p.right++;
			p.quan.add(String.valueOf(++quan));
		}
		JSONObject d = new JSONObject(true);
		d.put("is_right", right ? 1 : 0);
		d.put("question_user_id", p.id);
		d.put("type_name", p.set.getString("type_name"));
		if (++p.index < n) {
			d.put("next_question_id", p.question().getIntValue("question_id"));
			return StubServer.ok(d);
		}
		p.done = true;
		int cards = p.right == n ? p.set.getIntValue("cards") : 0;
		r.state.cards.merge(p.user.getIntValue("user_id"), cards, Integer::sum);
		d.put("is_finish", 1);
		d.put("res_msg", "答对" + p.right + "题，获得" + p.right + "个抽奖号");
		d.put("card_count", cards);
		d.put("card_msg", cards > 0 ? "恭喜获得" + cards + "张刮刮卡" : "全部答对才能获得刮刮卡，下次加油");
		return StubServer.ok(d);
	}

	/** One run's result (question_time_user_id), or all the user's runs of the set (obj_id). */
	private Object result(Req r) {
		List<Play> runs = new ArrayList<Play>();
		JSONObject set;
		if (r.getInt("question_time_user_id", 0) > 0) {
			Play p = timePlays.get(r.getInt("question_time_user_id", 0));
			if (p == null)
				throw new StubServer.Fail(StubServer.BAD_INPUT, "没有这次答题的结果");
			runs.add(p);
			set = p.set;
		} else {
			JSONObject u = r.needUser();
			set = set(r, "quiz_times", r.getInt("obj_id", 0));
			for (Play p : timePlays.values())
				if (p.user == u && p.set == set)
					runs.add(p);
		}
		int right = 0;
		StringJoiner quan = new StringJoiner(",");
		for (Play p : runs) {
			right += p.right;
			if (p.right > 0)
				quan.add(p.quan.toString());
		}
		JSONObject d = new JSONObject(true);
		d.put("title", set.getString("title"));
		d.put("right_num", right);
		d.put("quan", quan.toString());
		d.put("quan_num", right);
		d.put("prize_time", set.getLongValue("prize_time"));
		return StubServer.ok(d);
	}

	/** TipsPage asks it before opening a game: the game it names. */
	private Object goOn(Req r) {
		JSONObject d = new JSONObject(true);
		d.put("obj_id", Integer.parseInt(r.require("obj_id", "缺少活动编号")));
		d.put("type_id", Integer.parseInt(r.require("type_id", "缺少活动类型")));
		return StubServer.ok(d);
	}

	private List<int[]> picks(Req r) {
		JSONObject m = r.state.find("quiz_min", "min_id", r.getInt("min_id", 0));
		if (m == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该活动不存在");
		if (!picks.containsKey(m.getIntValue("min_id")))
			picks.put(m.getIntValue("min_id"), new ArrayList<int[]>());
		return picks.get(m.getIntValue("min_id"));
	}

	private static String mine(List<int[]> picks, JSONObject u) {
		StringJoiner s = new StringJoiner(",");
		for (int[] p : picks)
			if (p[1] == u.getIntValue("user_id"))
				s.add(String.valueOf(p[0]));
		return s.toString();
	}

	private Object minGet(Req r) {
		JSONObject u = r.needUserById();
		JSONObject d = new JSONObject(true);
		d.put("numbers", mine(picks(r), u));
		d.put("remain", Math.max(0, minGame(r).getLongValue("end_time") - r.state.now() / 1000));
		return StubServer.ok(d);
	}

	private static JSONObject minGame(Req r) {
		return r.state.find("quiz_min", "min_id", r.getInt("min_id", 0));
	}

	/** A refusal still carries data: the app reads it before err_code. */
	private Object minPick(Req r) {
		JSONObject u = r.needUserById(), d = new JSONObject(true);
		d.put("is_right", 0);
		d.put("info", "");
		JSONObject reply = StubServer.ok(d);
		try {
			pick(r, u, d);
		} catch (StubServer.Fail f) {
			reply.put("err_code", f.code);
			reply.put("err_msg", f.getMessage());
		}
		d.put("user_integral", u.getLongValue("integral"));
		return reply;
	}

	/** A number costs beans and is taken once per user; the lowest number that only one pick holds is winning. */
	private void pick(Req r, JSONObject u, JSONObject d) {
		List<int[]> picks = picks(r);
		JSONObject m = minGame(r);
		int num = r.getInt("num", -1), low = Integer.MAX_VALUE;
		if (r.state.now() / 1000 >= m.getLongValue("end_time"))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "本期活动已结束");
		if (("," + mine(picks, u) + ",").contains("," + num + ","))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "你已经提交过" + num + "了，请换一个数字");
		r.state.spend(u, m.getLongValue("integral"), m.getString("title"));
		picks.add(new int[] { num, u.getIntValue("user_id") });
		Map<Integer, Integer> count = new HashMap<Integer, Integer>();
		for (int[] p : picks)
			count.merge(p[0], 1, Integer::sum);
		for (Map.Entry<Integer, Integer> c : count.entrySet())
			if (c.getValue() == 1)
				low = Math.min(low, c.getKey());
		d.put("is_right", low == num ? 1 : 0);
		d.put("info", "提交成功！" + num + (low == num ? "是目前唯一的最小数" : "目前不是唯一的最小数"));
	}
}
