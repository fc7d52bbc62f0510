/*
 * Slot machine screen that lets a stored user pick a bet and spin three reels against the server.
 * onCreate sends the user to LoginActivity when none is stored; otherwise it wires the views and
 * fetches a config whose base, step and max values seed and bound the bet. A spin click locks the
 * buttons, sends the tiger id, user id and bet, and on success saves the new balance and starts
 * TigerScrollImage with mHandler. mHandler is the shared hub: message 1 shows the balance and
 * starts the beanRun blink, and every message it handles unlocks the buttons, which is why each
 * failure path sends message 0.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.widget.TigerScrollImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.concurrent.TimeUnit;

/**
 * 幸运老虎机界面
 */


public class TigerActivity extends BaseActivity{
	public static final String TAG = "TigerActivity";
	
	private Button titleLeft;
	/**
	 * Spin results written by the request callback and read later, when mHandler handles messages
	 * 1 and 3.
	 */
	private int beanGet = 0;
	private int totalBean = 0;
	private int card_count;
	
	private TextView tvBean;
	private TextView tvDouble;
	private TextView tvTotalBean; 
	private TextView tvCardInfo;
	private TextView tvGiftList;
	private LinearLayout llNoticeBar;
	private ImageButton ibNoticeClose;
	private Button btnAdd; 
	private Button btnMinus; 
	private Button btnStart;
	
	private TigerScrollImage tsiTiger;
	private User user;

	
	/**
	 * Which machine to load, read from the launching Intent; it is 0 when the extra is missing and
	 * is sent with both requests.
	 */
	private int tigerId;
	private ConfigData configData;
	
	/**
	 * Created as a field on the main thread, so its messages run there; beanRun relies on this to
	 * change views from its background thread. The buttons become clickable again after any
	 * message, including 0, which matches no case.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				//启动动画
				tvTotalBean.setText(totalBean+"");
				new Thread(beanRun).start();
				break;
			case 2:
				tvBean.setText("");
				break;
			case 3:
				tvBean.setText(beanGet+"");
				if(card_count > 0){
					tvCardInfo.setText("你获得了"+card_count+"张刮刮卡 ");
					showNoticeBar();
				}
				break;
			default:
				break;
			}
			btnStart.setClickable(true);
			btnAdd.setClickable(true);
			btnMinus.setClickable(true);
		}
	};
	/**
	 * Blinks the win amount three times with shrinking gaps: for i = 3, 2, 1 it waits i*100 ms,
	 * blanks tvBean, waits again and shows beanGet, so 300+300+200+200+100+100 = 1200 ms in total.
	 * Message 3 arrives three times, but showNoticeBar only animates when the bar is GONE, so the
	 * card notice appears once.
	 */
	private Runnable beanRun = new Runnable() {
		
		@Override
		public void run() {
			
			for(int i = 3; i > 0; i--){
				try {

					TimeUnit.MILLISECONDS.sleep(i*100);
					Log.d("ywb", "testing");
					mHandler.sendEmptyMessage(2);
					TimeUnit.MILLISECONDS.sleep(i*100);
					mHandler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.tiger);
		
        
		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tigerId=getIntent().getIntExtra("tigerId", 0);
        
        user=UserUtil.getUser(this);
        // Without a stored user nothing below is wired; the login screen opens and this one
        // finishes.
        if(user==null) {
			Intent intent=new Intent(TigerActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
				
				tvTotalBean = (TextView) findViewById(R.id.tvMgdNum);
				tvTotalBean.setText(user.getIntegral()+"");
				ImageView ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
				ivMyHead.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TigerActivity.this, IndividualActivity.class);
		             	startActivity(intent);
		             	finish();
						
					}
				});
				ImageLoader imageLoader = ImageLoader.getInstance();
		
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.head_small_default)
						.showImageForEmptyUri(R.drawable.head_small_default)
						.showImageOnFail(R.drawable.head_small_default)
						.cacheInMemory()
						.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
				
				imageLoader.displayImage(user.getAvatar_key(), ivMyHead, options);
				
				
				
