/*
 * Shows the lottery list under a header with the user's avatar and points. onCreate calls
 * bindControls, which finds the views and shows the stored user or a default avatar. It then calls
 * getData, whose asynchronous callback fills the ListView that bindControls found; a response with
 * err_code 0 gets a new LV4LotteryPage adapter over its data list. onResume re-reads the stored
 * user so the points total follows changes made on other screens.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.LV4LotteryPage;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Lottery;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LotteryPage extends BaseActivity {

	public static final String TAG = "LotteryPage";

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared avatar options: a small default head for the stub, empty and failed states, caching
	 * in memory and on disc, and rounded corners of radius 10.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_small_default)
			.showImageForEmptyUri(R.drawable.head_small_default).showImageOnFail(R.drawable.head_small_default).cacheInMemory().cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(10)).build();

	private ArrayList<Lottery.Data> data;

	private ListView mList;

	private LV4LotteryPage mAdapter;

	private ListView lvRecNow;
	private ListView lvRecSoon;

	private ImageView ivLogo;
	// 我的信息
	private ImageView ivMyHead;
	private TextView tvMgdNum;
	private TextView tvMgd;
	// 消息提示图标
	private TextView tvNotificationCount;

	private User user;
	private String userParm = "";

	// back
	private Button titleLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_page);
		bindControls();
		getData();

	}

	@Override
	protected void onResume() {

		// Refreshes only the points, and only for a signed-in user. The avatar is not reloaded
		// here.
		user = UserUtil.getUser(this);
		if (user != null) {
			tvMgdNum.setText(user.getIntegral() + "");
			tvMgdNum.setVisibility(View.VISIBLE);
			tvMgd.setVisibility(View.VISIBLE);
		}

		super.onResume();

	}

	public void bindControls() {
		mList = (ListView) findViewById(R.id.lv_lotterypage);
		mList.setVisibility(View.VISIBLE);
		// Item taps are accepted but do nothing.
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LotteryPage.this.finish();
			}
		});

		user = UserUtil.getUser(this);

		tvMgdNum = (TextView) findViewById(R.id.tvMgdNum);
		tvMgd = (TextView) findViewById(R.id.tvMgd);

		ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
		ivMyHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the user field, which onResume refreshes. A signed-in user goes to the
				// account screen and anyone else goes to login.
				if (user != null) {
					Intent intent = new Intent(LotteryPage.this, IndividualActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LotteryPage.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// 显示我的信息，如果已经登陆
		if (user != null) {
			tvMgdNum.setText(user.getIntegral() + "");
			tvMgdNum.setVisibility(View.VISIBLE);
			tvMgd.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getAvatar_key(), ivMyHead, options);
		} else {
			// With no user, the default head is set as the background and the points views are
			// hidden, not removed, so the header layout does not shift.
			ivMyHead.setBackgroundResource(R.drawable.head_small_default);
			tvMgdNum.setVisibility(View.INVISIBLE);
			tvMgd.setVisibility(View.INVISIBLE);
		}

	}

	public void getData() {

		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Lottery lottery = JSON.parseObject(content, Lottery.class);
				// A non-zero err_code leaves the list and adapter as they were. A zero code
				// replaces the adapter with a new one over the returned data.
				if (lottery.getErr_code() == 0) {
					data = lottery.getData();
					mAdapter = new LV4LotteryPage(LotteryPage.this, data);
					mList.setAdapter(mAdapter);
				}
			}
		};

		String url = "http://api.service.example/v2_lottery";
		MgqRestClient.get(url, null, ahrHandler);

	}

}
