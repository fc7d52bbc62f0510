/*
 * Shows one recharge order fetched from the server and lets the user pay for it either through an
 * in-app secure-pay client or through a web page. onCreate binds the views and reads the pay id,
 * then getData requests the order. The response is stored in rorder, and updateUI fills in the
 * title and price and enables the two payment-method rows, which set isClientPay. The pay button
 * copies the order out of rorder and branches on isClientPay: client payment hands the trade
 * string to MobileSecurePayer, whose result comes back through mHandler, while web payment opens
 * WebActivity with the order's pay URL.
 */
package com.rallerel.tazai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.android.appDemo4.BaseHelper;
import com.alipay.android.appDemo4.MobileSecurePayHelper;
import com.alipay.android.appDemo4.MobileSecurePayer;
import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Order;
import com.rallerel.tazai.vo.ROrder;
import com.rallerel.tazai.vo.User;

public class OrderActivity extends BaseActivity{
	private static final String TAG = "OrderActivity";
    private Order myOrder = null;
    private Button titleLeft;
    private Button content_button;
    private Button btnPay;
    private TextView tvTitle, tvOrder, tvPrice;
    private ImageView ivWeb, ivClient;
    private RelativeLayout llWeb, llClient;
    private User user;
    private ROrder rorder;
    /**
     * Pay id from the launching intent's extras; it is read only when a user is stored, and
     * getData requests the order only when it is above zero.
     */
    private int payid;
    private ProgressDialog mProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        init();
        getData();
	}
	
    private void init(){
    	// Web payment is the default until the client row is tapped; the row listeners are wired
    	// only in updateUI, after the order has loaded.
    	isClientPay = false;
    	user = UserUtil.getUser(this);
        titleLeft = (Button) findViewById(R.id.titleLeft);
        titleLeft.setVisibility(View.VISIBLE);
        titleLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        content_button = (Button) findViewById(R.id.content_button);
        content_button.setVisibility(View.INVISIBLE);
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("获取芒果豆");
        
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        ivClient = (ImageView) findViewById(R.id.ivClient);
        ivWeb = (ImageView) findViewById(R.id.ivWeb);
        llClient  = (RelativeLayout) findViewById(R.id.llClient);
        llWeb = (RelativeLayout) findViewById(R.id.llWeb);
        
        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		    	// Nothing happens until an order response has arrived, since checkOrder returns
		    	// false while rorder is null.
		    	if(checkOrder()){
					if(isClientPay) {
				        String baseOrderInfo = myOrder.getTrade();
						// A null string, or one of 30 characters or fewer, is ignored without any
						// message to the user; the same check guards the web branch.
						if (baseOrderInfo != null && baseOrderInfo.length() > 30) {
					        String orderInfo = baseOrderInfo;
							payOrderClient(orderInfo);
						}
					}else{
						String baseOrderInfo = myOrder.getWap_pay_url();
						if (baseOrderInfo != null && baseOrderInfo.length() > 30) {
							String orderInfo = baseOrderInfo;
							payOrderWeb(orderInfo);
						}
			    	}
		    	}
			}
        });
        if(user !=null) {
        	payid = this.getIntent().getExtras().getInt("payid");
        }
    }
   
    /**
     * Copies the response payload into myOrder, so the pay button always acts on the latest loaded
     * order; a response with no payload gives a toast and returns false.
     */
    private boolean checkOrder(){
    	boolean ret = false;
    	if(rorder!=null) {
			myOrder = rorder.getData();
			if (myOrder == null) {
				showToast("订单有误,请返回重试");
			}else{
				ret = true;
			}
    	}
    	return ret;
    }
    
    private void payOrderWeb(String orderInfo){
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", orderInfo);
		intent.putExtra("title", "充值");
		startActivity(intent);
    }
    
    private void payOrderClient(String orderInfo){
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// Stops here if the secure-pay client is not detected; detectMobile_sp decides what the
		// user sees in that case.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist)
			return;
		// check the info of partner and seller
		if (!checkInfo())
		{
			BaseHelper.showDialog(this, "提示","缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",R.drawable.infoicon);
			return;
		}
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			// The 1 passed as the message code must match case 1 in mHandler, where the pay result
			// is parsed.
			boolean bRet = msp.pay(orderInfo, mHandler, 1, this);
			if (bRet) {
				// Any earlier progress dialog is dismissed first so that only one is shown; it is
				// closed again when the result message arrives.
				closeProgress();
				mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
			}
		} catch (Exception ex) {
			Toast.makeText(OrderActivity.this, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
		}
    }
    
	private void getData() {
		// The request is built from the user's stored id, the pay id and the shared common
		// parameters; the callback replaces rorder and redraws.
		if (user!=null && payid > 0) {
			String url = "http://api.service.example/v2_pay/order"
					+ "?_id=" + user.getMongodb_id()
					+ "&pay_id=" + payid
					+ UserUtil.getComParm(this);
			MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
				public void onSuccess(String response) {
					super.onSuccess(response);
					rorder = JSON.parseObject(response, ROrder.class);
					updateUI();
				}
			};
			MgqRestClient.get(url, null, ahrHandler);
		}else {
			showToast("选择的订单有误");
		}
	}
    
	private void next() {

	}
	
	/**
	 * Does nothing when the response or its payload is null, which leaves the payment-method rows
	 * without listeners.
	 */
	private void updateUI() {
		if(rorder!=null && rorder.getData()!=null){
			tvOrder.setText(rorder.getData().getTitle());
			tvPrice.setText(rorder.getData().getPrice()+"元");
			llClient.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ivClient.setImageResource(R.drawable.recharge_check_box_true);
					ivWeb.setImageResource(R.drawable.recharge_check_box_false);
					isClientPay = true;
				}
			});
			llWeb.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ivWeb.setImageResource(R.drawable.recharge_check_box_true);
					ivClient.setImageResource(R.drawable.recharge_check_box_false);
					isClientPay = false;
				}
			});
		}
	}
	
	/**
	 * check the account info
	 */
	private boolean checkInfo() {
		String partner = "PARTNER_ID_PLACEHOLDER";
		String seller = "SELLER_ID_PLACEHOLDER";
		if (partner == null 
				|| partner.length() <= 0 
				|| seller == null
				|| seller.length() <= 0)
			return false;
		
		return true;
	}

	/**
	 * Nulls the field after dismissing, so repeated calls from pay start and pay result do no
	 * harm.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isKeyDown = false;
		// Back finishes the activity and consumes the key; any other key returns false without
		// reaching the base class handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseHelper.log(TAG, "onKeyDown back");
			finish();
			isKeyDown = true;
		}
		return isKeyDown;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	private boolean isClientPay = false;
	/**
	 * Receives the pay client's result on the main thread; msg.obj is read as the raw result
	 * string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, "====aaa===:"+strRet);
				switch (msg.what) {
				case 1: // pay result
				{
					closeProgress();
		
					BaseHelper.log(TAG, strRet);
		
					try
					{
						// Extracts the text between "resultStatus={" and "};memo=". For
						// "resultStatus={abc};memo={}" the start is 0 + 14 = 14 and the end is 17,
						// giving "abc", which is passed to MainActivity as tradeStatus.
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						TLog.i(TAG, "====tradeStatus:"+tradeStatus);
						Intent intent = new Intent(OrderActivity.this,
								MainActivity.class);
						intent.putExtra("tradeStatus", tradeStatus);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
							// If either marker is missing, substring throws and the raw result
							// string is shown in a dialog instead.
							BaseHelper.showDialog(OrderActivity.this, "提示", strRet,
									R.drawable.infoicon);
					}
			
			break;
		}
		}
			super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
		}
		}
	};
	
	
	/**
	 * Treats cancelling a dialog as a back press on the given activity, which in OrderActivity
	 * finishes it.
	 */
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
