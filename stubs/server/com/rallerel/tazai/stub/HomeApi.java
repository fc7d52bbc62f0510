/* Part of the backend stand-in (see StubServer): the splash and the home screen. */
package com.rallerel.tazai.stub;

import java.util.Calendar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class HomeApi {
	static final long CROP_EVERY = 4 * 3600, CROP_BEANS = 10;
	static final int CROPS_A_DAY = 4;

	HomeApi(StubServer s) {
		s.on("/v2_interaction/enter", r -> StubServer.ok(r.state.catalogue.getJSONObject("enter")));
		s.on("/v2_interaction/index/recommend", this::recommend);
		s.on("/v2_public/lottery", this::task);
		s.on("/v2_public/horn", r -> StubServer.ok(r.state.horn));
		s.on("/v2_public/beans", this::beans);
		s.on("/v2_notice/unreadNum", this::unread);
	}

	private Object recommend(Req r) {
		JSONObject u = r.user();
		JSONArray now = new JSONArray();
		for (Object o : r.state.list("games")) {
			JSONObject g = (JSONObject) ((JSONObject) o).clone();
			int type = g.getIntValue("type_id"), id = g.getIntValue("obj_id");
			g.put("has_joined", r.state.hasJoined(type, id, u) ? 1 : 0);
			g.put("join_number", g.getIntValue("join_number") + r.state.joinCount(type, id));
			now.add(g);
		}
		JSONObject data = (JSONObject) r.state.catalogue.getJSONObject("home").clone();
		data.put("now", now);
		data.put("checkintimes", secondsToCheckin(r.state));
		return StubServer.ok(data);
	}

	/** 0 while a programme is on, else the seconds until the next one starts (daily "HH:mm" times). */
	static long secondsToCheckin(State state) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(state.now());
		int nowSec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		long best = Long.MAX_VALUE;
		for (Object o : state.list("programmes")) {
			JSONObject p = (JSONObject) o;
			int start = daySecond(p.getString("start")), end = daySecond(p.getString("end"));
			if (nowSec >= start && nowSec < end)
				return 0;
			best = Math.min(best, (start - nowSec + 86400) % 86400);
		}
		return best;
	}

	static int daySecond(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60;
	}

	private Object task(Req r) {
		JSONObject task = (JSONObject) r.state.catalogue.getJSONObject("task").clone();
		task.put("join_number", task.getIntValue("join_number") + r.state.joinCount(12, task.getIntValue("obj_id")));
		return StubServer.ok(task);
	}

	/** A bean crop: CROP_BEANS at most every CROP_EVERY seconds and CROPS_A_DAY times a day. */
	private Object beans(Req r) {
		JSONObject u = r.needUser();
		long now = r.state.now() / 1000, last = u.getLongValue("lastcrop_time");
		if (now / 86400 != last / 86400)
			u.put("crops_today", 0);
		JSONObject bean = new JSONObject(true);
		bean.put("crop_integral", 0);
		if (u.getIntValue("crops_today") >= CROPS_A_DAY) {
			bean.put("msg", "今天的金豆已领完，明天再来");
		} else if (last != 0 && now < last + CROP_EVERY) {
			bean.put("msg", "每4小时可领一次金豆");
		} else {
			r.state.earn(u, CROP_BEANS, "领取金豆");
			u.put("lastcrop_time", now);
			u.put("crops_today", u.getIntValue("crops_today") + 1);
			bean.put("crop_integral", CROP_BEANS);
			bean.put("msg", "");
		}
		bean.put("integral", u.getLongValue("integral"));
		bean.put("lastcrop_time", u.getLongValue("lastcrop_time"));
		return StubServer.ok(bean);
	}

	private Object unread(Req r) {
		int unread = 0;
		for (Object n : r.state.notices(r.needUser()))
			if (((JSONObject) n).getIntValue("is_read") == 0)
				unread++;
		return StubServer.ok(unread);
	}
}
