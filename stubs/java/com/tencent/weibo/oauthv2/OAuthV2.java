// Stand-in for the Tencent Weibo OAuth 2 SDK: the sign-in that OAuthV2Activity runs, with a token made on this machine.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Every token handed out in this run: the stand-in service takes posts only with one of them. */
	private static final Set<String> ISSUED = new HashSet<String>();

	private String accessToken = "";
	private String expiresIn = "0";

	public OAuthV2() {
	}

	public OAuthV2(String redirectUri) {
	}

	public void authorize() {
		accessToken = UUID.randomUUID().toString();
		expiresIn = "604800";
		synchronized (ISSUED) {
			ISSUED.add(accessToken);
		}
	}

	public static boolean isIssued(String token) {
		synchronized (ISSUED) {
			return ISSUED.contains(token);
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
