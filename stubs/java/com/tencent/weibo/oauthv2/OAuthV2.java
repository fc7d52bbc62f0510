// Stand-in for the Tencent Weibo OAuth 2 SDK: sign-in completes at once with a token made on this machine.
package com.tencent.weibo.oauthv2;

import java.util.UUID;

public class OAuthV2 {
	private String accessToken = "";
	private String expiresIn = "0";

	public OAuthV2() {
	}

	public OAuthV2(String redirectUri) {
	}

	public void authorize() {
		accessToken = UUID.randomUUID().toString();
		expiresIn = "604800";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
