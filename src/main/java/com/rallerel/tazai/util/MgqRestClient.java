/*
 * Each call starts a new thread that runs HttpConnectionUtil.connect and posts the outcome through
 * a Handler on the main looper.
 */
package com.rallerel.tazai.util;

import android.os.Handler;
import android.os.Looper;

import com.rallerel.tazai.util.HttpConnectionUtil.HttpMethod;

/**
 * GET off the main thread; the handler hears the result on the main thread.
 */
public class MgqRestClient {
	public static void get(final String url, Object params, final MgqDataHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		handler.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					final String body = HttpConnectionUtil.connect(url, HttpMethod.GET);
					main.post(new Runnable() {
						public void run() {
							handler.onFinish();
							handler.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							handler.onFinish();
							handler.onFailure(e);
						}
					});
				}
			}
		}).start();
	}
}
