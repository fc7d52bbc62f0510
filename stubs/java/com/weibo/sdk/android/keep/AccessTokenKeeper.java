// Stand-in for the Sina Weibo Android SDK: keeps the access token in SharedPreferences.
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFS = "weibo_sdk_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFS, 0).edit().putString("token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		long left = (prefs.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
		return new Oauth2AccessToken(prefs.getString("token", ""), String.valueOf(left));
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().clear().commit();
	}
}
