// Stand-in for the Alipay secure-pay demo payer: every payment answers unpaid (resultStatus 4000) through the caller's Handler.
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		handler.sendMessage(handler.obtainMessage(what, "resultStatus={4000};memo={};result={}"));
		return true;
	}
}
