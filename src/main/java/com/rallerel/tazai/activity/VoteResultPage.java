/*
 * Loads the results of one vote, identified by the obj_id intent extra, and lists its options in a
 * ListView through LV4VoteResultPage. A footer shows the vote count, and a button opens
 * LuckShakeActivity with the drawn_id from the same response. mDrawnId keeps Java's default of 0
 * until that response arrives or when reading it fails, so a tap before then passes 0.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.LV4VoteResultPage;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Vote;

public class VoteResultPage extends BaseActivity{
	public static final String TAG = "VoteResultPage";
	/**
	 * Set from the obj_id extra; -1 means the extra was absent.
	 */
	private int mObjId;
	private Button mBtnShare;
	private Button mBtnBack;
	private Button mBtnToShake;
	private ListView mList;
	private LV4VoteResultPage mAdapter;
	private int mHasDrawn;
	private TextView mTxtTitle;
	/**
	 * Filled from the results response and passed on as drawn_id by the shake button.
	 */
	private int mDrawnId;
	private Vote mVote;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mObjId = getIntent().getIntExtra("obj_id", -1);
		if(mObjId == -1){
			showNetErrorToast();
			finish();
		}
		setContentView(R.layout.voteresult_page);
		bindControls();
		getData();
	}
	
	public void bindControls(){
		mList = (ListView)findViewById(R.id.lv_voteresultpage);
		TextView title = (TextView)findViewById(R.id.txt_title_subpage);
		mBtnBack = (Button)findViewById(R.id.btn_left_subpage);
		mBtnShare = (Button)findViewById(R.id.btn_right_subpage);
		mBtnShare.setVisibility(View.INVISIBLE);
		mTxtTitle = (TextView)findViewById(R.id.txt_title_voteresultpage);
		mBtnToShake = (Button)findViewById(R.id.btn_toshake_voteresultpage);
		
		title.setTextColor(getResources().getColor(R.color.voteresultpage_txt));
		title.setText(getString(R.string.title_voteresult_page));
		
		MyClickListener listener = new MyClickListener();
		mBtnBack.setOnClickListener(listener);
		mBtnToShake.setOnClickListener(listener);
	}
	
	public void getData(){
		StringBuffer url = new StringBuffer();
		// Only obj_id is put here; the common parameters from UserUtil.getComParm are appended
		// when the request is sent.
		url.append("http://qapi.app.example/v2_vote/res");
		url.append("?");
		url.append("obj_id");
		url.append("=");
		url.append(mObjId);
		MgqDataHandler ahrHandler= new MgqDataHandler(this, true, false){

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				mVote = JSON.parseObject(response, Vote.class);
				// A nonzero error code or a missing data block leaves the list empty and shows no
				// message.
				if(mVote.getErr_code() == 0){
					View view = getLayoutInflater().inflate(R.layout.voteresult_page_lv_footer, null);
					if(mVote.getData() != null){
						TextView text = (TextView)view.findViewById(R.id.txt_footer_voteresultpage);
						// Footer text is the vote count followed by the count_lottery string.
						text.setText(mVote.getData().getVote_number()+getString(R.string.count_lottery));
						// The footer is added before setAdapter, because older versions of
						// ListView accept footers only before an adapter is set.
						mList.addFooterView(view);
						try {
							// A failure while reading drawn_id is ignored and leaves mDrawnId
							// unchanged.
							mDrawnId = mVote.getData().getDrawn_id();
						} catch (Exception e) {
						}
						mAdapter = new LV4VoteResultPage(VoteResultPage.this,mVote.getData().getOption());
						mList.setAdapter(mAdapter);
						mTxtTitle.setText(mVote.getData().getTitle());
					}
				}
			}
			
		};
		MgqRestClient.get(url.toString()+UserUtil.getComParm(this), null, ahrHandler);
	}
	
	/**
	 * One listener serves both buttons and tells them apart by view id; any other id does nothing.
	 */
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_subpage:
				finish();
				break;
			case R.id.btn_toshake_voteresultpage:
				Intent intent = new Intent(VoteResultPage.this,LuckShakeActivity.class);
				intent.putExtra("drawn_id", mDrawnId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * HTTP callback that parses the response text into a Vote and keeps it for getVote.
	 */
	class DataCall implements HttpConnectionCallback{

		private Vote vote;
		@Override
		public void execute(String response) {
			TLog.d(TAG, "response="+response);
			vote = JSON.parseObject(response, Vote.class);
		}
		public Vote getVote() {
			return vote;
		}
		public void setVote(Vote vote) {
			this.vote = vote;
		}
		
	}
}
