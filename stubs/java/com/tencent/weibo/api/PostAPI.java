// Stand-in for the Tencent Weibo post service: keeps each signed-in user's posts in memory for the run, and refuses
// a token that is empty or that its sign-in (OAuthV2) never handed out.
package com.tencent.weibo.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.tencent.weibo.oauthv2.OAuthV2;

public class PostAPI {
	private static final Map<String, List<String>> POSTS = new HashMap<String, List<String>>();

	/** Posts content as the token's user; the reply: ret 0 with the post's id and text, or ret 3 with msg. */
	public String add(String accessToken, String content) {
		JSONObject reply = new JSONObject(true);
		if (accessToken == null || !OAuthV2.isIssued(accessToken)) {
			reply.put("ret", 3);
			reply.put("msg", "access token is missing or invalid");
			return reply.toJSONString();
		}
		JSONObject data = new JSONObject(true);
		synchronized (POSTS) {
			List<String> mine = POSTS.computeIfAbsent(accessToken, k -> new ArrayList<String>());
			mine.add(content);
			data.put("id", accessToken.substring(0, 8) + "-" + mine.size());
		}
		data.put("text", content);
		reply.put("ret", 0);
		reply.put("msg", "ok");
		reply.put("data", data);
		return reply.toJSONString();
	}

	/** What the token's user has posted in this run, oldest first. */
	public static List<String> posts(String accessToken) {
		synchronized (POSTS) {
			return new ArrayList<String>(POSTS.getOrDefault(accessToken, new ArrayList<String>()));
		}
	}
}
