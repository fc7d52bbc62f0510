/* Part of the backend stand-in (see StubServer): one request's parameters and the user they name. */
package com.rallerel.tazai.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public final class Req {
	public final String path;
	public final String host;
	public final State state;
	private final Map<String, String> params = new HashMap<String, String>();
	private final HttpExchange ex;
	/** The session cookie the request carried, or "". */
	private final String sid;

	Req(HttpExchange ex, String path, State state) throws IOException {
		this.path = path;
		this.state = state;
		this.host = ex.getRequestHeaders().getFirst("Host");
		this.ex = ex;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		this.sid = cookie != null && cookie.startsWith("sid=") ? cookie.substring(4) : "";
		parse(ex.getRequestURI().getRawQuery());
		try (InputStream in = ex.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject named = byIds();
		if (named != null && !Integer.valueOf(named.getIntValue("user_id")).equals(state.sessions.get(sid)))
			bind(named);
	}

	/** Starts a session for u (a log-in, or ids that name another user than the session's): its cookie goes with the reply. */
	void bind(JSONObject u) {
		String fresh = UUID.randomUUID().toString();
		state.sessions.put(fresh, u.getIntValue("user_id"));
		ex.getResponseHeaders().set("Set-Cookie", "sid=" + fresh + "; Path=/");
	}

	private void parse(String query) {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The parameter, or "" when absent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameter, or a BAD_INPUT reply with msg when it is empty. */
	public String require(String key, String msg) {
		String v = get(key).trim();
		if (v.isEmpty())
			throw new StubServer.Fail(StubServer.BAD_INPUT, msg);
		return v;
	}

	/**
	 * The stored user that _id and user_id name together, or null. A call that sends neither user_id nor the common
	 * parameters (os, deviceid, version) is the session's: the user its cookie was last bound to.
	 */
	public JSONObject user() {
		if (!params.containsKey("user_id") && !params.containsKey("os")) {
			Integer id = state.sessions.get(sid);
			return id == null ? null : state.users.get(id);
		}
		return byIds();
	}

	private JSONObject byIds() {
		JSONObject u = state.users.get(getInt("user_id", -1));
		return u != null && u.getString("mongodb_id").equals(get("_id")) ? u : null;
	}

	/** The user, or a 110 reply (not logged in). */
	public JSONObject needUser() {
		return logged(user());
	}

	/** The user that user_id alone names (for the screens that send no _id), or a 110 reply. */
	public JSONObject needUserById() {
		return logged(state.users.get(getInt("user_id", -1)));
	}

	private static JSONObject logged(JSONObject u) {
		if (u == null)
			throw new StubServer.Fail(StubServer.NOT_LOGGED_IN, "请先登录");
		return u;
	}
}
