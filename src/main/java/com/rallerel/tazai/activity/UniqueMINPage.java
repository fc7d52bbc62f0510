/*
 * Runs one round of a number-entry screen, identified by the integer "obj_id" extra. onCreate
 * checks for a logged-in user, binds the views and sends a GET request. Its reply supplies a
 * remaining-seconds value, which feeds a once-a-second Handler countdown, and a list of used
 * numbers shown on screen. The user types up to six digits on an on-screen keypad. Confirm parses
 * the entry and, if it is below mMax, sends a second GET with it. On success the user's integral
 * is stored through UserUtil, a result popup opens and the used-numbers text gains the new entry.
 * Both requests reuse the single progressDialog created in getData.
 */
package com.rallerel.tazai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.HttpConnectionUtil;
import com.rallerel.tazai.util.HttpConnectionUtil.HttpMethod;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.UniminResponse;
import com.rallerel.tazai.vo.UniqueData;
import com.rallerel.tazai.vo.User;

public class UniqueMINPage extends BaseActivity{
	public static final String TAG = "UniqueMINPage";	
	private Button mBtnBack;
	private Button mBtnConfirm;
	private ImageView mBtnDelete;
	private TextView mNumber0;
	private TextView mNumber1;
	private TextView mNumber2;
	private TextView mNumber3;
	private TextView mNumber4;
	private TextView mNumber5;
	private TextView mNumber6;
	private TextView mNumber7;
	private TextView mNumber8;
	private TextView mNumber9;
	
	private TextView mTxtUsedNumber;
	private TextView mTxtInput;
	private TextView mTxtMinuteDecade;
	private TextView mTxtMinuteUnit;
	private TextView mTxtSecondDecade;
	private TextView mTxtSecondUnit;
	private TextView mTxtHourDecade;
	private TextView mTxtHourUnit;
	private TextView mTxtDay;
	
	private Button mBtnPopupNext;
	private Button mBtnPopupAgain;
	private Button mBtnPopupOK;
	/**
	 * Holds the result popup from popupResultWindow; its two buttons and the back key dismiss it
	 * through this field.
	 */
	private PopupWindow mPopup;
	/**
	 * Created once in getData and shown again by the confirm handler, so getData must run before
	 * any submit.
	 */
	private ProgressDialog progressDialog;
	
	private LinearLayout mLayoutDay;
	private LinearLayout mLayoutTime;
	
	/**
	 * Set to STATUS_HAS_POP while the result popup is open, so onKeyDown lets the back key close
	 * the popup instead of leaving the page.
	 */
	private int mPageStatus = STATUS_NO_POP;
	
	private String mTimerStr;
	/**
	 * Built by the confirm handler as the current list plus ", entry", and shown only after the
	 * submit succeeds.
	 */
	private String mStrUsedNumber;
	/**
	 * Digits typed so far, at most six; mInputCount counts them beside it.
	 */
	private String mInputText;
	private String mStrDayUnit = "0";
	private String mStrHourDecade = "0";
	private String mStrHourUnit = "0" ;
	private String mStrMinuteDecade = "0";
	private String mStrMinuteUnit = "0";
	private String mStrSecondDecade = "0";
	private String mStrSecondUnit = "0";
	/**
	 * Replaced by the server's remain value once the first request succeeds; until then this
	 * number is shown nowhere.
	 */
	private int remainSeconds = 75444;
	
	/**
	 * While false, each MSG_TIMER tick posts the next one. getTimerStr sets it to true once a day
	 * or more remains, which ends the loop and makes updateTimerText show the day view.
	 */
	private boolean stopTimer = false;
	/**
	 * Caps keypad entry at six digits; the number keys only append while it is below 6.
	 */
	private int mInputCount = 0;
	
