/*
 * Shows the outcome screen after a timed guess. init reads the values the launching screen put in
 * the Intent extras into fields and wires the views. updateUI then either shows the scratch-card
 * count with its number enlarged, or shows card_msg when no card was won. Clicks lead to the gift
 * bag, to the vote results (a button made visible only for type 8), or to the scratch-card screen
 * from the card logo; the back buttons close the page.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;

public class TimeResultNewActivity extends BaseActivity{
	private static final String TAG="TimeResultNewActivity";
	private int card_count;
	private int mObjId,mTypeId;
	private TextView mTxtItem;
	private Button mBtnShare;
	
	private TextView txt_title_subpage,tvYourSelect,tvCardNum,tvResultDes;
	private Button back_home_btn,btnVoteResult,btnGiftBag;
	private RelativeLayout  rrCardPic;
	private ImageView imgCardlogo;
	private String res_msg;//开奖
	private String type_name;
	private String err_msg;
	private String card_msg;
	private Button mBtnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess_result_page);
		init();
		updateUI();
	}

	private void init(){
		// Every extra is read through getExtras() with no null check, so the launching Intent must
		// carry an extras Bundle.
		mObjId = getIntent().getExtras().getInt("obj_id",0);
		mTypeId = getIntent().getExtras().getInt("type_id",0);
		res_msg=getIntent().getExtras().getString("res_msg");
		err_msg=getIntent().getExtras().getString("err_msg");
		card_msg= getIntent().getExtras().getString("card_msg");
		// getInt without a default yields 0 when the key is missing, which sends updateUI into the
		// no-card branch.
		card_count=getIntent().getExtras().getInt("card_count");
		type_name=getIntent().getExtras().getString("type_name");
		TLog.d(TAG, "card_msg="+card_msg);
		MyClickListener l = new MyClickListener();
		txt_title_subpage = (TextView)findViewById(R.id.txt_title_subpage);  //答题名称
		tvYourSelect = (TextView)findViewById(R.id.tvYourSelect);  //我的答案
		tvResultDes = (TextView)findViewById(R.id.tvResultDes);  //无刮刮卡结果
		mBtnBack = (Button) findViewById(R.id.btn_left_subpage);
		mBtnShare = (Button) findViewById(R.id.btn_right_subpage);
		// INVISIBLE rather than GONE, so the title bar keeps its layout slot for the share button.
		mBtnShare.setVisibility(View.INVISIBLE);
		mTxtItem = (TextView) findViewById(R.id.txt_select_guessrp);//刮刮卡数量tip
		tvCardNum=(TextView) findViewById(R.id.tvCardNum);
		btnGiftBag=(Button) findViewById(R.id.btnGiftBag);//礼包按钮
		btnGiftBag.setOnClickListener(l);
		
		mBtnBack.setOnClickListener(l);
		back_home_btn = (Button) findViewById(R.id.btn_back_home);
		back_home_btn.setOnClickListener(l);
		btnVoteResult=(Button) findViewById(R.id.btnVoteResult);
		btnVoteResult.setOnClickListener(l);
		// Only type 8 turns the vote-result button on; for any other type it keeps whatever
		// visibility the layout gives it.
		if(mTypeId==8){
			btnVoteResult.setVisibility(View.VISIBLE);
		}
		rrCardPic=(RelativeLayout) findViewById(R.id.rrCardPic);
		imgCardlogo=(ImageView) findViewById(R.id.imgCardlogo);
		// The logo opens the scratch-card screen with isGiftBag_page set to false, then finishes
		// this page so that back from there does not return here.
		imgCardlogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TimeResultNewActivity.this,ScratchcardActivity.class);
				intent.putExtra("isGiftBag_page", false);
				startActivity(intent);
				finish();
				
			}
		});
	}
	/**
	 * Reads the fields filled by init, so it must run after init, as onCreate does.
	 */
	private void updateUI(){
	
		if(type_name!=null){
			txt_title_subpage.setText(""+type_name);
		}
		if(card_count>0){
			rrCardPic.setVisibility(View.VISIBLE);
			tvCardNum.setVisibility(View.VISIBLE);
			// For card_count 3 the text is "3张" and the span covers index 0 to 1, so only the
			// digit is drawn at five times size; for 12 the span covers 0 to 2.
			SpannableString sp=new SpannableString(card_count+"张");
			sp.setSpan(new RelativeSizeSpan(5f), 0, (card_count+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //数字部分放大显示
			tvCardNum.setText(sp);
		}else{
			// The picture stays INVISIBLE so its space is kept, while the count text is GONE and
			// the description text takes its place.
			rrCardPic.setVisibility(View.INVISIBLE);
			tvCardNum.setVisibility(View.GONE);
			tvResultDes.setVisibility(View.VISIBLE);
			tvResultDes.setText(card_msg);
		}
		if(tvYourSelect!=null){
			// String concatenation turns a missing res_msg into the text "null".
			tvYourSelect.setText(""+res_msg);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * One listener is shared by all buttons and branches on the view id; the title-bar back button
	 * and the back-home button both just finish.
	 */
	class MyClickListener implements View.OnClickListener{
		public void onClick(View view){
			switch(view.getId())
			{
			case R.id.btn_left_subpage:
				finish();
				break;
			case R.id.btnGiftBag:
				Intent intent=new Intent(TimeResultNewActivity.this,GiftBagActivity.class);
				startActivity(intent);
				break;
			case R.id.btnVoteResult:
				Intent voteIntent=new Intent(TimeResultNewActivity.this,VoteResultPage.class);
				voteIntent.putExtra("obj_id", mObjId);
				startActivity(voteIntent);
				break;
			case R.id.btn_back_home:
				finish();
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
