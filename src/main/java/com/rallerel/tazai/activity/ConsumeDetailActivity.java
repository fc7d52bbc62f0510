/*
 * Shows the signed-in user's consumption records as a list that loads further pages on scroll.
 * onCreate sets up the title bar, then, only when UserUtil returns a user, requests page 1; that
 * handler creates the adapter and moves the page counter to 2. The scroll listener requests the
 * next page whenever scrolling stops near the end, and its handler appends the results. Both
 * handlers share the page field: each request sends the value read when the request is built, and
 * each accepted response increments it.
 */
package com.rallerel.tazai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.ConsumeDetailAdapter;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.User;

import java.util.List;

public class ConsumeDetailActivity extends Activity {
	public static final String TAG = "ConsumeDetailActivity";
	/**
	 * The next page to request; a value of 1 means nothing has loaded yet, and the handlers use
	 * that to choose between creating the adapter and appending to it.
	 */
	private int page = 1;
	private ListView lv;
	private ConsumeDetailAdapter adapter;
	private User user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_detail);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.consume_detail));
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.INVISIBLE);
		
		user = UserUtil.getUser(this);
		if (user != null) {
			lv = (ListView) findViewById(R.id.lv_consume_detail_list);
			lv.setDividerHeight(0); // 去掉item之间的分隔线
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				// Set on every scroll event to firstVisibleItem + visibleItemCount - 1; for
				// example, first row 10 with 9 rows visible gives 18.
				private int lastItem = 0;

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount - 1;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Fires only when scrolling comes to rest with the last visible row within the
					// last two positions; with 20 rows and lastItem 18, 18 >= 18 requests the next
					// page.
					if (lastItem >= adapter.getCount() - 2
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						String mongodb_id = user.getMongodb_id();
						int user_id = user.getUser_id();
						// The URL uses this snapshot, while the success handler reads the field
						// when the response arrives.
						int page = ConsumeDetailActivity.this.page;
						String comParm = UserUtil.getComParm(ConsumeDetailActivity.this);
						// 发送请求
						MgqDataHandler ahrHandler = new MgqDataHandler(
								ConsumeDetailActivity.this, true, false) {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								ConsumeResult r = JSON.parseObject(response, ConsumeResult.class);
								if(ConsumeDetailActivity.this.page == 1){
									if (r == null) {
										Toast.makeText(
												ConsumeDetailActivity.this,
												ConsumeDetailActivity.this.getString(R.string.error_neterror_checknet),
												Toast.LENGTH_SHORT).show();
									} else {
										adapter = new ConsumeDetailAdapter(ConsumeDetailActivity.this, r.getData());
										lv.setAdapter(adapter);
										ConsumeDetailActivity.this.page++;
									}
								}else{
									// Later pages are appended only when both the result and its
									// data are non-null; otherwise the counter stays put, so the
									// next idle scroll asks for the same page again.
									if (r != null && r.getData() != null) {
										adapter.getData().addAll(r.getData());
										adapter.notifyDataSetChanged();
										ConsumeDetailActivity.this.page++;
									}
								}
							}
						};
						MgqRestClient.get("http://api.service.example/v2_consumption/list"
								+ "?_id=" + mongodb_id 
								+ "&user_id=" + user_id 
								+ "&page=" + page 
								+ comParm, null, ahrHandler);
					}
				}
			});
			
			//用于数据加载
			String mongodb_id = user.getMongodb_id();
			int user_id = user.getUser_id();
			int page = ConsumeDetailActivity.this.page;
			String comParm = UserUtil.getComParm(ConsumeDetailActivity.this);
			
			MgqDataHandler ahrHandler = new MgqDataHandler(ConsumeDetailActivity.this,true,false) {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					ConsumeResult r = JSON.parseObject(response,ConsumeResult.class);
					// A null parse result on the first page shows the network error toast and
					// leaves the page at 1.
					if(ConsumeDetailActivity.this.page == 1){
						if (r == null) {
							Toast.makeText(ConsumeDetailActivity.this, ConsumeDetailActivity.this.getString(R.string.error_neterror_checknet),
									Toast.LENGTH_SHORT).show();
						} else {
							List<Data> data = r.getData();
							adapter = new ConsumeDetailAdapter(ConsumeDetailActivity.this,data);
							lv.setAdapter(adapter);
							ConsumeDetailActivity.this.page++;
						}
					}else{
						if(r != null && r.getData() != null){
							adapter.getData().addAll(r.getData());
							adapter.notifyDataSetChanged();
							ConsumeDetailActivity.this.page++;
						}
					}
				}
			};
			MgqRestClient.get("http://api.service.example/v2_consumption/list"
					+ "?_id=" + mongodb_id 
					+ "&user_id=" + user_id 
					+ "&page=" + page 
					+ comParm, null, ahrHandler);
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	/**
	 * Keeps the parsed result of the JSON string passed to execute, to be read through getResult
	 * afterwards.
	 */
	class ConsumeCall implements HttpConnectionCallback {
		private ConsumeResult result = null;

		@Override
		public void execute(String json) {
			Log.d("kmq", "json:" + json);
			result = JSON.parseObject(json, ConsumeResult.class);
		}

		public ConsumeResult getResult() {
			return result;
		}
	}

	/**
	 * Response shape that fastjson fills through these setters: an error code and the list of
	 * records.
	 */
	public static class ConsumeResult {
		private int err_code;
		private List<Data> data;

		public int getErr_code() {
			return err_code;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public List<Data> getData() {
			return data;
		}

		public void setData(List<Data> data) {
			this.data = data;
		}
	}

	/**
	 * One record: its text, creation time and integral amount, each as received.
	 */
	public static class Data {
		private String content;
		private long create_time;
		private long integral;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getCreate_time() {
			return create_time;
		}

		public void setCreate_time(long create_time) {
			this.create_time = create_time;
		}

		public long getIntegral() {
			return integral;
		}

		public void setIntegral(long integral) {
			this.integral = integral;
		}
	}
}
