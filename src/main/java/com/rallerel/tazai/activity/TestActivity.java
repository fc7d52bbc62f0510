/*
 * Test screen whose only active control, the pay button, builds a ShareParam with fixed sample qq,
 * wx and sina text and passes it to the inherited popShareWindow2 along with the clicked view. The
 * listener field is attached to that ShareParam, so the Weibo request result comes back here as a
 * log line and a toast.
 */
package com.rallerel.tazai.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.ShareParam;
import com.rallerel.tazai.vo.User;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class TestActivity extends BaseActivity {
	
	private static final String TAG = "TestActivity";

	private User user;	
    private LinearLayout llHome;
    private Button btnPay;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        
        // init runs after setContentView because findViewById only finds views in the inflated
        // activity_test layout.
        init();
        getData();
    }
    
    private void init() {    
        user = UserUtil.getUser(this);  
        llHome = (LinearLayout) findViewById(R.id.llHome);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) {
		    	next();
		    	// A new ShareParam is built on every click, so each share starts from the same
		    	// fixed values.
		    	ShareParam sp = new ShareParam();
		    	sp.setmId(5);
		    	sp.setTypeid(4);
		    	sp.setQqDesc("qqDesc");
		    	sp.setQqTitle("qqTitle");
		    	sp.setWxDesc("wxDesc");
		    	sp.setWxTitle("wxTitle");
		    	sp.setSinaDesc("sinaDesc===aaa");
		    	sp.setSinaTitle("sinaTitle===bbb");
		    	// listener is a field initializer, so it already exists by the time this click
		    	// handler can run.
		    	sp.setSinaListener(listener);
		    	sp.setContext(TestActivity.this);
		    	popShareWindow2(v, sp);
			}
		});
    }
    
    private void getData(){

    	
    }

    private void updateUI(){
  		
  		
  	}

    private void next(){

   	}


    /**
     * Back closes the screen and consumes the event; every other key returns false without calling
     * super, so the base class key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Each callback shows a different toast text, so an IO failure, a Weibo error and a success
     * can be told apart on screen.
     */
    RequestListener listener=new RequestListener() {
		
		@Override
		public void onIOException(IOException e) {
			e.printStackTrace();
			TLog.i(TAG, "=========in share weibo  ==新浪微博分享失败==");
			Toast.makeText(TestActivity.this, "====222", 2000).show();
		}
		
		@Override
		public void onError(WeiboException e) {
			e.printStackTrace();
			TLog.i(TAG, "=========in share weibo  ==新浪微博分享失败==");
			Toast.makeText(TestActivity.this, "====3333", 2000).show();
		}
		
		@Override
		public void onComplete(String response) {
			TLog.i(TAG, "=========in share weibo  ==新浪微博分享成功==");
			Toast.makeText(TestActivity.this, "====OOOKK", 2000).show();
		}
	};
}
