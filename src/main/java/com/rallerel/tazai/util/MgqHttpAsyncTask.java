/*
 * Runs one HTTP GET off the main thread and sends the JSON reply to the right place on the main
 * thread. The caller passes the URL as the first argument to execute(). onPreExecute may show a
 * loading dialog, and doInBackground fetches the URL through HttpConnectionUtilExa. onPostExecute
 * then reads err_code from the reply. Code 0 hands the raw JSON to the callback, code 110 opens
 * the login screen, and any other code shows the server's message. The clearCookie flag is read
 * inside doInBackground, so setClearCookie must be called before execute().
 */
package com.rallerel.tazai.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.activity.LoginActivity;
import com.rallerel.tazai.activity.ScratchcardActivity;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.vo.Rresult;

public class MgqHttpAsyncTask extends AsyncTask {

	private static final String TAG="HttpAsyncTask";
	private Context context;
	private HttpConnectionCallback httpCallback;

	/**
	 * Passed to syncConnect on the background thread; it defaults to false.
	 */
	private boolean clearCookie;
	private ProgressDialog progressDialog;
	/**
	 * When false, no dialog is created, and each dismiss path is skipped.
	 */
	private boolean showDialog;

	public MgqHttpAsyncTask(Context context, HttpConnectionCallback httpCallback, boolean showDialog) {
		this.context = context;
		this.httpCallback = httpCallback;
		this.showDialog = showDialog;
	}

	@Override
	protected void onCancelled() {
		if (showDialog && progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onCancelled();
	}

	protected void onPreExecute() {
		if (showDialog) {
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.common_loading_wait), true, false);
			// The dialog is built non-cancelable and then made cancelable, so Back can close it;
			// onCancelled and the finally block in onPostExecute both dismiss it.
			progressDialog.setCancelable(true);
		}
		super.onPreExecute();

	};

	@Override
	protected Object doInBackground(Object... params) {
		String result = null;
		try {
			String url = (String) params[0];
			TLog.i(TAG,"=url : "+url);
			HttpConnectionUtilExa hcu = new HttpConnectionUtilExa();
			// Any exception leaves result null, which onPostExecute reports as a "no data" toast.
			result = hcu.syncConnect(url, HttpConnectionUtilExa.HttpMethod.GET, clearCookie);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if (result == null) {// 服务器没有数据
				BaseActivity.myToast(context, "未获取到数据请重试", BaseActivity.TIP_TYPE_CRY);
			}
			else {// 后台返回json数据
				String json_result = (String) result;
				TLog.d(TAG,"=====JSON RESULT="+json_result);
				// A parse failure or a null parse falls through to the catch below, and the
				// finally block still dismisses the dialog.
				Rresult rresult = JSON.parseObject(json_result, Rresult.class);
				TLog.d(TAG,"rresult.getErr_code()="+rresult.getErr_code());
				if (rresult.getErr_code() == 0) {// 连接成功情况
					// The callback gets the whole JSON string, not the parsed Rresult, so it must
					// parse the payload itself.
					httpCallback.execute((String) result);
				}
				else if (rresult.getErr_code()==110) {// 如果请求数据接口请求代码为110，则说明账号未登录，跳转到登录页面
					Intent goIntent = new Intent(context, LoginActivity.class);
					goIntent.putExtra(Constants.EXTRA_FINISH_SELF, true);
					// The context is assumed to be an Activity; any other type throws
					// ClassCastException, which the outer catch swallows.
					Activity activity=(Activity)context;
					activity.startActivity(goIntent);
					activity.finish();
				}
				else {// 联接失败情况
					BaseActivity.myToast(context, rresult.getErr_msg(), BaseActivity.TIP_TYPE_CRY);
					if (context instanceof ScratchcardActivity)
						ScratchcardActivity.setSadPager();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (showDialog) {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	public boolean isClearCookie() {
		return clearCookie;
	}

	public void setClearCookie(boolean clearCookie) {
		this.clearCookie = clearCookie;
	}

}
