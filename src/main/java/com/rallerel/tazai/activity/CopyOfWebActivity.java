/*
 * Loads the "url" intent extra into a WebView titled with the "title" extra and keeps every link
 * inside this WebView. WebViewClientEx shows a loading dialog when a page starts and dismisses it
 * when the page finishes. Two payment result URLs are the exception: instead of loading, they
 * start MainActivity with a "tradeStatus" extra. The back key first dismisses a dialog that is
 * showing and finishes the screen only on a later press.
 */
package com.rallerel.tazai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.TLog;

public class CopyOfWebActivity extends BaseActivity {
	private String TAG = "WebActivity";
	private WebView webView;
	private ProgressBar progress;
	final Activity activity = this;
	private ProgressDialog progressDialog;
	/**
	 * onCreate replaces this value with the intent's "url" extra before loading.
	 */
	private String url = "http://203.0.113.25/phone/test.html";
	private String title = "";
	private Button titleLeft, content_button;
	private TextView tvTitle;
	private Button join, tfilter, treturn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		content_button = (Button) findViewById(R.id.content_button);
		content_button.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});
		webView.setWebViewClient(new WebViewClientEx());
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(url);
	}

	/**
	 * Hooks the page events; progressDialog is shared between these callbacks and closeLoading.
	 */
	public class WebViewClientEx extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			TLog.i(TAG, "====in onReceivedError==");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			TLog.i(TAG, "====in onPageStarted==" + url);
			// Both payment URLs are compared after trimming; they start MainActivity with "9000"
			// or "4000", skip the loading dialog and leave this activity on the stack.
			if (url.trim().equals(Constants.URL_WEB_PAY_OK)) {// 付款完成
				Intent intent = new Intent(CopyOfWebActivity.this,MainActivity.class);
				intent.putExtra("tradeStatus", "9000");
				startActivity(intent);
			} else if (url.trim().equals(Constants.URL_WEB_PAY_NG)) {// 付款有问题
				Intent intent = new Intent(CopyOfWebActivity.this,MainActivity.class);
				intent.putExtra("tradeStatus", "4000");
				startActivity(intent);
			} else {
				// Any earlier dialog is dismissed first, so a chain of redirects keeps only one
				// dialog on screen.
				if (progressDialog != null) progressDialog.dismiss();
				progressDialog = ProgressDialog.show(
						CopyOfWebActivity.this,
						"",
						CopyOfWebActivity.this
								.getString(R.string.common_loading_wait),
						true, false);
				// Overrides the non-cancelable flag passed to show, so the back key can dismiss
				// the dialog.
				progressDialog.setCancelable(true);
				TLog.i(TAG, "====in onPageStarted=2222=" + url);
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this WebView instead of
			// handing it to another app.
			TLog.i(TAG, "====in shouldOverrideUrlLoading==" + url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			TLog.i(TAG, "====in onPageFinished==");
			if (progressDialog != null) progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		closeLoading();
	}

	/**
	 * Back with a showing dialog only closes the dialog; with a dialog that exists but is hidden,
	 * the activity finishes. Before any page has started, progressDialog is null and back does
	 * nothing.
	 */
	private void closeLoading() {
		if (progressDialog != null) {
			// 如果原来loading还是在显示,则先将loading关闭
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				finish();
			}
		}
	}
}
