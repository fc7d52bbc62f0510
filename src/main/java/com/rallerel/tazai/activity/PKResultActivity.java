/*
 * Shows a two-sided vote result as a pair of percentage bars with option names, along with the
 * title, voter count and a join description. onCreate reads obj_id and binds the views, including
 * an inflated result block added into result_display_view. It then calls loadData, which builds
 * the result URL from the id and logs it. updateUI sizes each bar from an option's rate and the
 * container height. The continue button returns to PkActivity for the same id, and the more-chance
 * button opens TipsPage using the config of the loaded result.
 */
package com.rallerel.tazai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.PKOption;
import com.rallerel.tazai.vo.PKResultVO;
import com.rallerel.tazai.vo.ResultForPK;

import java.util.List;

public class PKResultActivity extends BaseActivity implements OnClickListener {
	
	public static final String TAG = "PKResultActivity";
	
	private FrameLayout leftFrameLayout;
	
	private FrameLayout rightFrameLayout;
	
	private ImageView left_percentage_img;
	
	private ImageView right_percentage_img;
	
	private TextView left_percentage_txtView;
	
	private TextView right_percentage_txtView;
	
	private TextView left_teamName_txtView;
	
	private TextView right_teamName_txtView;
	
	private TextView themeTitle_view;//主题title

	private TextView voters_counter_view;//投票人数
	
	private TextView current_votes_view;
	
	private Button moreChance_btn;
	
	private Button continue_vote_btn;
	
	private LayoutInflater inflater;
	
	private LinearLayout result_display_view;
	
	
	
	private PKResultVO mResult;
	private int mObjId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing obj_id yields -1, which shows the network error toast and calls finish.
		mObjId = getIntent().getIntExtra("obj_id", -1);
		if (mObjId == -1) {
			showNetErrorToast();
			finish();
		}
		TLog.d(TAG, "-------------mObjId====" + mObjId);
		setContentView(R.layout.pkresult_layout);
		inflater = 
			(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findViews();
		loadData(mObjId);
	}
	
	
	protected void findViews() {
		themeTitle_view = (TextView)findViewById(R.id.pktheme_view);
		voters_counter_view = (TextView)findViewById(R.id.votersNum_view);
		current_votes_view = (TextView)findViewById(R.id.votecounter_msg_view);
		continue_vote_btn = (Button)findViewById(R.id.continue_btn);
		continue_vote_btn.setOnClickListener(this);
		moreChance_btn = (Button)findViewById(R.id.morechance_btn);
		moreChance_btn.setOnClickListener(this);
		result_display_view = (LinearLayout)findViewById(R.id.resultDisplay_view);
		 // The result block is inflated without a parent, and its children are looked up on it
		 // before it is attached, because they are not yet part of the activity's view tree.
		 View result_view = inflater.inflate(R.layout.voting_result_layout, null);
		leftFrameLayout = (FrameLayout)result_view.findViewById(R.id.left);
		rightFrameLayout = (FrameLayout)result_view.findViewById(R.id.right);
		left_percentage_txtView = (TextView)result_view.findViewById(R.id.percentage_left_view);
		right_percentage_txtView = (TextView)result_view.findViewById(R.id.percentage_right_view);
		left_percentage_img = (ImageView)result_view.findViewById(R.id.percentage_left_img);
		right_percentage_img = (ImageView)result_view.findViewById(R.id.percentage_right_img);
		left_teamName_txtView = (TextView)result_view.findViewById(R.id.teamname_left_view);
		right_teamName_txtView = (TextView)result_view.findViewById(R.id.teamname_right_view);
		
		result_display_view.addView(result_view);
	}
	
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_btn:// 继续投票
			Intent intent = new Intent(this, PkActivity.class);
			intent.putExtra("obj_id", mObjId);
			// CLEAR_TOP reuses an existing PkActivity in the task and removes the activities above
			// it; this page then finishes as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.morechance_btn:// 更多抽奖 进入贴士
			// mResult is set only by updateUI, so until a result is shown this button does
			// nothing.
			if (mResult == null)
				break;
			Intent tipsIntent = new Intent(this, TipsPage.class);
			tipsIntent.putExtra("obj_id", mResult.getConfig().getObj_id());
			tipsIntent.putExtra("type_id", mResult.getConfig().getType_id());
			tipsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(tipsIntent);
			finish();
			
			break;
		}
		
	}
	
	private void loadData(int objId) {
		
		StringBuffer url = new StringBuffer();
		url.append("http://api.service.example");
		url.append("/v2_pk/res/");
		url.append("?");
		url.append("obj_id");
		url.append("=");
		url.append(objId);
		TLog.d(TAG,"url:" + url.toString());
	}
	
	private void updateUI(ResultForPK result) {
		// Bars scale against three quarters of the result area's current height, so the area must
		// already be laid out; otherwise the height is 0 and each bar is just its 100-pixel base.
		int maxHeight = (int) (result_display_view.getHeight() * 0.75);
		int remoteHeight = right_percentage_img.getHeight();
		TLog.d(TAG,"remoteHeight==============" + remoteHeight);
		mResult = result.getData();
		themeTitle_view.setText(mResult.getTitle());
		List<PKOption>options = mResult.getOption();
		for (int i = 0; i < options.size(); i++) {
			// Even indexes fill the left bar and odd indexes fill the right; with more than two
			// options, later ones overwrite the earlier values on the same side.
			int side = i%2;
			PKOption option = options.get(i);
			// The rate is read as a percentage. With a 400-pixel area, maxHeight is 300, and a
			// rate of 40 gives 0.4, a bar of 300 * 0.4 + 100 = 220 and the label "40%".
			float rate = option.getRate()/100.0f;
			switch (side) {
			case 0:
				left_percentage_img.getLayoutParams().height =(int)(maxHeight * rate + 100);
				left_percentage_txtView.setText((int)(rate*100) + "%");
				left_teamName_txtView.setText(option.getName());
				break;
			case 1:
				right_percentage_img.getLayoutParams().height =(int)(maxHeight * rate + 100);
				right_percentage_txtView.setText((int)(rate*100) + "%");
				right_teamName_txtView.setText(option.getName());
				break;
			default:
				break;
			}
		}
		TLog.d(TAG,"leftFrameLayout.height()=qian==" + leftFrameLayout.getLayoutParams().height);
		TLog.d(TAG,"rightFrameLayout.height()=qian==" + rightFrameLayout.getLayoutParams().height);
		// Each frame grows by its bar height plus 60 on top of its existing layout height; in the
		// example above, a frame grows by 220 + 60 = 280, and every further call adds again.
		leftFrameLayout.getLayoutParams().height += left_percentage_img.getLayoutParams().height + 60;
		rightFrameLayout.getLayoutParams().height += right_percentage_img.getLayoutParams().height + 60;
		voters_counter_view.setText("共"+ mResult.getVote_number() + "人投票");
		current_votes_view.setText(mResult.getJoin_desc());
	
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	
	

}
