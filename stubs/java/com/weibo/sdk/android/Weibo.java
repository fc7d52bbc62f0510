// Stand-in for the Sina Weibo Android SDK: sign-in completes at once with a token made on this machine.
package com.weibo.sdk.android;

import java.util.UUID;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "604800");
		listener.onComplete(values);
	}
}
