/*
 * MgqRestClient calls onStart on the caller's thread before the request. It then calls onFinish,
 * followed by onSuccess or onFailure, on the main thread. onStart may show a progress dialog,
 * which onFinish dismisses and clears, so the same handler can serve a later request. Failures are
 * always logged and also shown as a toast unless setShowError(false) was called.
 */
package com.rallerel.tazai.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.BaseActivity;

/**
 * Reply handler for MgqRestClient; callers override onSuccess (and onFailure) and call super.
 */
public class MgqDataHandler {
	private Context context;
	private boolean showDialog;
	private boolean cancelable;
	private boolean showError = true;
	private ProgressDialog progressDialog;

	public MgqDataHandler(Context context, boolean showDialog, boolean cancelable) {
		this.context = context;
		this.showDialog = showDialog;
		this.cancelable = cancelable;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
	}

	void onStart() {
		if (showDialog) {
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.common_loading_wait), true, cancelable);
		}
	}

	void onFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onSuccess(String response) {
	}

	public void onFailure(Throwable error) {
		TLog.e("MgqDataHandler", "request failed", error);
		if (showError) {
			BaseActivity.myToast(context, "未获取到数据", BaseActivity.TIP_TYPE_CRY);
		}
	}
}