	private static final int MSG_TIMER = 88;
	private static final int MSG_FINISH = 77;
	private User mUser;
	/**
	 * MSG_TIMER ticks the countdown and posts itself again one second later, forming a loop that
	 * stops only through stopTimer. MSG_FINISH closes the activity after the popup's next button
	 * is pressed.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_TIMER: 
				if (!stopTimer){
					remainSeconds--;
					getTimerStr();
					Message msgrepeat = new Message();
					msgrepeat.what = MSG_TIMER;
					sendMessageDelayed(msgrepeat, 1000);
				}
				break;
			case MSG_FINISH:
				finish();
				break;
				
				
			}
		} 
	};
	
	private int mMinId = -1;
	private int mUserId = -1;
	/**
	 * Entries equal to or above this value are refused before sending. Since at most six digits
	 * can be typed, only 999999 reaches this limit.
	 */
	private int mMax = 999999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unique_page);
		// With no extra the id stays -1, so the page shows the network-error toast and closes
		// without binding any views.
		mMinId = getIntent().getIntExtra("obj_id", -1);
		if (mMinId == -1){
			showNetErrorToast();
			finish();
			return;
		}
		
		// checkLogin may call finish(), but onCreate does not return there. bindControls and
		// getData still run, and with no user mUserId stays -1 in the request.
		checkLogin();
		bindControls();
		getData();
	}
	
	/**
	 * A null user or a user_id of 0 both open LoginActivity with EXTRA_FINISH_SELF and close this
	 * page. Otherwise the id is kept for both request URLs.
	 */
	public void checkLogin(){
		mUser = UserUtil.getUser(this);
		if (mUser == null){
			Intent intent = new Intent ();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
			startActivity(intent);
			finish();
		}else{
			if (mUser.getUser_id() == 0){
				Intent intent = new Intent ();
				intent.setClass(this, LoginActivity.class);
				intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
				startActivity(intent);
				finish();
			}else{
				mUserId = mUser.getUser_id();
			}
		}
	}
	
	@Override
	protected void onResume(){
		stopTimer = false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		// Ends the countdown loop and drops the Handler. The post in GetDataTask checks for null,
		// so a reply that arrives late starts no timer.
		stopTimer = true;
		if (mHandler != null){
			mHandler  = null;
		}
		super.onDestroy();
	}
	
	public void bindControls(){
		TextView title = (TextView)findViewById(R.id.txt_title_subpage);
		title.setText(getString(R.string.title_unique_min_number));
		Button btnRight = (Button)findViewById(R.id.btn_right_subpage);
		btnRight.setClickable(false);
		btnRight.setVisibility(View.INVISIBLE);
		mBtnBack = (Button)findViewById(R.id.btn_left_subpage);
		mBtnConfirm = (Button)findViewById(R.id.btn_confirm_uniminpage);
		mBtnDelete = (ImageView)findViewById(R.id.btn_delete_uniminpage);
		mTxtUsedNumber = (TextView)findViewById(R.id.txt_used_number);
		mTxtInput = (TextView)findViewById(R.id.txt_input_uniminpage);
		
		mLayoutDay = (LinearLayout)findViewById(R.id.layout_time_day);
		mLayoutTime = (LinearLayout)findViewById(R.id.layout_time_hour);
		
		mTxtDay = (TextView)findViewById(R.id.txt_time_day);
		mTxtHourDecade = (TextView)findViewById(R.id.txt_time_hour_decade);
		mTxtHourUnit = (TextView)findViewById(R.id.txt_time_hour_unit);
		mTxtMinuteDecade = (TextView)findViewById(R.id.txt_time_minute_decade);
		mTxtMinuteUnit = (TextView)findViewById(R.id.txt_time_minute_unit);
		mTxtSecondDecade = (TextView)findViewById(R.id.txt_time_second_decade);
		mTxtSecondUnit = (TextView)findViewById(R.id.txt_time_second_unit);
		
		mLayoutDay.setVisibility(View.GONE);
		mLayoutTime.setVisibility(View.INVISIBLE);
		
		mNumber0 = (TextView)(findViewById(R.id.btn_number_0));
		mNumber1 = (TextView)(findViewById(R.id.btn_number_1));
		mNumber2 = (TextView)(findViewById(R.id.btn_number_2));
		mNumber3 = (TextView)(findViewById(R.id.btn_number_3));
		mNumber4 = (TextView)(findViewById(R.id.btn_number_4));
		mNumber5 = (TextView)(findViewById(R.id.btn_number_5));
		mNumber6 = (TextView)(findViewById(R.id.btn_number_6));
		mNumber7 = (TextView)(findViewById(R.id.btn_number_7));
		mNumber8 = (TextView)(findViewById(R.id.btn_number_8));
		mNumber9 = (TextView)(findViewById(R.id.btn_number_9));
		
		MyOnClickListener l = new MyOnClickListener();
		mBtnBack.setOnClickListener(l);
		mBtnConfirm.setOnClickListener(l);
		mBtnDelete.setOnClickListener(l);
		mBtnConfirm.setClickable(true);
		mNumber0.setOnClickListener(l);
		mNumber1.setOnClickListener(l);
		mNumber2.setOnClickListener(l);
		mNumber3.setOnClickListener(l);
		mNumber4.setOnClickListener(l);
		mNumber5.setOnClickListener(l);
		mNumber6.setOnClickListener(l);
		mNumber7.setOnClickListener(l);
		mNumber8.setOnClickListener(l);
		mNumber9.setOnClickListener(l);
		
	}
	
	/**
	 * Shows a modal loading dialog, clears any typed digits, then fetches the round with user_id
	 * and min_id as query parameters on a background task.
	 */
	public void getData(){
		progressDialog = ProgressDialog.show(this, getString(R.string.common_remind), getString(R.string.common_loading_wait), true, false);
		progressDialog.setCancelable(true);
		
		mInputText = "";
		mTxtInput.setText(mInputText);
		
		StringBuffer url = new StringBuffer();
		url.append("http://api.example/v2_min/get");
		url.append("?").append("user_id").append("=").append(mUserId);
		url.append("&").append("min_id").append("=").append(mMinId);
		new GetDataTask().execute(url.toString());
	}
	
	/**
	 * A showing dialog is only dismissed by the first back press; the next one closes the page.
	 * The dialog exists once getData has run.
	 */
	public void onBackPressed(){
		if (progressDialog != null){
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Splits remainSeconds into two-digit hour, minute and second strings. For example, 75443
	 * gives 75443 % 60 = 23 seconds, 1257 % 60 = 57 minutes and 75443 / 3600 = 20 hours, shown as
	 * 20:57:23. At zero or below, every digit becomes 0 while the loop keeps ticking.
	 */
	private void getTimerStr(){
		if (remainSeconds <= 0){
			mStrMinuteUnit = "0";
			mStrMinuteDecade = "0";
			mStrHourDecade = "0";
			mStrHourUnit = "0";
			mStrSecondDecade = "0";
			mStrSecondUnit = "0";
		}else{
			int seconds = remainSeconds % 60;
			int minutes = remainSeconds / 60 % 60;
			int hours = remainSeconds / 3600;
			// Values from 10 to 59 are split into tens and units by their decimal string, so 23
			// gives "2" and "3"; single digits get a leading "0".
			if (seconds >= 10){
				String digits = "" + seconds;
				mStrSecondUnit  = digits.substring(1, 2);
				mStrSecondDecade = digits.substring(0, 1);
			}else{
				mStrSecondUnit = "" + seconds;
				mStrSecondDecade  = "0";
			}
			if (minutes >= 10){
				String digits = "" + minutes;
				mStrMinuteUnit  = digits.substring(1, 2);
				mStrMinuteDecade = digits.substring(0, 1);
			}else{
				mStrMinuteUnit = "" + minutes;
				mStrMinuteDecade  = "0";
			}
			if (hours >= 10){
				// Only below 24 hours is the hour split like minutes and seconds; at 24 or more
				// the page switches to a whole-day count.
				if (hours < 24){
					String digits = "" + hours;
					mStrHourUnit  = digits.substring(1, 2);
					mStrHourDecade = digits.substring(0, 1);
				}else{
					stopTimer = true;
					// hours / 24 is integer division before Math.round, so 47 hours gives 1 day.
					// Setting stopTimer here halts the ticking, and the day value stays frozen.
					int daycount = Math.round(hours / 24);
					mStrDayUnit = "" + daycount;
					mStrHourUnit = "0";
					mStrHourDecade = "0";
					mStrMinuteUnit = "0";
					mStrMinuteDecade = "0";
					mStrSecondUnit = "0";
					mStrSecondDecade = "0";
				}
			}else{
				mStrHourUnit = "" + hours;
				mStrHourDecade = "0";
			}
		}
		updateTimerText();
	}
	
	/**
	 * stopTimer picks which layout is visible, the day count or the hour-minute-second digits. All
	 * six digit views are written either way, even while hidden.
	 */
	public void updateTimerText(){
		if (stopTimer){
			mLayoutTime.setVisibility(View.GONE);
			mLayoutDay.setVisibility(View.VISIBLE);
			mTxtDay.setText(mStrDayUnit);
		}else{
			mLayoutDay.setVisibility(View.GONE);
			mLayoutTime.setVisibility(View.VISIBLE);
			
		}
		mTxtHourDecade.setText(mStrHourDecade);
		mTxtHourUnit.setText(mStrHourUnit);
		mTxtMinuteDecade.setText(mStrMinuteDecade);
		mTxtMinuteUnit.setText(mStrMinuteUnit);
		mTxtSecondDecade.setText(mStrSecondDecade);
		mTxtSecondUnit.setText(mStrSecondUnit);
			
	}
	
	/**
	 * Inflates a full-screen popup centred over the anchor view's parent. An empty or null message
	 * falls back to the stock success string.
	 */
	public void popupResultWindow(View view, String contentStr){
		LayoutInflater inflater = (LayoutInflater) (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// 加载弹出框的布局
		View otherView = inflater.inflate(R.layout.popup_uniminpage, null);
		mBtnPopupNext = (Button)otherView.findViewById(R.id.btn_next_unimipage);
		mBtnPopupAgain = (Button)otherView.findViewById(R.id.btn_again_unimipage);
		TextView content = (TextView)otherView.findViewById(R.id.txt_content_popup_uniminpage);
		ImageView contentImage = (ImageView)otherView.findViewById(R.id.image_popup_uniminpage);
		if (contentStr != null && !"".equalsIgnoreCase(contentStr)){
			content.setText(contentStr);
		}else{
			content.setText(getString(R.string.content_popup_success));
		}
		
		contentImage.setBackgroundResource(R.drawable.confirm_ok_smile);
		PopupWindow popupWindow = new PopupWindow(otherView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) view.getParent(), Gravity.CENTER, 0, 0);

		// The transparent background is set after the window is shown, and update() then applies
		// it to the open window.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.update();
		mPageStatus = STATUS_HAS_POP;
		// The again button only closes the popup, so the user stays on the page to enter another
		// number.
		mBtnPopupAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageStatus = STATUS_NO_POP;
				mPopup.dismiss();
			}
		});
		
		// Closing the page goes through the Handler, not a direct finish(), as a MSG_FINISH
		// message.
		mBtnPopupNext .setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageStatus = STATUS_NO_POP;
				mPopup.dismiss();
				Message msg = new Message();
				msg.what = MSG_FINISH;
				mHandler.sendMessage(msg);
			}
		});
		// The button listeners read mPopup when clicked, so assigning it after they are set is
		// enough.
		this.mPopup = popupWindow;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((mPageStatus == STATUS_HAS_POP) ) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mPageStatus = STATUS_NO_POP; 
				mPopup.dismiss();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Receives the raw response body and parses it with fastjson into UniqueData. getUnique stays
	 * null if execute is never called.
	 */
	class GetDataCall implements HttpConnectionCallback{
		private UniqueData unique;

		@Override
		public void execute(String response) {
			TLog.d(TAG, "response=" + response);
			unique = JSON.parseObject(response, UniqueData.class);
		}

		public UniqueData getUnique() {
			return unique;
		}

		public void setUnique(UniqueData unique) {
			this.unique = unique;
		}
	}
	
	class GetDataTask extends AsyncTask<Object , Void, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			UniqueData data = null;
			try {
				String url = (String)params[0];
				TLog.i(TAG, "unique minp url:" + url);
				HttpConnectionUtil util = new HttpConnectionUtil();
				GetDataCall call = new UniqueMINPage.GetDataCall();
				util.syncConnect(url, HttpMethod.GET, call);
				data = call.getUnique();
			} catch (Exception e) {
				TLog.e(TAG, "unique min data failed", e);
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(Object result){
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (result == null){
				showNetErrorToast();
			}else{
				UniqueData unique = (UniqueData)result;
				// A zero error code starts the countdown one second later and shows the server's
				// used-numbers string. Any other code shows the server's message.
				if (unique.getErr_code() == 0){
					remainSeconds = unique.getData().getRemain();
					Message msg = new Message();
					msg.what = MSG_TIMER;
					if (mHandler != null)
						mHandler.sendMessageDelayed(msg, 1000);
					
					mStrUsedNumber = unique.getData().getNumbers();
					mTxtUsedNumber.setText(mStrUsedNumber);
				}else{
					myToast(UniqueMINPage.this, unique.getErr_msg(), TIP_TYPE_CRY, 1500);
				}
			}
		}
	}
	
	class MyOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_subpage:
				finish();
				break;
			case R.id.btn_delete_uniminpage:
				// Removes the last typed digit, or clears the entry when only one is left.
				// Pressing delete on an empty entry shows the enter-a-number toast.
				if (mInputText != null && !"".equalsIgnoreCase(mInputText)){
					if (mInputText.toCharArray().length == 0){
						mInputCount = 0;
						mInputText = "";
						myToast(UniqueMINPage.this, getString(R.string.input_number_unimipage), TIP_TYPE_SURPRISED, 1000);
					}else{
						int end = mInputText.toCharArray().length;
						if (end == 1){
							mInputText = "";
							mInputCount = 0;
						}else{
							if (mInputCount > 0){
								mInputCount -- ;
							}
							mInputText = mInputText.substring(0, end - 1);
						}
						
					}
				}else{
					mInputText = "";
					mInputCount = 0;
					myToast(UniqueMINPage.this, getString(R.string.input_number_unimipage), TIP_TYPE_SURPRISED, 1000);
				}
				
				mTxtInput.setText(mInputText);
				break;
			case R.id.btn_number_1:
				// Each digit key appends only while fewer than six are typed, so a seventh press
				// does nothing.
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "1";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_2:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "2";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_3:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "3";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_4:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "4";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_5:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "5";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_6:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "6";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_7:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "7";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_8:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "8";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_9:
				if (mInputCount < 6) {
					mInputCount ++;
					mInputText += "9";
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_number_0:
				if (mInputCount < 6) {
					// Zero is ignored while the entry is empty, so an entry never starts with 0;
					// the display is still refreshed.
					if (mInputText != null && !"".equalsIgnoreCase(mInputText)){
						mInputText += "0";
						mInputCount ++;
					}
					mTxtInput.setText(mInputText);
				}
				break;
			case R.id.btn_confirm_uniminpage:
				TLog.d(TAG, "into btn_confirm_uniminpage");
				if (mInputText != null && !"".equalsIgnoreCase(mInputText)){
					// The new list is taken from what is shown now, so a refused or failed entry
					// is replaced on the next confirm instead of piling up.
					mStrUsedNumber = (String)mTxtUsedNumber.getText();
					int input = -1;
					try{
						// A parse failure leaves input at -1, and the branch below then drops out
						// without a message.
						input =Integer.parseInt(mInputText);
					}catch(Exception e){
					}
					if(mStrUsedNumber != null && !"".equalsIgnoreCase(mStrUsedNumber)){
						mStrUsedNumber += "," + mInputText;
					}else{
						mStrUsedNumber = mInputText;
					}
					if (input == -1 || input >= mMax){
						if (input >= mMax){
							myToast(UniqueMINPage.this, getString(R.string.input_number_toobig), TIP_TYPE_SURPRISED, 1500);
						}
						break;
					}else{
						// The entry is cleared before the request, so a failed submit means the
						// digits must be typed again.
						mInputText = "";
						mInputCount = 0;
						mTxtInput.setText(mInputText);
						StringBuffer url = new StringBuffer();
						
						url.append("http://api.example/v2_min/getMin");
						url.append("?").append("user_id").append("=").append(mUserId);
						url.append("&").append("min_id").append("=").append(mMinId);
						url.append("&").append("num").append("=").append(input);
						
						// Confirm stays disabled until SendTask's onPostExecute turns it back on,
						// so a second submit can't overlap the first.
						mBtnConfirm.setClickable(false);
						SendTask task = new SendTask();
						progressDialog.show();
						TLog.i(TAG, "tijiao  zuixiaoshu   url:" + url.toString());
						task.execute(url.toString());
						break;
					}
				}else{
					mInputText = "";
					showToast(getString(R.string.input_number_unimipage));
					break;
				}
				default:
					break;
			}
		}
	}
	
	class SendCall implements HttpConnectionCallback{
		private UniminResponse rep;
		@Override
		public void execute(String response) {
			rep = JSON.parseObject(response, UniminResponse.class);
		}
		public UniminResponse getRep() {
			return rep;
		}
		public void setRep(UniminResponse rep) {
			this.rep = rep;
		}
	}
	
	class SendTask extends AsyncTask<Object, Void, Object>{
		
		@Override
		protected Object doInBackground(Object... params) {
			UniminResponse response = null;
			try{
				String url = (String)params[0];
				HttpConnectionUtil util = new HttpConnectionUtil();
				SendCall call = new SendCall();
				util.syncConnect(url, HttpMethod.GET, call);
				response = call.getRep();
			}catch(Exception e){
				TLog.e(TAG, "unique min send failed", e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(Object result){
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Runs whatever the outcome, success, server error or null result, so confirm always
			// becomes usable again.
			mBtnConfirm.setClickable(true);
			if (result == null){
				showNetErrorToast();
			}else{
				UniminResponse rep = (UniminResponse)result;
				TLog.d(TAG, "rep.getData().getIsRight()=" + rep.getData().getIs_right());
				// On success the returned user_integral is stored, the popup shows the server's
				// info text, and the used-numbers view gets the list built at confirm time.
				if (rep.getErr_code() == 0){
					UserUtil.updateUserDou(UniqueMINPage.this, rep.getData().getUser_integral());
					popupResultWindow(mBtnBack, rep.getData().getInfo());
					mTxtUsedNumber.setText(mStrUsedNumber);
				}else{
					myToast(UniqueMINPage.this, rep.getErr_msg(), TIP_TYPE_CRY, 1500);
				}
			}
		}
		
	}

}
