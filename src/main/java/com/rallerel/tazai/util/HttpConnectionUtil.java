package com.rallerel.tazai.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP call; the callback runs on the calling thread before syncConnect returns.
 */
public class HttpConnectionUtil {
	public enum HttpMethod {
		GET, POST
	}

	/** The backend's session cookie, kept from its replies and sent back: some calls (the intro page's) name no user. */
	private static volatile String cookie;

	public void syncConnect(String url, HttpMethod method, HttpConnectionCallback callback) throws IOException {
		callback.execute(connect(url, method));
	}

	static String connect(String url, HttpMethod method) throws IOException {
		// As Android's HTTP stack does, send a space and characters beyond ASCII percent-encoded (UTF-8).
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8"))
			ascii.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
		try {
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (cookie != null)
				conn.setRequestProperty("Cookie", cookie);
			InputStream in = conn.getInputStream();
			String set = conn.getHeaderField("Set-Cookie");
			if (set != null)
				cookie = set.split(";", 2)[0];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
