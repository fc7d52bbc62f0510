/*
 * Extends the Tencent Weibo OAuthV2 class with an int checked flag, set to 0 by both constructors.
 */
package com.rallerel.tazai.vo;

import com.tencent.weibo.oauthv2.OAuthV2;

public class QQOAuth extends OAuthV2 {
	
	private int checked;
	public QQOAuth(){
		super();
		checked = 0;
	}
	
	public QQOAuth(String redirectUri) {
		super(redirectUri);
		checked = 0;
	}
	
	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
