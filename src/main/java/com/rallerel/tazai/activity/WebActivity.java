/*
 * Shows a web page inside the app, with a title bar whose back button finishes the activity. The
 * page address and the title come from the launching Intent. WebViewClientEx watches each page
 * start: two payment-result addresses from Constants open MainActivity with a "tradeStatus" extra
 * of "9000" or "4000", and any other page shows a loading dialog until onPageFinished dismisses
 * it. Clicked links load in the same WebView, so they also pass through onPageStarted. The back
 * key goes through closeLoading, which shares progressDialog with the client.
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

/**
 * 内嵌页面显示
 */
public class WebActivity extends BaseActivity {

	private String TAG = "WebActivity";
	private Button titleLeft, content_button, join, treturn, tfilter;
	private TextView tvTitle;
	private ProgressBar progress;
	private WebView webView;
    final Activity activity = this;
    private ProgressDialog progressDialog;
    
    /**
     * Replaced in onCreate by the Intent's "url" extra, which is null when the launching Intent
     * has no such extra.
     */
    private String url = "http://203.0.113.25/phone/test.html";
    private String title = "";

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent intent= getIntent();
		// Both extras are read before any view is set up, because tvTitle and loadUrl below use
		// them.
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		
		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		//'返回'按钮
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
		
		// Pages may run JavaScript, zoom, and open windows from script without a user gesture.
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		
		webView.setWebViewClient(new WebViewClientEx());
		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// Goes only through closeLoading and does not call super. Before any page has started,
		// progressDialog is still null, so the back key does nothing.
		closeLoading();
	}

    // 关闭提示信息
    private void closeLoading() {
        // A showing dialog is dismissed first and the activity stays open. A second press, with
        // the dialog hidden, finishes the activity.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else
                finish();
        }
    }
	    

    public class WebViewClientEx extends WebViewClient {
    	
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	TLog.i(TAG, "====in onReceivedError==");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	TLog.i(TAG, "====in onPageStarted==" + url);
        	
        	// Both result addresses must match exactly after trimming. They start MainActivity
        	// without finishing this activity, show no dialog and skip the super call.
        	if(url.trim().equals(Constants.URL_WEB_PAY_OK)){//交易成功
	    		Intent intent = new Intent(WebActivity.this,MainActivity.class);
	    		intent.putExtra("tradeStatus", "9000");
	    		WebActivity.this.startActivity(intent);
        	}else if (url.trim().equals(Constants.URL_WEB_PAY_NG)){//交易失败
        		Intent intent = new Intent(WebActivity.this,MainActivity.class);
	    		intent.putExtra("tradeStatus", "4000");
	    		WebActivity.this.startActivity(intent);
        	}else{            	
        		// Each ordinary page start closes the earlier dialog, then shows a new one.
        		if (progressDialog != null) progressDialog.dismiss();
        		// The dialog is created non-cancelable and then made cancelable on the next line,
        		// so while it shows, the back key cancels the dialog itself.
        		progressDialog = ProgressDialog.show(WebActivity.this,"",getString(R.string.common_loading_wait),true,false);
        		progressDialog.setCancelable(true);
        		super.onPageStarted(view, url, favicon);
        	}
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	TLog.i(TAG, "====in shouldOverrideUrlLoading==");
        	// Loading the address here and returning true keeps every link inside this WebView, so
        	// its page start reaches the checks in onPageStarted.
        	view.loadUrl(url);
        	return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
        	TLog.i(TAG, "====in onPageFinished==");
			// Dismisses whatever dialog the last ordinary page start created. Result pages never
			// create one.
			if (progressDialog != null) progressDialog.dismiss();
		}

    }
}
