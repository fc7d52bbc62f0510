/*
 * Loads the vote result for the obj_id passed in the intent and shows it as a list of options
 * under a title, with a footer line for the vote count. bindControls sets up the header and hides
 * the share and shake buttons. getData requests the result, and its callback fills in the list,
 * footer and title; it reveals the shake button only when the result carries a non-zero drawn id.
 * That id is kept in mDrawnId and handed to LuckShakeActivity when the shake button is clicked.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.LV4PKResultPage;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.ResultForPK;

public class PKResultPage extends BaseActivity {

	public static final String TAG = "PKResultPage";

	private int mObjId;
	private ResultForPK mResult;
	private Button mBtnBack;
	private Button mBtnShare;
	private Button mBtnToShake;
	private ListView mList;
	private LV4PKResultPage mAdapter;
	private TextView mTxtTitle;

	private int mHasDrawn;
	private int mDrawnId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mObjId = this.getIntent().getIntExtra("obj_id", -1);
		// Without an obj_id the page shows the network error toast and returns before any layout
		// is set.
		if (mObjId == -1) {
			TLog.d(TAG, "\tif (mObjId == -1) {");
			showNetErrorToast();
			finish();
			return;
		}

		setContentView(R.layout.voteresult_page);

		bindControls();

		getData();
	}

	public void bindControls() {
		mList = (ListView) findViewById(R.id.lv_voteresultpage);
		TextView title = (TextView) findViewById(R.id.txt_title_subpage);
		mBtnBack = (Button) findViewById(R.id.btn_left_subpage);
		mBtnShare = (Button) findViewById(R.id.btn_right_subpage);
		mBtnShare.setVisibility(View.INVISIBLE);
		mTxtTitle = (TextView) findViewById(R.id.txt_title_voteresultpage);
		mBtnToShake = (Button) findViewById(R.id.btn_toshake_voteresultpage);

		title.setTextColor(getResources().getColor(R.color.voteresultpage_txt));
		title.setText(getString(R.string.title_voteresult_page));

		ClickListener listener = new ClickListener();
		mBtnBack.setOnClickListener(listener);

		mBtnToShake.setVisibility(View.INVISIBLE);
		mBtnToShake.setOnClickListener(listener);
	}

	/**
	 * One listener serves both the back and shake buttons, telling them apart by view id.
	 */
	class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_subpage:
				finish();
				break;
			case R.id.btn_toshake_voteresultpage:
				Intent intent = new Intent(PKResultPage.this, LuckShakeActivity.class);
				intent.putExtra("drawn_id", mDrawnId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	public void getData() {
		
		TLog.d(TAG, "getData() ");
		// The URL is the result path with obj_id as its only own parameter, followed by the shared
		// common parameters.
		StringBuffer url = new StringBuffer();
		url.append("http://api.service.example");
		url.append("/v2_pk/res/");
		url.append("?");
		url.append("obj_id");
		url.append("=");
		url.append(mObjId);
		url.append(UserUtil.getComParm(this));
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultForPK result = JSON.parseObject(response, ResultForPK.class);

				View view = getLayoutInflater().inflate(
						R.layout.voteresult_page_lv_footer, null);
				TextView text = (TextView) view
						.findViewById(R.id.txt_footer_voteresultpage);
				text.setText(result.getData().getVote_number()
						+ getString(R.string.count_lottery));
				// The footer is added before setAdapter, which older platform versions require;
				// each successful response adds another footer.
				mList.addFooterView(view);

				int drawnId = 0;
				// Any exception while reading the drawn id leaves it at 0, which keeps the shake
				// button hidden.
				try {
					drawnId = result.getData().getDrawn_id();
				} catch (Exception e) {
				}
				if (drawnId != 0) {
					mBtnToShake.setVisibility(View.VISIBLE);
					mDrawnId = drawnId;
				}
				mAdapter = new LV4PKResultPage(PKResultPage.this, result.getData().getOption());

				mList.setAdapter(mAdapter);

				mTxtTitle.setText(result.getData().getTitle());
			}

		};

		MgqRestClient.get(url.toString(), null, ahrHandler);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
