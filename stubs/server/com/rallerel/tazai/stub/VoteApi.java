/* Part of the backend stand-in (see StubServer): guess, vote and PK. */
package com.rallerel.tazai.stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class VoteApi {
	static final int GUESS = 2, VOTE = 8, PK = 101;
	/** Votes users sent: "type:obj_id:image_id" to count (added to the catalogue's seed votes). */
	private final Map<String, Integer> votes = new HashMap<String, Integer>();
	/** Who has had the scratch card of a game: "type:obj_id:user_id". */
	private final Set<String> cardsSent = new HashSet<String>();

	VoteApi(StubServer s) {
		s.on("/v2_prize/guess", r -> StubServer.ok(question(r, GUESS)));
		s.on("/v2_vote", r -> StubServer.ok(question(r, VOTE)));
		s.on("/v2_prize/answer", this::answer);
		s.on("/v2_vote/vote", this::vote);
		s.on("/v2_vote/res", r -> StubServer.ok(result(game(r, VOTE))));
		s.on("/v2_aoicard/send", this::sendCard);
		s.on("/v2_pk", this::pk);
		s.on("/v2_pk/pk", this::pkVote);
		s.on("/v2_pk/res", r -> StubServer.ok(result(game(r, PK))));
	}

	/** The guess, vote or PK (type) that obj_id names, or a BAD_INPUT reply. */
	private static JSONObject game(Req r, int type) {
		for (Object o : r.state.list(type == PK ? "pk" : "vote")) {
			JSONObject g = (JSONObject) o;
			if (g.getIntValue("type_id") == type && g.getIntValue("obj_id") == r.getInt("obj_id", -1))
				return g;
		}
		throw new StubServer.Fail(StubServer.BAD_INPUT, "活动不存在");
	}

	/** The option of g that image_id names, or a BAD_INPUT reply. */
	private static JSONObject option(Req r, JSONObject g) {
		for (Object o : g.getJSONArray("option"))
			if (((JSONObject) o).getIntValue("image_id") == r.getInt("image_id", -1))
				return (JSONObject) o;
		throw new StubServer.Fail(StubServer.BAD_INPUT, "请选择一个选项");
	}

	/** The options of g as the app shows them, without their seed votes. */
	private static JSONArray options(JSONObject g) {
		JSONArray options = new JSONArray();
		for (Object o : g.getJSONArray("option")) {
			JSONObject op = (JSONObject) ((JSONObject) o).clone();
			op.remove("votes");
			options.add(op);
		}
		return options;
	}

	private static JSONObject question(Req r, int type) {
		JSONObject g = game(r, type), data = new JSONObject(true);
		data.put("integral", g.getIntValue("integral"));
		data.put("title", g.getString("title"));
		data.put("drawn_id", g.getIntValue("drawn_id"));
		data.put("option", options(g));
		return data;
	}

	/** Records u's choice once per game; false when u had chosen before. */
	private boolean choose(Req r, JSONObject g, JSONObject op, JSONObject u, int count) {
		int type = g.getIntValue("type_id"), id = g.getIntValue("obj_id");
		boolean first = r.state.join(type, id, u);
		if (first || type == PK)
			votes.merge(type + ":" + id + ":" + op.getIntValue("image_id"), count, Integer::sum);
		return first;
	}

	private Object answer(Req r) {
		JSONObject u = r.needUser(), g = game(r, GUESS), op = option(r, g);
		if (!choose(r, g, op, u, 1))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "您已经竞猜过了");
		JSONObject data = new JSONObject(true);
		data.put("name", op.getString("name"));
		data.put("typename", g.getString("typename"));
		return StubServer.ok(data);
	}

	/** One vote per user; it earns the vote's beans. */
	private Object vote(Req r) {
		JSONObject u = r.needUser(), g = game(r, VOTE), op = option(r, g);
		if (!choose(r, g, op, u, 1))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "您已经投过票了");
		r.state.earn(u, g.getIntValue("integral"), "投票奖励");
		JSONObject data = new JSONObject(true);
		data.put("user_integral", u.getLongValue("integral"));
		return StubServer.ok(data);
	}

	/** Each option's name and share of the votes (whole percentages adding up to 100), the total and the draw. */
	private JSONObject result(JSONObject g) {
		JSONArray opts = g.getJSONArray("option");
		int[] n = new int[opts.size()];
		int total = 0;
		for (int i = 0; i < n.length; i++) {
			JSONObject o = opts.getJSONObject(i);
			n[i] = o.getIntValue("votes") + votes.getOrDefault(
					g.getIntValue("type_id") + ":" + g.getIntValue("obj_id") + ":" + o.getIntValue("image_id"), 0);
			total += n[i];
		}
		int[] rate = new int[n.length], rest = new int[n.length];
		int left = total == 0 ? 0 : 100;
		for (int i = 0; i < n.length && total > 0; i++) {
			rate[i] = n[i] * 100 / total;
			rest[i] = n[i] * 100 % total;
			left -= rate[i];
		}
		for (; left > 0; left--) {
			int best = 0;
			for (int i = 1; i < n.length; i++)
				if (rest[i] > rest[best])
					best = i;
			rate[best]++;
			rest[best] = -1;
		}
		JSONObject data = new JSONObject(true);
		data.put("title", g.getString("title"));
		data.put("vote_number", total);
		data.put("drawn_id", g.getIntValue("drawn_id"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < n.length; i++) {
			JSONObject op = new JSONObject(true);
			op.put("name", opts.getJSONObject(i).getString("name"));
			op.put("rate", rate[i]);
			out.add(op);
		}
		data.put("option", out);
		return data;
	}

	/** The game's scratch cards, once per user who took part. */
	private Object sendCard(Req r) {
		JSONObject u = r.needUser();
		int type = r.getInt("type_id", -1);
		JSONObject g = game(r, type), data = new JSONObject(true);
		String key = type + ":" + g.getIntValue("obj_id") + ":" + u.getIntValue("user_id");
		int count = 0;
		if (!r.state.hasJoined(type, g.getIntValue("obj_id"), u))
			data.put("err_msg", "参与活动后才能获得刮刮卡");
		else if (!cardsSent.add(key))
			data.put("err_msg", "本次活动的刮刮卡已经领过了");
		else if ((count = g.getIntValue("aoicard_perday")) == 0)
			data.put("err_msg", "本次活动没有刮刮卡");
		else
			data.put("err_msg", "");
		if (count > 0)
			r.state.cards.merge(u.getIntValue("user_id"), count, Integer::sum);
		data.put("count", count);
		return StubServer.ok(data);
	}

	private Object pk(Req r) {
		JSONObject g = game(r, PK), data = new JSONObject(true);
		data.put("title", g.getString("title"));
		data.put("integral", g.getIntValue("integral"));
		data.put("option", options(g));
		data.put("config", g.getJSONObject("config"));
		return StubServer.ok(data);
	}

	/** A side and a stake of count votes at the PK's own price each: 111 when the beans are too few. */
	private Object pkVote(Req r) {
		JSONObject u = r.needUser(), g = game(r, PK), op = option(r, g);
		int count = r.getInt("count", 0);
		if (count <= 0 || count > 99)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "请投出你的票数");
		r.state.spend(u, (long) count * g.getIntValue("integral"), "PK投票");
		choose(r, g, op, u, count);
		JSONObject data = new JSONObject(true);
		data.put("user_integral", u.getLongValue("integral"));
		return StubServer.ok(data);
	}
}
