/*
 * Shows one discussion thread: its title, text, time and join count, plus a paged list of comments
 * fetched from the comment service and appended as the user scrolls. getData drives all loading: a
 * first-page load rebuilds the list through updateUI, and a next-page load appends to the shared
 * data list behind mAdapter. The send button posts a comment and then reloads the first page, so a
 * new comment shows up through the same path. Sharing builds per-platform text with
 * genDiscussShareString, and a Handler routes Weibo failure callbacks to a toast.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.LV4DiscussPage;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.TimeUtil;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.WeiboUtil;
import com.rallerel.tazai.vo.Discuss;
import com.rallerel.tazai.vo.DiscussAdd;
import com.rallerel.tazai.vo.DiscussInfo;
import com.rallerel.tazai.vo.DiscussItem;
import com.rallerel.tazai.vo.ShareParam;
import com.rallerel.tazai.vo.User;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 讨论页面
 */
public class DiscussPage extends BaseActivity {
	public static final String TAG="DiscussPage";
	/**
	 * One-based page number of the last comment page requested; getData moves it before building
	 * each request.
	 */
	private int mPageIndex=1;
	private final int  PAGE_LIMIT=10;
	private ListView mList;
	private Button mBtnBack;
	private Button mBtnShare;
	private LV4DiscussPage mAdapter;
	private ArrayList<DiscussItem> data;
	private int mId=-1;
	private User mUser;
	private EditText mInput;
	private TextView mBtnSend;
	private LinearLayout mLayoutBottom;
	private TextView mTxtTitle;
	private TextView mTxtContent;
	private TextView mTxtCount;
	private TextView mTxtTime;
	//=================share===========================
	private PopupWindow mPopupShare;
	
