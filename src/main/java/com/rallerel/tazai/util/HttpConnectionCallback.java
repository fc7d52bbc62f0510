/*
 * Receives a reply body; HttpConnectionUtil.syncConnect calls it once per request.
 */
package com.rallerel.tazai.util;

public interface HttpConnectionCallback {
	void execute(String response);
}
