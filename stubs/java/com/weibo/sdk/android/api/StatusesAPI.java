// Stand-in for the Sina Weibo Android SDK: a post completes at once; nothing leaves the machine.
package com.weibo.sdk.android.api;

import com.alibaba.fastjson.JSON;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onComplete("{\"text\":" + JSON.toJSONString(content) + "}");
	}
}