	private TextView mShareByWeixin;
	private TextView mShareBySina;
	private TextView mShareCancel;
	/**
	 * Tracks whether the share popup is showing so that onBackPressed can close the popup instead
	 * of the page.
	 */
	private int mPageStatus=STATUS_NO_POP;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_page);
		// The default 0 and the sentinel -1 both mean no discussion id was passed in.
		mId=this.getIntent().getIntExtra("discuss_id", 0);
		if(mId==-1||mId==0){
			showNetErrorToast();
			finish();
		}
		bindControls();
		getData(GET_FIRST);
	}
	/**
	 * 绑定控件
	 */
	public void bindControls(){
		mList=(ListView)this.findViewById(R.id.lv_discusspage);
		TextView title=(TextView) this.findViewById(R.id.txt_title_subpage);
		mBtnBack=(Button)findViewById(R.id.btn_left_subpage);
		mBtnShare=(Button)findViewById(R.id.btn_right_subpage);
		mLayoutBottom=(LinearLayout)this.findViewById(R.id.layout_bottom_discusspage);
		mInput=(EditText)this.findViewById(R.id.input_discusspage);
		mTxtTitle=(TextView) this.findViewById(R.id.txt_title_discusspage);
		mTxtContent=(TextView) this.findViewById(R.id.txt_content_discusspage);
		mTxtCount=(TextView) this.findViewById(R.id.txt_count_discusspage);
		mTxtTime=(TextView) this.findViewById(R.id.txt_time_discusspage);
		mBtnSend=(TextView) this.findViewById(R.id.btn_send_discusspage);
		title.setText(this.getString(R.string.title_discusspage));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem = 0;
			//停止时 加载数据
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem is the index of the last visible row, so loading starts when the list
				// comes to rest within the last two rows; with 10 rows and rows 0..8 visible,
				// lastItem is 8, which is at least 10-2, so the next page is requested.
				if (lastItem >=( mAdapter.getCount()-2) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {	
					getData(GET_NEXT);
				} 	
			}
			/** firstVisibleItem：目前最上方畫面的item index
			*  visibleItemCount：目前畫面顯示item 數目
			*   totalItemCount：目前listView進行顯示的item數
			*/
			@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Index of the bottom visible row, for example 3 + 6 - 1 = 8 when rows 3 to 8
					// are on screen.
					lastItem = firstVisibleItem + visibleItemCount-1;
				}
			});
		MyClickListener listener=new MyClickListener();
		mBtnBack.setOnClickListener(listener);
		mBtnShare.setOnClickListener(listener);
		mBtnSend.setOnClickListener(listener);
		mBtnSend.setClickable(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	public static final int GET_FIRST=0x58;
	public static final int GET_NEXT=0x4d;
	/**
	 * GET_FIRST resets to page 1, GET_NEXT advances one page, and any other value steps back one
	 * page. The request sends the discussion id, the page and the page size of 10, followed by the
	 * common user parameters.
	 */
	public void getData(int getOperation){
		if(getOperation==GET_FIRST){
			mPageIndex=1;
		}else if(getOperation==GET_NEXT){
			mPageIndex=mPageIndex+1;
		}else{
			mPageIndex=mPageIndex-1;
		}
		StringBuffer url=new StringBuffer();
		url.append("http://qapi.service.example/v2_comment/getcomment");
		url.append("?").append("discuss_id").append("=").append(mId);
		url.append("&page=").append(mPageIndex);
		url.append("&limit=").append(PAGE_LIMIT);
		url.append(UserUtil.getComParm(this));
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Discuss discuss = JSON.parseObject(response, Discuss.class);
				if (discuss.getErr_code()==0) {
					// A first load rebuilds the header and the adapter, while a next-page load
					// only appends rows to the existing data list and refreshes it.
					if(getOperation==GET_FIRST)
					updateUI(discuss);
					else if(getOperation==GET_NEXT){
						ArrayList<DiscussItem> tempNew=discuss.getData().getComment_list();
						if(tempNew!=null&&tempNew.size()>0){
							for(int i=0;i<tempNew.size();i++){
								data.add(tempNew.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}else{
							// An empty next page undoes the increment, so the next scroll to the
							// bottom asks for the same page again instead of skipping ahead.
							mPageIndex=mPageIndex-1;
						}
					}
				}
			}
		};
		MgqRestClient.get(url.toString(), null, ahrHandler);
		
	}
	/**
	 * 更新
	 * @param discuss
	 */
	public void updateUI(Discuss discuss){
		DiscussInfo info=discuss.getData().getInfo();
		this.mTxtTitle.setText(info.getTitle());
		this.mTxtContent.setText(info.getInfo());
		TLog.d(TAG,"-----------------------info.getCreate_time()="+info.getRecommend_time());
		String texttime="";
		try {
			// recommend_time is in seconds and is scaled to milliseconds; if formatting throws,
			// the time field is left blank.
			texttime=TimeUtil.getStrTime(info.getRecommend_time()*1000L);
		} catch (Exception e) {}
		this.mTxtTime.setText(texttime);
		this.mTxtCount.setText(""+info.getJoin_number());
		
		if(discuss.getData().getComment_list()==null||discuss.getData().getComment_list().size()==0){
			data= new ArrayList<DiscussItem>();
			mAdapter=new LV4DiscussPage(this, data);
			mList.setVisibility(View.VISIBLE);
			mList.setAdapter(mAdapter);
		}else{
			data=discuss.getData().getComment_list();
			mAdapter=new LV4DiscussPage(this, data);
			mList.setVisibility(View.VISIBLE);
			mList.setAdapter(mAdapter);
		}
	}
	
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_send_discusspage://发送
				// A send needs non-empty input; blank input only shows a toast.
				if (mInput.getText() != null
						&& !"".equalsIgnoreCase(mInput.getText().toString())) {
					mUser = UserUtil.getUser(DiscussPage.this);
					
					// A user who is not logged in is sent to the login screen and nothing is
					// posted.
					if (mUser == null) {
						Intent intent=new Intent();
						intent.setClass(DiscussPage.this, LoginActivity.class);
						intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
						startActivity(intent);
						return;
					}
					// The button stays disabled until the server answers, which blocks duplicate
					// posts of the same text; both onSuccess and onFailure turn it back on.
					mBtnSend.setClickable(false);
					StringBuffer url = new StringBuffer();
					url.append("http://qapi.service.example/v2_comment/add");
					url.append("?").append("discuss_id").append("=")
							.append(mId);
					url.append("&").append("content").append("=")
							.append(android.net.Uri.encode(mInput.getText().toString()));
					url.append(UserUtil.getComParm(DiscussPage.this));
					MgqDataHandler ahrHandler = new MgqDataHandler(DiscussPage.this,
							true, false) {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							DiscussAdd res = JSON.parseObject(response, DiscussAdd.class);
							TLog.d("MgqDataHandler",res.toString());
							if (res.getErr_code()==0) {
								// On success the server returns the user's new point total, which
								// is saved to the stored user before the first page is reloaded to
								// show the new comment.
								mUser.setIntegral(res
										.getData().getUser_integral());
								UserUtil.saveMyUser(DiscussPage.this, mUser);
								myToast(DiscussPage.this,getString(R.string.operate_success),
										TIP_TYPE_SMILE);
								getData(GET_FIRST);
							}else{
								myToast(DiscussPage.this, res.getErr_msg(), TIP_TYPE_SURPRISED);
							}
							mBtnSend.setClickable(true);
							mInput.setText("");
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							mBtnSend.setClickable(true);
						}

					};
					MgqRestClient.get(url.toString(), null, ahrHandler);
				} else {
					myToast(DiscussPage.this,getString(R.string.no_input), TIP_TYPE_SURPRISED);
				}
				break;
			case R.id.btn_left_subpage:
				finish();
				break;
			case R.id.btn_right_subpage:
				ShareParam param=new ShareParam();
				// The share texts use an empty title here; shareByWeixin instead passes the
				// discussion title it reads from the screen.
				param.setQqDesc(genDiscussShareString(SHARE_BY_TENCENT_TYPE, ""));
				param.setWxDesc(genDiscussShareString(SHARE_BY_WEIXIN_TYPE, ""));
				param.setSinaDesc(genDiscussShareString(SHARE_BY_SINA_TYPE, ""));
				param.setSinaListener(listener);
				param.setContext(DiscussPage.this);
				popShareWindow2(v, param);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open share popup; only a second press leaves the page.
		if(mPopupShare!=null&&mPageStatus==STATUS_HAS_POP){
			mPageStatus=STATUS_NO_POP;
			mPopupShare.dismiss();
		}
		else 
		 finish();
	}
	
	/**
	 * Requires a logged-in user and a registered WeChat API before it sends the discussion id and
	 * the share text; otherwise it opens the login screen or only logs.
	 */
	public void shareByWeixin() {
		User user = UserUtil.getUser(DiscussPage.this);
		if (user == null) {
			Intent intent=new Intent();
			intent.setClass(DiscussPage.this, LoginActivity.class);
			intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
			startActivity(intent);
			return;
		}
		TLog.d(TAG, "shareByWeixin and " + user.toString());
		if (this.isWXRegister()) {
			TLog.d(TAG, "shareByWeixin and isWXRegister ==true");
			WeiboUtil.sendShareWX(this, getWxAPI(), user.getUser_id(), mId,4,getString(R.string.share_weixin_share_discuss_title), 
					genDiscussShareString(SHARE_BY_WEIXIN_TYPE, mTxtTitle.getText().toString()));
		} else
			TLog.d(TAG, "shareByWeixin and isWXRegister ==false");
	}
		/**
		 * Created during activity construction, so it handles messages on the main thread, where
		 * the failure toast must be shown.
		 */
		Handler handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {			
				super.handleMessage(msg);
				myToast(DiscussPage.this,"分享失败",TIP_TYPE_CRY);
			}
		};
	
		
	/**
	 * Weibo share callbacks; both kinds of error go through the handler to show a failure toast.
	 */
	RequestListener listener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {
			TLog.e(TAG, "IOException=" + e.getMessage(), e);
			handler.sendEmptyMessage(0);
		}
		@Override
		public void onError(WeiboException e) {
			TLog.e(TAG, "WeiboException" + e.getMessage(), e);
			handler.sendEmptyMessage(0);
		}
		@Override
		public void onComplete(String response) {
			Toast.makeText(DiscussPage.this, "分享成功", 1000).show();
			TLog.d(TAG, "分享至微博成功。。。。");
		}
	};
	@Override
	public String genDiscussShareString(int shareType, String title) {
		StringBuffer buf = new StringBuffer();
		buf.append(this.getString(R.string.share_discuss_msg));
		buf.append(title);
		switch (shareType) {
		case SHARE_BY_WEIXIN_TYPE:
			buf.append(this.getString(R.string.share_discuss_title_msg));
			break;
		case SHARE_BY_SINA_TYPE:
			buf.append("( ");
			buf.append("@");
			buf.append(this.getString(R.string.share_sina_msg));
			buf.append("  ");
			buf.append(this.getString(R.string.share_net_msg));
			buf.append(" )");
			buf.append(this.getString(R.string.share_discuss_title_msg));
			break;
		case SHARE_BY_TENCENT_TYPE:
			buf.append("( ");
			buf.append("@");
			buf.append(this.getString(R.string.share_qq_msg));
			buf.append("  ");
			buf.append(this.getString(R.string.share_net_msg));
			buf.append(" )");
			buf.append(this.getString(R.string.share_discuss_title_msg));
			break;
		default:
			break;
		}
		return buf.toString();
	}
	/**
	 * Callback that keeps the parsed add-comment response; getRes returns null until execute has
	 * run.
	 */
	class AddCall implements HttpConnectionCallback{
		private DiscussAdd res;
		@Override
		public void execute(String response) {
			TLog.d(TAG, "response="+response);
			res= JSON.parseObject(response, DiscussAdd.class);
		}
		public DiscussAdd getRes() {
			return res;
		}
		public void setRes(DiscussAdd res) {
			this.res = res;
		}
		
	}
}
