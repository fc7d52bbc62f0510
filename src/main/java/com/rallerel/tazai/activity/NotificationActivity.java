/*
 * Lists the signed-in user's notifications, fetched page by page from the notice endpoint.
 * onCreate reads the user and, only when one exists, sets up the header and the list, attaches a
 * scroll listener and calls init to request page 1. init and the scroll listener build the same
 * request from the shared page counter and parse the reply into Notification. The first page
 * creates the adapter, later pages append to its data, and page advances only after a usable
 * reply.
 */
package com.rallerel.tazai.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.NotificationAdapter;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Notification;
import com.rallerel.tazai.vo.User;

/**
 * 通知列表
 */
public class NotificationActivity extends BaseActivity{

	private NotificationAdapter adapter;
	private ListView lvNotification;
	
	private User user;
	
	
	public static final String TAG = "Notification";
	//用来记录加载的页码
	private int page = 1;

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notification);
		user = UserUtil.getUser(this);
		// With no stored user nothing is bound or loaded, since every request needs the user's
		// ids.
		if(user != null){
			//找到header上的view
			TextView tv_title = (TextView) this.findViewById(R.id.tvTitle);
			tv_title.setText("通知");
			
			Button btnLeft = (Button) this.findViewById(R.id.titleLeft);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			Button btnRight = (Button) this.findViewById(R.id.content_button);
			btnRight.setVisibility(View.INVISIBLE);
			
			lvNotification = (ListView) findViewById(R.id.notification_list);
			//下滑线高度设置
			lvNotification.setDividerHeight(0);
			//增加页面滑动监听事件
			lvNotification.setOnScrollListener(new AbsListView.OnScrollListener() {

				// Position of the last visible row, refreshed by onScroll and read when scrolling
				// stops.
				private int lastItem = 0;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads the next page when scrolling settles with the last visible row at or
					// past the second-to-last item: with 20 items, lastItem 18 or 19 triggers a
					// request and 17 does not.
					if(lastItem >= adapter.getCount()-2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
						//开始装配请求地址
						StringBuilder urlBuilder = new StringBuilder();
						urlBuilder.append("http://api.mediaservice.example");
						//分页获取加载的api
						urlBuilder.append("/v2_notice/getList");
						urlBuilder.append("?");
						urlBuilder.append("_id=");
						urlBuilder.append(user.getMongodb_id());
						urlBuilder.append("&user_id=");
						urlBuilder.append(user.getUser_id());
						urlBuilder.append("&page=");
						// page is the next page to fetch; it is shared with init and advanced only
						// in the success branches below.
						urlBuilder.append(page);
						urlBuilder.append(UserUtil.getComParm(NotificationActivity.this));
						TLog.i(TAG, "=====notice url:"+urlBuilder.toString());
						MgqDataHandler rnHandler = new MgqDataHandler(NotificationActivity.this,true,false){
							@Override							
							public void onSuccess(String response) {
								super.onSuccess(response);
								Notification r = JSON.parseObject(response, Notification.class);
                                // page 1 means no adapter exists yet, so this reply creates it; a
                                // null parse shows a toast and leaves page at 1.
                                if(page==1){
                                	//判断r
                                	if(r==null){
                                		myToast(NotificationActivity.this, "未获取到数据", TIP_TYPE_SMILE);
                                	}else{
                                		adapter = new NotificationAdapter(NotificationActivity.this,r.getData());
        								lvNotification.setAdapter(adapter);
        								page++;
                                	}
    							}else{
    								//第一页之后的都在这里
    								if(r!=null&&r.getData()!=null){
	    								adapter.getData().addAll(r.getData());
	                                    adapter.notifyDataSetChanged();
	                                    page++;
    								}
    							}
                              
							}
						};
						MgqRestClient.get(urlBuilder.toString(), null, rnHandler);
					}
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Index of the last visible row: first visible 10 with 8 rows visible gives
					// 17.
					this.lastItem = ((firstVisibleItem+visibleItemCount)-1);				
				}
			});
			init();
		}
	}
	
	   /**
	    * Callback that parses the raw data string into a Notification and keeps it for
	    * getNotification, which returns null until execute has run.
	    */
	   class GetNotificationCall implements HttpConnectionCallback {
		private Notification notification = null;

		@Override
		public void execute(String data) {
			Log.d("notification", "json:" + data);
			notification = JSON.parseObject(data, Notification.class);
		}

		public Notification getNotification() {
			return notification;
		}
	}
	
	/**
	 * finish is called after the default back handling, so the activity is closed either way.
	 */
	@Override
	   public void onBackPressed() {
	       super.onBackPressed();
	       finish();
	}
	
	
	
	/**
	 * Requests the first page with the same URL layout as the scroll listener; page is still 1
	 * here, so the reply goes through the branch that creates the adapter.
	 */
	private void init(){
		//开始装配请求地址
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://api.mediaservice.example");
		//分页获取加载的api
		urlBuilder.append("/v2_notice/getList");
		urlBuilder.append("?");
		urlBuilder.append("_id=");
		urlBuilder.append(user.getMongodb_id());
		urlBuilder.append("&user_id=");
		urlBuilder.append(user.getUser_id());
		urlBuilder.append("&page=");
		urlBuilder.append(page);
		urlBuilder.append(UserUtil.getComParm(this));
		TLog.i(TAG, "=====notice url:"+urlBuilder.toString());
		MgqDataHandler rnHandler = new MgqDataHandler(NotificationActivity.this,true,false){
			@Override							
			public void onSuccess(String response) {
				super.onSuccess(response);
				Notification r = JSON.parseObject(response, Notification.class);
                if(page==1){
                	//判断r
                	if(r==null){
                		myToast(NotificationActivity.this, "未获取到数据", TIP_TYPE_SMILE);
                	}else{
                		// The adapter is built from the first page's list, and later pages add to
                		// adapter.getData(), so the adapter must exist before any append.
                		adapter = new NotificationAdapter(NotificationActivity.this,r.getData());
						lvNotification.setAdapter(adapter);
						page++;
                	}
				}else{
					//第一页之后的都在这里
					if(r!=null&&r.getData()!=null){
						adapter.getData().addAll(r.getData());
	                    adapter.notifyDataSetChanged();
	                    page++;
					}
				}
			}
		};
		MgqRestClient.get(urlBuilder.toString(), null, rnHandler);
	}

}
