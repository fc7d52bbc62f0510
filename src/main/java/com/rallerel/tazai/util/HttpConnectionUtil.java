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

	public void syncConnect(String url, HttpMethod method, HttpConnectionCallback callback) throws IOException {
		callback.execute(connect(url, method));
	}

	static String connect(String url, HttpMethod method) throws IOException {
		// As Android's HTTP stack does, send characters beyond ASCII percent-encoded (UTF-8).
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8"))
			ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
		try {
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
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
