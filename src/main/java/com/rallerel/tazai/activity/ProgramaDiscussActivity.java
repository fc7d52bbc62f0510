/*
 * Shows the comments of one discussion topic, grouped under day headings, and lets the user post a
 * new comment. onCreate reads discuss_id from the Intent and calls getData for page 1. Each reply
 * goes to updateUI, which adds it to discussItems and rebuilds llContent from every stored item.
 * Scrolling to the bottom asks for the next page only while the last page held at least 10 items.
 * After a comment is sent and the server returns err_code 0, pageloaded is reset and the list
 * reloads from page 1.
 */
package com.rallerel.tazai.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.ProgramDiscussAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.CheckinDiscussItem;
import com.rallerel.tazai.vo.RCheckinDiscuss;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.widget.CustomListView;
import com.rallerel.tazai.widget.CustomScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ProgramaDiscussActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ProgramaDiscussActivity";
	private TextView tvTitle;
	private Button btn_left;
	private Button btn_right;
	private Button btnCheckinDiscussSend;
	private EditText etCheckinDiscussContent;
	private LinearLayout llContent;
	/**
	 * discussItems holds every comment loaded so far across pages. nextPageItems holds only the
	 * latest page, and onBottom uses its size to decide whether to request another page.
	 */
	private List<CheckinDiscussItem> discussItems, nextPageItems;
	/**
	 * The set is emptied on each rebuild and refilled. As a LinkedHashSet it keeps day strings in
	 * the order their first comment appears in discussItems, and that is the order of the sections
	 * on screen.
	 */
	private HashSet<String> timeSet = null;
	private ProgramDiscussAdapter discussAdapter;
	private LayoutInflater inflater;
	// 吐槽主题的 id，由启动方通过 Intent 传入
	private int discuss_id;
	private CustomScrollView svDiscussContent;
	/**
	 * Number of the last page requested. getData increments it before building the URL, so a value
	 * of 0 means the next request asks for page 1.
	 */
	private int pageloaded = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		discussItems = new ArrayList<CheckinDiscussItem>();
		nextPageItems = new ArrayList<CheckinDiscussItem>();
		discuss_id = getIntent().getIntExtra("discuss_id", 0);
		setContentView(R.layout.acticity_programdiscuss);
		findViews();
		getData(true, true);
	}

	/**
	 * Requests one page of 10 comments and passes the parsed reply to updateUI. isLoadFirstPage
	 * tells updateUI whether earlier items are replaced or kept.
	 */
	private void getData(final boolean isShowDialog, final boolean isLoadFirstPage) {
		// The counter is raised before the request, so the first call after onCreate or after a
		// reset to 0 sends page=1.
		pageloaded++;
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.service.example/v2_comment/getcomment?discuss_id=").append(discuss_id).append("&limit=10")
				.append("&page=" + pageloaded).append(UserUtil.getComParm(this));

		TLog.d(TAG, "--吐槽请求URl地址:" + sb.toString());

		MgqDataHandler ahrHandler = new MgqDataHandler(ProgramaDiscussActivity.this, true,
				false) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				RCheckinDiscuss rCheckinDiscuss = JSON.parseObject(content, RCheckinDiscuss.class);
				updateUI(rCheckinDiscuss, isLoadFirstPage);
			}
		};
		MgqRestClient.get(sb.toString(), null, ahrHandler);
	}

	/**
	 * Rebuilds the whole comment area from all stored items instead of adding only the new page. A
	 * day whose comments span two pages therefore ends up in a single section.
	 */
	private void updateUI(RCheckinDiscuss rCheckinDiscuss, boolean isLoadFirstPage) {
		TLog.d(TAG, "吐槽主题:" + rCheckinDiscuss.getData().info.title);
		tvTitle.setText(rCheckinDiscuss.getData().info.title);
		if (rCheckinDiscuss.getData().getComment_list() != null) {
			// Old sections are removed only when something was shown before. A first-page load
			// also clears the old items, so the new page replaces them instead of being added to
			// them.
			if (discussItems.size() > 0) {
				llContent.removeAllViews();
				// 是刷新
				if (isLoadFirstPage) {
					discussItems.clear();
				}
			}
			if (!nextPageItems.isEmpty()) {
				nextPageItems.clear();
			}
			// The old page list is cleared before the field is replaced. discussItems already
			// holds its elements through addAll, so clearing it does not remove them from
			// discussItems.
			nextPageItems = rCheckinDiscuss.getData().getComment_list();
			discussItems.addAll(nextPageItems);
			if (timeSet == null) {
				timeSet = new LinkedHashSet<String>();
			}
			timeSet.clear();
			// 收集所有发言的日期
			for (CheckinDiscussItem discussItem : discussItems) {
				// create_time is multiplied by 1000L, which turns seconds into milliseconds in
				// long arithmetic. For example, 1,500,000,000 becomes 1,500,000,000,000.
				String time = Utils.toTime2(discussItem.getCreate_time() * 1000L);
				timeSet.add(time);
			}
			TLog.d(TAG, "timeSet,.." + timeSet.size());
			Iterator<String> it = timeSet.iterator();
			// 若时间相同，则分在一个时间啦，
			while (it.hasNext()) {
				ArrayList<CheckinDiscussItem> items = new ArrayList<CheckinDiscussItem>();
				// 获取当前时间的字符串
				String timeItem = it.next();
				// 取出原数据里的符合日期的字符
				for (CheckinDiscussItem item : discussItems) {
					String time = Utils.toTime2(item.getCreate_time() * 1000L);
					// 如果相同，则放进去
					if (timeItem.equals(time)) {
						items.add(item);
					}
				}
				if (items.size() != 0) {
					View contentView = inflater.inflate(R.layout.programdisscuss_content, null);
					TextView tvDiscussTime = (TextView) contentView.findViewById(R.id.tvDiscussTime);
					// 去掉日期开头的 0
					if (timeItem.substring(0, 1).equals("0")) {
						timeItem = timeItem.substring(1);
					}
					tvDiscussTime.setText(timeItem);
					CustomListView lvDiscussContent = (CustomListView) contentView.findViewById(R.id.lvDisscussList);
					// 加入一整天的发言内容的Adapter
					discussAdapter = new ProgramDiscussAdapter(this, items);
					lvDiscussContent.setAdapter(discussAdapter);
					llContent.addView(contentView);
				}
			}
			// Returning here skips the clear below, so that clear runs only when the reply has no
			// comment list.
			return;
		}
		// With no list in the reply, the last page counts as empty, so onBottom stops requesting
		// more pages.
		nextPageItems.clear();
	}

	@Override
	protected void findViews() {
		super.findViews();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btn_left = (Button) findViewById(R.id.titleLeft);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.content_button);
		btn_right.setVisibility(View.INVISIBLE);
		btnCheckinDiscussSend = (Button) findViewById(R.id.btnCheckinDiscussSend);
		btnCheckinDiscussSend.setOnClickListener(this);
		etCheckinDiscussContent = (EditText) findViewById(R.id.etCheckinDiscussContent);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		svDiscussContent = (CustomScrollView) findViewById(R.id.scDisscuss);
		svDiscussContent.getView();
		svDiscussContent.setOnScrollListener(new CustomScrollView.OnScrollListener() {

			@Override
			public void onBottom() {
				// 上一页满 10 条时才加载下一页
				if (nextPageItems.size() >= 10) {
					// Passing false for isLoadFirstPage makes updateUI add the next page to
					// discussItems instead of replacing it.
					getData(false, false);
				}

			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {

			}

			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCheckinDiscussSend:
				String content = etCheckinDiscussContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("您还没有输入内容！");
					return;
				}
				sendDiscussContent(content);
				break;
			case R.id.titleLeft:
				onBackPressed();
				break;
		}

	}

	/**
	 * Sends the comment text as a GET query parameter, URL-encoded as UTF-8. If encoding throws,
	 * the raw text is sent as it is.
	 */
	private void sendDiscussContent(String inputContent) {
		String encodedContent = inputContent;
		try {
			encodedContent = URLEncoder.encode(inputContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("http://api.service.example/v2_comment/add").append("?discuss_id=" + discuss_id)
				.append("&content=" + encodedContent).append(UserUtil.getComParm(this));

		MgqDataHandler ahrHandler = new MgqDataHandler(ProgramaDiscussActivity.this, true,
				false) {


			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Rresult res = JSON.parseObject(response, Rresult.class);
				// A nonzero err_code only shows the server's message. The input text and the list
				// stay as they are.
				if (res.getErr_code() != 0) {
					showToast(res.getErr_msg());
					return;
				}
				llContent.removeAllViews();
				showToast("操作成功！");
				etCheckinDiscussContent.setText("");
				// Resetting to 0 makes getData request page 1. Passing true then replaces the
				// stored items, so the new comment appears after a full reload.
				pageloaded = 0;
				getData(true, true);
			}

		};
		MgqRestClient.get(stringBuffer.toString(), null, ahrHandler);
	}

}