				llNoticeBar = (LinearLayout) findViewById(R.id.llNoticeBar);
				ibNoticeClose = (ImageButton) findViewById(R.id.ibNoticeClose);
				ibNoticeClose.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						hideNoticeBar();
					}
				});
				tvCardInfo = (TextView) findViewById(R.id.tvCardInfo);
				tvGiftList = (TextView) findViewById(R.id.tvGiftList);
				tvGiftList.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						hideNoticeBar();
						Intent intent=new Intent(TigerActivity.this, GiftBagActivity.class);
						startActivity(intent);
						finish();
					}
				});
				tsiTiger = (TigerScrollImage) findViewById(R.id.tsi_tiger);
				tvDouble = (TextView) findViewById(R.id.tv_double);
				tvBean = (TextView) findViewById(R.id.tv_bean);
				btnAdd = (Button) findViewById(R.id.btn_add);
				btnAdd.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						int bet = Integer.valueOf(tvDouble.getText().toString());
						// The bet lives only as tvDouble's text. Clicks do nothing until the
						// config arrives; with base 10, step 10 and max 50, a bet of 40 becomes
						// 50, but 50 stays because 60 exceeds the max.
						if(configData != null && bet + configData.getStep_integral() <= configData.getMax_integral()){
							bet += configData.getStep_integral();
							tvDouble.setText(bet + "");
						}
					}
				});
				btnMinus = (Button) findViewById(R.id.btn_minus);
				btnMinus.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						int bet = Integer.valueOf(tvDouble.getText().toString());
						// Lowers the bet by one step only while it is above base; with base 10 and
						// step 10, 20 becomes 10 and further clicks do nothing.
						if(configData != null && bet > configData.getBase_integral()){
							bet -= configData.getStep_integral();
							tvDouble.setText(bet + "");
						}
					}
				});
				btnStart = (Button) findViewById(R.id.btn_start);
				btnStart.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						// Locking all three buttons first stops a second spin or a bet change
						// while the request and reel run; every outcome below has to lead to a
						// mHandler message to unlock them.
						btnStart.setClickable(false);
						btnAdd.setClickable(false);
						btnMinus.setClickable(false);
						hideNoticeBar();
						String query="?tiger_id=" + tigerId + "&user_id=" + user.getUser_id() 
								+ "&integral="+tvDouble.getText().toString();
						String url = "http://api.sample.example/v2_tiger/getTiger" + query;
						MgqDataHandler ahrHandler = new MgqDataHandler(TigerActivity.this, true, false){
							@Override 
							public void onSuccess(String json) { 
								super.onSuccess(json);
								Result r=JSON.parseObject(json, Result.class);
								if(r!=null) {
									if(r.getErr_code()==0) {

										try{
											// Kept in fields because they are shown only later,
											// when mHandler receives messages 1 and 3.
											beanGet = r.getData().getGet_integral();
											totalBean = r.getData().getUser_integral();
											user.setIntegral(r.getData().getUser_integral());
											card_count=r.getData().getCard_count();
											// Persists the new balance so a later UserUtil.getUser
											// returns it.
											UserUtil.saveMyUser(TigerActivity.this, user);
											// Each reel value is lowered by one before use, so
											// tiger_1 = 3 is passed as 2; mHandler is handed over
											// so TigerScrollImage gets the handler that drives the
											// win display.
											tsiTiger.start(r.getData().getTiger_1()-1,r.getData().getTiger_2()-1,r.getData().getTiger_3()-1,mHandler);
										} catch (Exception e){
											e.printStackTrace();
										}
										
									} else if(r.getErr_code() == 111) {
										payPopupWindow(tsiTiger,r.getErr_msg());
										mHandler.sendEmptyMessage(0);
									} else {
										myToast(TigerActivity.this, r.getErr_msg(), TIP_TYPE_CRY);
										mHandler.sendEmptyMessage(0);
									}
								} else {
									// A null parse result still unlocks the buttons.
									mHandler.sendEmptyMessage(0);
								}
							}
							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								mHandler.sendEmptyMessage(0);
							}
						};
						ahrHandler.setShowDialog(false);
						ahrHandler.setShowError(true);
						MgqRestClient.get(url, null, ahrHandler);
					}
				});
				// 获取幸运老虎机配置
				String query="?tiger_id=" + tigerId + "&user_id=" + user.getUser_id();
				String url = "http://api.sample.example/v2_tiger/get" + query;
			     MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false){
			     	@Override 
			         public void onSuccess(String json) {
			     		super.onSuccess(json);
			             ConfigResult configResult = JSON.parseObject(json, ConfigResult.class) ;
			             if (configResult != null) {
			            	 configData = configResult.getData() ;
			            	 if (configData != null) {
			            		 tvDouble.setText(configData.getBase_integral() + "");
			            	 }
			             }
			     	}
			     };
			     MgqRestClient.get(url, null, ahrHandler);
		    }
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Collapses the bar vertically over 500 ms; the visibility check makes repeat calls from the
	 * start button, the close button and the gift link do nothing once it is hidden.
	 */
	private void hideNoticeBar(){
		TLog.i(TAG, "====hideNoticeBar");
		if(llNoticeBar.getVisibility() == View.VISIBLE){
			Animation am = new ScaleAnimation(1, 1, 1, 0); 
			am.setDuration(500);
			llNoticeBar.setAnimation(am);
			llNoticeBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirror of hideNoticeBar: it grows the bar from zero height and acts only when the bar is
	 * GONE.
	 */
	private void showNoticeBar(){
		TLog.i(TAG, "====showNoticeBar");
		if(llNoticeBar.getVisibility() == View.GONE){
			Animation am = new ScaleAnimation(1, 1, 0, 1); 
			am.setDuration(500);
			llNoticeBar.setAnimation(am);
			llNoticeBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Logs the JSON given to execute and keeps it in result.
	 */
	private class ConfigDataCall implements HttpConnectionCallback {
	     public String result;
	     public void execute(String json) {
	         // 得到返回的json 可以解析
	         TLog.i("DataCall","json:" + json);
	         result = json;
	     }
	 }
	
	/**
	 * Spin response read with fastjson: err_code 0 carries data, 111 opens the pay popup, and any
	 * other code shows err_msg as a toast.
	 */
	private static class Result
	{
		private int err_code;
		private String err_msg;
		private Data data;
		
		public int getErr_code()
		{
			return err_code;
		}
		public void setErr_code(int err_code)
		{
			this.err_code = err_code;
		}
		public String getErr_msg()
		{
			return err_msg;
		}
		public void setErr_msg(String err_msg)
		{
			this.err_msg = err_msg;
		}
		public Data getData()
		{
			return data;
		}
		public void setData(Data data)
		{
			this.data = data;
		}
		
		/**
		 * Spin outcome: get_integral is shown as the win, user_integral becomes the saved balance,
		 * card_count decides the notice bar, and tiger_1 to tiger_3 are the reel values.
		 */
		private static class Data
		{
			private String info;
			private int get_integral;
			private int user_integral;
			private int status;
			private int card_count;
			
			private int tiger_1;
			private int tiger_2;
			private int tiger_3;
			
			public int getCard_count()
			{
				return card_count;
			}
			public void setCard_count(int card_count)
			{
				this.card_count = card_count;
			}
			public String getInfo()
			{
				return info;
			}
			public void setInfo(String info)
			{
				this.info = info;
			}
			public int getGet_integral()
			{
				return get_integral;
			}
			public void setGet_integral(int get_integral)
			{
				this.get_integral = get_integral;
			}
			public int getUser_integral()
			{
				return user_integral;
			}
			public void setUser_integral(int user_integral)
			{
				this.user_integral = user_integral;
			}
			public int getStatus()
			{
				return status;
			}
			public void setStatus(int status)
			{
				this.status = status;
			}
			public int getTiger_1() {
				return tiger_1;
			}
			public void setTiger_1(int tiger_1) {
				this.tiger_1 = tiger_1;
			}
			public int getTiger_2() {
				return tiger_2;
			}
			public void setTiger_2(int tiger_2) {
				this.tiger_2 = tiger_2;
			}
			public int getTiger_3() {
				return tiger_3;
			}
			public void setTiger_3(int tiger_3) {
				this.tiger_3 = tiger_3;
			}
			
			
		}
	}
	 /**
	  * Same as ConfigDataCall: logs the JSON and keeps it in result.
	  */
	 private class DataCall implements HttpConnectionCallback {
	     public String result;
	     public void execute(String json) {
	         // 得到返回的json 可以解析
	         TLog.i("DataCall","json:" + json);
	         result = json;
	     }
	 }
	 
	/**
	 * Config response; onSuccess reads only data and never checks err_code.
	 */
	public static class ConfigResult {
	    private int err_code;
	    private String err_msg;
	    private ConfigData data;

	    public int getErr_code() {
	        return err_code;
	    }

	    public void setErr_code(int err_code) {
	        this.err_code = err_code;
	    }

	    public String getErr_msg() {
	        return err_msg;
	    }

	    public void setErr_msg(String err_msg) {
	        this.err_msg = err_msg;
	    }

	    public ConfigData getData() {
	        return data;
	    }

	    public void setData(ConfigData data) {
	        this.data = data;
	    }
	}
	/**
	 * Bet bounds: base_integral is the starting bet and the floor that minus stops at,
	 * step_integral is the change per click, and max_integral is the ceiling that add checks
	 * before adding.
	 */
	public static class ConfigData {
	    private int base_integral;
	    private int step_integral;
	    private int max_integral;
	    
		public int getBase_integral() {
			return base_integral;
		}
		public void setBase_integral(int base_integral) {
			this.base_integral = base_integral;
		}
		public int getStep_integral() {
			return step_integral;
		}
		public void setStep_integral(int step_integral) {
			this.step_integral = step_integral;
		}
		public int getMax_integral() {
			return max_integral;
		}
		public void setMax_integral(int max_integral) {
			this.max_integral = max_integral;
		}
	    
	}

}
