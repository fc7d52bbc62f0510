/*
 * Stand-in for the app's backend. One small HTTP server on 127.0.0.1 that answers by path, whatever host the
 * URL named; the app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort), so no URL in
 * the app changes and no address the app names is ever called. State lives in memory for the run (State); each
 * area's paths are registered by its own class (HomeApi, UserApi, ...).
 */
package com.rallerel.tazai.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	/** One path: computes the reply (a JSON object, or a Raw body) from the request and the state. */
	public interface Api {
		Object handle(Req req) throws Exception;
	}

	/** Ends a handler with an error reply: err_code and err_msg. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A reply that is not JSON: a picture, a page, or a redirect (location set). */
	public static class Raw {
		final int status;
		final String type, location;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this(200, type, body, null);
		}

		Raw(int status, String type, byte[] body, String location) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.location = location;
		}

		public static Raw html(String html) {
			return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Raw redirect(String location) {
			return new Raw(302, "text/plain", new byte[0], location);
		}
	}

	public static final int NOT_LOGGED_IN = 110;
	public static final int TOO_FEW_BEANS = 111;
	public static final int BAD_INPUT = 1;

	private static StubServer shared;

	public final State state = new State();
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final HttpServer http;

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		on("/pic", Pictures::picture);
		new HomeApi(this);
		new UserApi(this);
		new PayApi(this);
		new QuizApi(this);
		new VoteApi(this);
		new LuckApi(this);
		new TalkApi(this);
		new GiftApi(this);
		http.start();
	}

	/**
	 * Starts the stand-in once (once per class loader: Robolectric gives each kind of test its own) and points the
	 * JVM's HTTP proxy at it, on every call, so that the caller's requests reach the state it sees.
	 */
	public static synchronized StubServer start() {
		if (shared == null) {
			try {
				shared = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Registers a path; "/pic" also takes every path below it. */
	public void on(String path, Api api) {
		routes.put(path, api);
	}

	public static JSONObject ok(Object data) {
		JSONObject reply = new JSONObject(true);
		reply.put("err_code", 0);
		reply.put("err_msg", "");
		reply.put("data", data);
		return reply;
	}

	private Api route(String path) {
		Api api = routes.get(path);
		if (api == null && path.startsWith("/pic/"))
			api = routes.get("/pic");
		return api;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		Api api = route(path);
		Object reply;
		if (api == null) {
			reply = new Raw(404, "text/plain", ("no path " + path).getBytes(StandardCharsets.UTF_8), null);
		} else {
			try {
				synchronized (state) {
					reply = api.handle(new Req(ex, path, state));
				}
			} catch (Fail f) {
				JSONObject err = new JSONObject(true);
				err.put("err_code", f.code);
				err.put("err_msg", f.getMessage());
				reply = err;
			} catch (Exception e) {
				reply = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
			}
		}
		Raw raw = reply instanceof Raw ? (Raw) reply
				: new Raw("application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		if (raw.location != null)
			ex.getResponseHeaders().set("Location", raw.location);
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(raw.body);
		}
	}
}
