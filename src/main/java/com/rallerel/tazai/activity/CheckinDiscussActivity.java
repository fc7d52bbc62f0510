/*
 * Lists the comments for one discussion, chosen by the "discuss_id" intent extra, which is 0 when
 * absent. onCreate reads the id and binds the views, installs an adapter at once with whatever
 * lists and listsTag hold, then requests the comments. A success response with err_code 0 stores
 * the comment list in lists and rebuilds the adapter. mockData fills both lists locally: it sorts
 * the comments and collects the first comment of each time group into listsTag.
 */
package com.rallerel.tazai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.CheckinDiscussChildAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.CheckinDiscussItem;
import com.rallerel.tazai.vo.RCheckinDiscuss;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 节目点点评列表页面
 * 
 */
public class CheckinDiscussActivity extends BaseActivity {
	private static final String TAG = "CheckinDiscussActivity";
	private ListView lvCheckinDiscuss;
	private Button btnBack;
	private TextView tvTitle;

	private CheckinDiscussChildAdapter childAdapter;
	private int discuss_id;
	/**
	 * Both lists are handed to the adapter; lists holds the comments and listsTag the entries
	 * picked out by the grouping in mockData.
	 */
	ArrayList<CheckinDiscussItem> lists;
	ArrayList<CheckinDiscussItem> listsTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_discuss);
		init();
		updateUI();
		getData();
	}

	private void init() {
		discuss_id = getIntent().getIntExtra("discuss_id", 0);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvCheckinDiscuss = (ListView) findViewById(R.id.lvCheckinDiscuss);
	}

	private void getData() {
		String url = "http://api.service.example/v2_comment/getcomment?discuss_id="
				+ discuss_id + UserUtil.getComParm(CheckinDiscussActivity.this);
		TLog.d(TAG, "-----------------------url地址:" + url);

		MgqDataHandler ahrHandler = new MgqDataHandler(
				CheckinDiscussActivity.this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RCheckinDiscuss res = JSON.parseObject(response, RCheckinDiscuss.class);
				// A non-zero err_code leaves the current list and adapter untouched.
				if (res.getErr_code() == 0) {
					lists = res.getData().getComment_list();
					updateUI(lists);
				}
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * Rebuilds the adapter from the lists and listsTag fields, so callers must assign lists first,
	 * as getData does.
	 */
	private void updateUI(ArrayList<CheckinDiscussItem> data) {
		childAdapter = new CheckinDiscussChildAdapter(CheckinDiscussActivity.this, lists,listsTag);
		lvCheckinDiscuss.setAdapter(childAdapter);
	}

	/**
	 * Runs in onCreate before any response arrives, so the adapter first receives the fields as
	 * they stand at that moment.
	 */
	private void updateUI() {
		childAdapter = new CheckinDiscussChildAdapter(CheckinDiscussActivity.this, lists,listsTag);
		lvCheckinDiscuss.setAdapter(childAdapter);
	}

	/**
	 * 模拟点评列表
	 */
	private void mockData() {
		lists = new ArrayList<CheckinDiscussItem>();
		listsTag = new ArrayList<CheckinDiscussItem>();
		CheckinDiscussItem item = new CheckinDiscussItem ();
		item.setContent("1的设计费卡拉胶看见觉得是卡机卡分离撒旦教刻录机了可的萨克雷飞 ");
		item.setCreate_time(1364467576);

		CheckinDiscussItem item1 = new CheckinDiscussItem ();
		item1.setContent("2深大嘎斯的仿盛大复试的的时间发发看时间点卡了放假啊是高i偶记觉得是刻录机io假死偶家gia是就如何个进口商的烦恼克里斯大家");
		item1.setCreate_time(1363573987);

		CheckinDiscussItem item2 = new CheckinDiscussItem ();
		item2.setContent("3的撒公司 个地方观后感");
		item2.setCreate_time(1363576249);

		CheckinDiscussItem item3 = new CheckinDiscussItem ();
		item3.setContent("4是发的");
		item3.setCreate_time(1363575054);

		CheckinDiscussItem item4 = new CheckinDiscussItem ();
		item4.setContent("5的睡觉啊高i哦奇偶的撒娇风口浪尖的撒哦倒萨ipo ");
		item4.setCreate_time(1303316192);

		CheckinDiscussItem item5 = new CheckinDiscussItem ();
		item5.setContent("6");
		item5.setCreate_time(1303235639);

		CheckinDiscussItem item6 = new CheckinDiscussItem ();
		item6.setContent("7的撒个金利科技克里斯大家个垃圾哦额外加几个可拉伸几个可拉伸的境况垃圾股克里斯丁 少打个速度");
		item6.setCreate_time(1303230630);

		CheckinDiscussItem item7 = new CheckinDiscussItem ();
		item7.setContent("8撒的健康管理教室里看大家赶快来吉萨订购i金额文件夹给搜集诶哦我就i饥饿感我io见高i见gis傲剑诶哦");
		item7.setCreate_time(1253230627);

		CheckinDiscussItem item8 = new CheckinDiscussItem ();
		item8.setContent("9sdagdsajklfjk l电饭锅的健身卡了飞");
		item8.setCreate_time(1253228869);

		CheckinDiscussItem item9 = new CheckinDiscussItem ();
		item9.setContent("10");
		item9.setCreate_time(1251118858);

		lists.add(item);
		lists.add(item1);
		lists.add(item9);
		lists.add(item3);
		lists.add(item7);
		lists.add(item5);
		lists.add(item6);
		lists.add(item4);
		lists.add(item8);
		lists.add(item2);

		// 按发布时间排序
		Collections.sort(lists);
		// Index 0 always opens the first group; the list cannot be empty here because ten items
		// were just added.
		listsTag.add(lists.get(0));
		// Each pass compares item i+1 with item i by their Utils.toTime2 strings and adds i+1
		// whenever the strings differ, so listsTag ends up holding the first item of each run of
		// equal strings. The bounds check skips the last index, which has no neighbour. Example:
		// strings A, A, B give listsTag = item 0 and item 2.
		for (int i = 0; i <= lists.size() - 1; i++) {
			if ((i + 1 <= lists.size() - 1)
					&& !(Utils.toTime2(lists.get(i + 1).getCreate_time())
							.equals(Utils.toTime2(lists.get(i).getCreate_time())))) {
				listsTag.add(lists.get(i+1));
			}
		}
	}

}
