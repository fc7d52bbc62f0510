// Stand-in for the Alipay secure-pay demo helper: the secure-pay service counts as installed.
package com.alipay.android.appDemo4;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
