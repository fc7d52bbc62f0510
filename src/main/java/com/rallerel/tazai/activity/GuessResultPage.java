/*
 * Shows the result page after a guess: it reads the object id, type id, selected item name and
 * page title from the launching Intent, then binds the views and asks the server how many cards
 * the user has earned. If either id is missing, it shows a network error toast and closes at once.
 * The server's reply is parsed into a card count. A positive count is shown with an enlarged
 * number. Otherwise the card picture is hidden and the server's message is shown in its place.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.CardCount;
import com.rallerel.tazai.vo.GuessResult;
import com.rallerel.tazai.vo.RCardCount;

public class GuessResultPage extends BaseActivity {
	public static final String TAG="GuessResultPage";
	private String selectedName;
	private TextView mTxtItem,tvCardNum,tvResultDes;
	private Button mBtnBack,mBtnShare,btnGiftBag,back_home_btn,btnVoteResult;
	private ImageView imgCardlogo;
	private RelativeLayout rrCardPic,rrBottonBtnView;
	private String typename;
	private GuessResult.Data data;
	private CardCount cardCount; 
	private int mObjId;
	private int mTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess_result_page);
		// Both ids default to -1 so that a missing extra can be detected below. The request URL
		// needs both of them.
		mObjId = getIntent().getIntExtra("obj_id", -1);
		mTypeId = getIntent().getIntExtra("type_id", -1);
		selectedName = getIntent().getStringExtra("SELECT");
		typename = getIntent().getStringExtra("typename");
		data = (GuessResult.Data) getIntent().getSerializableExtra("guess_result");
		TLog.i(TAG, "==============in  GuessResultPage=====");
		// The activity finishes before any view is bound or any request is sent, so the view
		// fields stay null on this path.
		if(mObjId==-1||mTypeId==-1){
			showNetErrorToast();
			finish();
		}else{
			bindControls();
			getData();
		}
	}
	
	public void bindControls(){
		MyClickListener listener = new MyClickListener();
        TextView txt_title_subpage = (TextView)this.findViewById(R.id.txt_title_subpage);
        mBtnBack = (Button)this.findViewById(R.id.btn_left_subpage);
        mBtnShare = (Button)this.findViewById(R.id.btn_right_subpage);
        // INVISIBLE hides the share button but keeps its space in the title bar.
        mBtnShare.setVisibility(View.INVISIBLE);
        mTxtItem = (TextView)this.findViewById(R.id.txt_select_guessrp);
        if (selectedName!=null)
        	mTxtItem.setText(selectedName);
        if (typename!=null)
        	txt_title_subpage.setText(typename);
        rrCardPic =(RelativeLayout)this.findViewById(R.id.rrCardPic);
        tvCardNum = (TextView)this.findViewById(R.id.tvCardNum);
        btnGiftBag= (Button)this.findViewById(R.id.btnGiftBag);
        btnGiftBag.setOnClickListener(listener);
        mBtnBack.setOnClickListener(listener);
        back_home_btn =(Button)this.findViewById(R.id.btn_back_home);//用于添加监听
        back_home_btn.setOnClickListener(listener);
        btnVoteResult = (Button)this.findViewById(R.id.btnVoteResult);
        tvResultDes = (TextView)this.findViewById(R.id.tvResultDes);
        rrBottonBtnView =(RelativeLayout)this.findViewById(R.id.rrBottonBtnView);
        // Opens the vote result page for the same obj_id and finishes this page, so pressing back
        // from there skips this page.
        btnVoteResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(GuessResultPage.this,VoteResultPage.class);
				intent.putExtra("obj_id", mObjId);
				startActivity(intent);
				finish();
			}
		});
        if(mTypeId==8){//8表示投票活动
        	btnVoteResult.setVisibility(View.VISIBLE);	
        }
        imgCardlogo = (ImageView)this.findViewById(R.id.imgCardlogo);
        // Tapping the card logo opens the scratch card screen with isGiftBag_page set to false and
        // also finishes this page.
        imgCardlogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuessResultPage.this,ScratchcardActivity.class);
				intent.putExtra("isGiftBag_page", false);
				startActivity(intent);
				finish();
			}
		});	
        
	}
	
	/**
	 * Shared listener for the gift bag, home and back buttons, dispatched by view id. The gift bag
	 * button keeps this page on the stack, while home and back only finish it.
	 */
	class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btnGiftBag:
            	Intent intent = new Intent(GuessResultPage.this,GiftBagActivity.class);
            	startActivity(intent);
					break;
				case R.id.btn_back_home:
					GuessResultPage.this.finish();
				break;
			case R.id.btn_left_subpage:
				GuessResultPage.this.finish();
				break;
            }
        }
    }
	
	public void getData(){
		// The common parameters from UserUtil.getComParm are appended right after type_id with no
		// separator added here.
		String url = "http://api.guess.example/v2_aoicard/send?obj_id="+mObjId+"&type_id="+mTypeId+UserUtil.getComParm(this);
		TLog.d(TAG, "结果页面:"+url);
		MgqDataHandler ahrHandler = new MgqDataHandler(this,true,false){

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The err_msg is only logged at this point. If data is null, the UI is left
				// unchanged and the user gets no message.
				RCardCount rcc = JSON.parseObject(response, RCardCount.class);
				TLog.d("MgqDataHandler", "rcc.getErr_msg()="+rcc.getErr_msg());
				cardCount = rcc.getData();
				if(cardCount!=null){
					updateUI();
				}
			}
			
		};
		MgqRestClient.get(url, null, ahrHandler);	
	}
	
	private void updateUI() {		
		if (cardCount != null) {
			if(cardCount.getCount()>0){
				rrCardPic.setVisibility(View.VISIBLE);			
				// For example, a count of 12 gives the text "12张". The span covers the first two
				// characters, so "12" is drawn at five times normal size and the suffix at normal
				// size.
				SpannableString spannableString = new SpannableString(cardCount.getCount()+"张");  
		        spannableString.setSpan(new RelativeSizeSpan(5),0,String.valueOf(cardCount.getCount()).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		        tvCardNum.setText(spannableString);
			}else{
				// This branch runs when the count is zero or negative.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				// The bottom buttons move down to 400 below getSheight(). The params are
				// MATCH_PARENT in both directions and replace the layout's own params.
				params.topMargin = getSheight() -400;
		    	rrBottonBtnView.setLayoutParams(params);
		    	tvResultDes.setVisibility(View.VISIBLE);
		    	// Shows the card count's err_msg as the result description in place of the card
		    	// picture.
		    	tvResultDes.setText(cardCount.err_msg);
		    	// INVISIBLE rather than GONE keeps the picture's space in the layout.
		    	rrCardPic.setVisibility(View.INVISIBLE);
			}
		}		
	}
}
