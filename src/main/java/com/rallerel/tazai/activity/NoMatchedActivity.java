/*
 * Shows a server-supplied notice with two buttons, one that closes the screen and one that opens a
 * download link. onCreate binds the views and requests the notice. When err_code is 0, updateUI
 * stores the notice in tips and fills the screen; otherwise the activity finishes. The install
 * button reads tips, so it relies on updateUI having run first.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.ShowPicListener;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.TipsData;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoMatchedActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "NoMatchedActivity";
	private TipsData.Tips tips;
	
	private Button nextsay_btn;
	private Button upgrade_btn;
	
	//提示标题
	private TextView tips_title_tv;
	//提示
	private TextView tips_tv;
	//主标题
	private TextView title_tv;
	private RelativeLayout parent_layout;
	/**提示布局的背景图片*/
	private ImageView ivTemp;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomatchedid_layout);
		findViews();
		
		loadData();
	}
	
	private void loadData(){
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://api.mediaservice.example");
		urlBuilder.append("/v2_version/nsupport");
		urlBuilder.append(UserUtil.getWHComParm(this));
        MgqDataHandler ahrHandler = new MgqDataHandler(NoMatchedActivity.this,true,false){
        	@Override
           public void onSuccess(String response) {
        		super.onSuccess(response);
        		TipsData tipsData = JSON.parseObject(response,TipsData.class);
        		// A non-zero err_code means there is no notice to show, so the screen closes
        		// instead of staying blank.
        		if (tipsData.getErr_code() == 0) {
					updateUI(tipsData.data);
				} else {
					finish();
				}
           }
        };
        MgqRestClient.get(urlBuilder.toString(), null, ahrHandler);
	}

	@Override
	protected void findViews() {
		parent_layout = (RelativeLayout) findViewById(R.id.nomathedTipsId_layout);
		ivTemp = (ImageView) findViewById(R.id.ivTemp);
		
		title_tv  = (TextView) findViewById(R.id.title_tv);
		tips_tv  = (TextView) findViewById(R.id.tips_tv);
		tips_title_tv  = (TextView) findViewById(R.id.tips_title_tv);
		nextsay_btn = (Button) findViewById(R.id.nextsay_btn);
		upgrade_btn = (Button) findViewById(R.id.install_btn);
		
		nextsay_btn.setOnClickListener(this);
		upgrade_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextsay_btn:
			finish();
			break;
		case R.id.install_btn:
			String download_url = tips.upurl;
			// indexOf gives -1 when .apk is absent and 0 only when the URL starts with it, so the
			// link opens only when .apk appears after the first character: "a.apk" gives 1 and
			// opens, while "page.html" gives -1 and does nothing.
			if (download_url.indexOf(".apk") > 0) {
				Uri uri = Uri.parse(download_url);
				// ACTION_VIEW lets the system pick an app that handles this URL.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}
	
	private void updateUI(TipsData.Tips data){
		this.tips = data;
		// ShowPicListener receives parent_layout as its target view and is passed to displayImage
		// as the listener for the background load.
		ShowPicListener listener = new ShowPicListener();
		listener.setShowView(parent_layout);
		//显示背景图片
		imageLoader.displayImage(data.backurl, ivTemp, listener);
		
		title_tv.setText(tips.title);
		tips_title_tv.setText(tips.stitle);
		tips_tv.setText(tips.desc);
		// Both buttons become visible only after the notice arrives, with labels taken from
		// button_0 and button_1.
		nextsay_btn.setVisibility(View.VISIBLE);
		nextsay_btn.setText(tips.button_0);
        upgrade_btn.setVisibility(View.VISIBLE);
        upgrade_btn.setText(tips.button_1);
	}

}
