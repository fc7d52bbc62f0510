/*
 * Base activity that other screens build on: onCreate registers the activity with the TazaiApp
 * application object, reads the display metrics into two field sets, and registers the WX API,
 * while onDestroy unregisters the activity. Popup helpers inflate full-screen PopupWindows, and
 * the static helpers build custom Toast and AlertDialog views whose icon is chosen by a TIP_TYPE
 * code. mPageStatus is shared state: the confirm and share popups set it to STATUS_HAS_POP, and
 * their buttons reset it to STATUS_NO_POP. Each share helper first checks for a logged-in user and
 * opens LoginActivity if there is none, then either starts authorization when no token is stored
 * or posts the text.
 */
package com.rallerel.tazai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.sys.IntentExtraConst;
import com.rallerel.tazai.sys.JsonParamConst;
import com.rallerel.tazai.sys.JsonPathConst;
import com.rallerel.tazai.sys.TazaiApp;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.WeiboUtil;
import com.rallerel.tazai.vo.ShareParam;
import com.rallerel.tazai.vo.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementing these constant interfaces lets subclasses use their JSON path, JSON param and
 * intent-extra constants without qualification.
 */
public class BaseActivity extends Activity implements JsonPathConst,JsonParamConst,IntentExtraConst{
	private static final String TAG="BaseActivity";
	/**
	 * Filled by getScreenArg in onCreate; density keeps 1.0 until then.
	 */
	protected int swidth;
	protected int sheight;
	protected int densityDpi;
	protected float density=1.0f;
	
	/**
	 * A second copy of the metrics, filled by getScreen; -1 means not measured yet.
	 */
	int sWidth=-1;
	int sHeight=-1;
	float sDensity=1.0f;
	/**
	 * Set to a width bucket by getScreen; it stays -1 if the width reads as zero or negative.
	 */
	int mScreenType=-1;
	/**
	 * Starts at STATUS_NO_POP and is switched by the popup helpers below and by setmPageStatus.
	 */
	private int mPageStatus=STATUS_NO_POP;
	/**
	 * Width buckets assigned in getScreen, from SCREEN_SMALL (6) up to SCREEN_BIG (9).
	 */
	public final static int SCREEN_NORMAL=7;
	public final static int SCREEN_SMALL=6;
	
	public final static int STATUS_HAS_POP=9;
	public final static int STATUS_NO_POP=8;
	
	public final static int SCREEN_MIDDLE=8;
	public final static int SCREEN_BIG=9;
	/**
	 * Static, so a token authorized in one activity is visible to every instance; it is written by
	 * AuthDialogListener.onComplete.
	 */
	public static Oauth2AccessToken accessToken;
	//分享类别定义
	public final static int SHARE_BY_SINA_TYPE=98;
	/**
	 * Share-type codes that genDiscussShareString switches on.
	 */
	public final static int SHARE_BY_TENCENT_TYPE=99;
	public final static int SHARE_BY_WEIXIN_TYPE=97;
	
	public static final int POPUP_SUCCESS = 93;
	public static final int POPUP_FAILED = 94;
	public final static int FREE=97;
	public final static int NOT_FREE=98;
	public final static int OUT_HOUSE=97;
	public final static int IN_HOUSE=98;
	
	/**
	 * Icon codes read by myToast and the myDialog variants; only myDialogOneButton handles
	 * TIP_TYPE_WEIBO.
	 */
	public static final int TIP_TYPE_CRY=0;
	public static final int TIP_TYPE_SMILE=1;
	public static final int TIP_TYPE_QUESTION=2;
	public static final int TIP_TYPE_SURPRISED=3;
	public static final int TIP_TYPE_WEIBO=4;
	
	public final static String EXTRA_FREE="free";
	public final static String EXTRA_INHOUSE="inhouse";
	protected TazaiApp app;
	
	/**
	 * Created in registerWX; isWXRegister holds the result of registerApp, and shareByWeixin
	 * checks it before sending anything.
	 */
	private IWXAPI wxAPI;
	private boolean isWXRegister;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be TazaiApp; any other class
		// throws ClassCastException here.
		app=(TazaiApp)getApplicationContext();
		// Paired with removeActivity in onDestroy, so the app's list holds only activities that
		// are still alive.
		app.addActivity(this);
		getScreenArg();
		getScreen();
		// Runs on every onCreate, so each activity instance gets its own WX API object and
		// registration result.
		registerWX();
	}
	/**
	 * Empty hook that subclasses override to look up their views.
	 */
	protected void findViews(){
	}
	@Override
	protected void onDestroy() {
		// The activity is unregistered before super.onDestroy, while the app reference is still
		// valid.
		app.removeActivity(this);
		super.onDestroy();
	}
	public void getScreenArg(){
		DisplayMetrics metric=new DisplayMetrics();   
		// Pixel sizes come from the default display in its current orientation, so a rotation
		// swaps width and height.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		swidth=metric.widthPixels;
		sheight=metric.heightPixels;
		densityDpi=metric.densityDpi;
		density=metric.density;
	}
	
	private void registerWX(){
		wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		isWXRegister = wxAPI.registerApp("YOUR_WX_APP_ID");
	}
	public void getScreen(){
		DisplayMetrics metric=new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		sWidth=metric.widthPixels;
		sHeight=metric.heightPixels;
		sDensity=metric.density;
		// Example: a width of 720 gives SCREEN_BIG, 540 gives SCREEN_MIDDLE, 320 gives
		// SCREEN_NORMAL and 240 gives SCREEN_SMALL; 600 and 480 fall into the higher bucket.
		if (sWidth>0){
			if (sWidth>=600)
				mScreenType=SCREEN_BIG;
			else if (sWidth<600&&sWidth>=480)
				mScreenType=SCREEN_MIDDLE;
			else if (sWidth>=320&&sWidth<480)
				mScreenType=SCREEN_NORMAL;
			else if (sWidth<320&&sWidth>0)
				mScreenType=SCREEN_SMALL;
		}
		TLog.d(TAG, "sWidth="+sWidth+" sHeight="+sHeight+" sDensity="+sDensity+" mScreenType="+mScreenType);
		
	}
	/**
	 * Show tips popup
	 * @param view
	 * @return popupwindow
	 */
	public PopupWindow popupTipsWindow(View view){
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View tip_popwindow = mLayoutInflater.inflate(R.layout.tips_popup,null);
		Button btnStart = (Button)tip_popwindow.findViewById(R.id.btn_start_tipspopup);	
		
		// Full-screen popup; the layout itself decides which part is visible.
		final PopupWindow popupWindow = new PopupWindow(tip_popwindow,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Anchored to the parent of view, so view must already be attached and its parent must be
		// a View.
		popupWindow.showAtLocation((View)view.getParent(),Gravity.BOTTOM,0,0);
		// A ColorDrawable with color 0 gives a fully transparent background; update() then applies
		// the setting to the popup that is already showing.
		ColorDrawable dw=new ColorDrawable(0);		
		popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The start button is the only handler attached here; it closes the popup and
				// resets mPageStatus.
				popupWindow.dismiss();
				mPageStatus=STATUS_NO_POP;
			}
		});
        
         return popupWindow;
	}
	
	/**
	 * Shows strContent centered, and the pay button leads to RechargeActivity; no reference to the
	 * popup is returned.
	 */
	public void payPopupWindow(View view,String strContent){
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View tip_popwindow = mLayoutInflater.inflate(R.layout.pay_popup,null);
		Button btnPay = (Button)tip_popwindow.findViewById(R.id.btn_pay);
		TextView content = (TextView)tip_popwindow.findViewById(R.id.txt_content);
		content.setText(strContent);
		final PopupWindow popupWindow = new PopupWindow(tip_popwindow,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View)view.getParent(),Gravity.CENTER,0,0);
		ColorDrawable dw=new ColorDrawable(0);		
		popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        btnPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow != null){
					Intent intent = new Intent();
					intent.setClass(BaseActivity.this, RechargeActivity.class);
					// The popup is dismissed before RechargeActivity starts, so it is not left
					// over this activity's window.
					popupWindow.dismiss();
					startActivity(intent);
				}
			}
		});
   
	}
	
	public PopupWindow confirmPopupWindow(View view){
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View tip_popwindow = mLayoutInflater.inflate(R.layout.popup_confirm,null);
		Button btConfirm = (Button)tip_popwindow.findViewById(R.id.btConfirm);
		TextView tvTitle = (TextView)tip_popwindow.findViewById(R.id.title_popup_uniminpage);
		TextView tvContent = (TextView)tip_popwindow.findViewById(R.id.txt_content_popup_uniminpage);
		RelativeLayout layout = (RelativeLayout)tip_popwindow.findViewById(R.id.layout_again_unimipage);
		final PopupWindow popupWindow = new PopupWindow(tip_popwindow,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View)view.getParent(),Gravity.CENTER,0,0);
		ColorDrawable dw=new ColorDrawable(0);		
		popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        // Marked as showing a popup until btConfirm resets the status.
        mPageStatus=STATUS_HAS_POP;
        btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPageStatus=STATUS_NO_POP;
				popupWindow.dismiss();
			}
		});
        
         return popupWindow;
	}
	public static void myToast(Context context,String mesg,int tip_type){
		// Delegates with 2000 passed as the duration.
		myToast(context,mesg,tip_type,2000);
	}
	public static void myToast(Context context,String mesg,int tip_type,int length){
		Toast	 dlg=new Toast(context);
		
		dlg.setDuration(length);
		// Centered, shifted 25 pixels down.
		dlg.setGravity(Gravity.CENTER, 0, 25);
		
		LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View tip_popwindow = mLayoutInflater.inflate(R.layout.mytoast,null);
		TextView tvTipTitle=(TextView)tip_popwindow.findViewById(R.id.tvTipTitle);
		TextView tvTipContent=(TextView)tip_popwindow.findViewById(R.id.tvTipContent);
		ImageView ivTipPic=(ImageView)tip_popwindow.findViewById(R.id.ivTipPic);
		
		
		tvTipContent.setText(mesg);
		// A tip_type with no branch here, TIP_TYPE_WEIBO included, leaves ivTipPic with the
		// background from the layout.
		if (tip_type==TIP_TYPE_CRY){
			ivTipPic.setBackgroundResource(R.drawable.confirm_ok_cry);
		}
		else if (tip_type==TIP_TYPE_SMILE){
			ivTipPic.setBackgroundResource(R.drawable.confirm_ok_smile);
		}
		else if (tip_type==TIP_TYPE_QUESTION){
			ivTipPic.setBackgroundResource(R.drawable.question);
		}
		else if (tip_type==TIP_TYPE_SURPRISED){
			ivTipPic.setBackgroundResource(R.drawable.surprised);
		}
		dlg.setView(tip_popwindow);
		dlg.show();
	}
	
	public static AlertDialog myDialog(Context context, String mesg,int tip_type,OnClickListener confirmListener,OnClickListener cancelListener){
		final AlertDialog dlg=new AlertDialog.Builder(context).create();
		Window window = dlg.getWindow();
		// show() comes before setContentView so the custom layout replaces the content the
		// AlertDialog installs when first shown; findViewById only works after setContentView.
		dlg.show();
		window.setContentView(R.layout.popup_confirm);
		TextView tvTipContent=(TextView)window.findViewById(R.id.tvTipContent);
		ImageView ivTipPic=(ImageView)window.findViewById(R.id.ivTipPic);
		
		
		tvTipContent.setText(mesg);
		if (tip_type==TIP_TYPE_CRY){
			ivTipPic.setBackgroundResource(R.drawable.confirm_ok_cry);
		}
		else if (tip_type==TIP_TYPE_SMILE){
			ivTipPic.setBackgroundResource(R.drawable.confirm_ok_smile);
		}
		else if (tip_type==TIP_TYPE_QUESTION){
			ivTipPic.setBackgroundResource(R.drawable.question);
		}
		else if (tip_type==TIP_TYPE_SURPRISED){
			ivTipPic.setBackgroundResource(R.drawable.surprised);
		}
		
		Button btConfirm = (Button)window.findViewById(R.id.btConfirm);
		// The caller's listener is attached as is, so the dialog closes on confirm only if that
		// listener dismisses it.
		btConfirm.setOnClickListener(confirmListener);
		Button btCancel = (Button)window.findViewById(R.id.btCancel);
		// A null cancelListener falls back to a handler that only dismisses the dialog.
		if (cancelListener==null)
			btCancel.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		else
			btCancel.setOnClickListener(cancelListener);
		
		return dlg;
	}
	
	/**
	 * Single-button variant with a title that also supports the TIP_TYPE_WEIBO icon; a null
	 * confirmListener makes confirm just dismiss the dialog.
	 */
	public static AlertDialog myDialogOneButton(Context context, String mesg,
			String title, int tip_type, OnClickListener confirmListener) {
		
		final AlertDialog dlg=new AlertDialog.Builder(context).create();
		Window window = dlg.getWindow();
		dlg.show();
		window.setContentView(R.layout.popup_confirm_onebutton);
		TextView tvTipContent=(TextView)window.findViewById(R.id.tvTipContent);
		TextView tvPopTitle=(TextView)window.findViewById(R.id.tvPopTitle);
		
		ImageView ivTipPic=(ImageView)window.findViewById(R.id.ivTipPic);
		
		
		tvTipContent.setText(mesg);
		if (tip_type==TIP_TYPE_CRY){
			ivTipPic.setBackgroundResource(R.drawable.confirm_ok_cry);
		}
		else if (tip_type==TIP_TYPE_SMILE){
			ivTipPic.setBackgroundResource(R.drawable.confirm_ok_smile);
		}
		else if (tip_type==TIP_TYPE_QUESTION){
			ivTipPic.setBackgroundResource(R.drawable.question);
		}
		else if (tip_type==TIP_TYPE_SURPRISED){
			ivTipPic.setBackgroundResource(R.drawable.surprised);
		}else if (tip_type==TIP_TYPE_WEIBO){
			ivTipPic.setBackgroundResource(R.drawable.about_weibo);
		}
		
		// The title is set even when it is null, unlike the NoIcon variants, which keep the
		// layout's title.
		tvPopTitle.setText(title);
		Button btConfirm = (Button)window.findViewById(R.id.btConfirm);
		
		if (confirmListener==null){
			btConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
		else{
			btConfirm.setOnClickListener(confirmListener);
			
		}
		
		
		
		return dlg;	
	}
	
	/**
	 * 
	 * 功能描述.单按钮。没有ICON
	 * @param title
	 */
	public static AlertDialog myDialogOneButtonNoIcon(Context context, String mesg,
			String title, OnClickListener confirmListener) {
		
		final AlertDialog dlg=new AlertDialog.Builder(context).create();
		Window window = dlg.getWindow();
		dlg.show();
		window.setContentView(R.layout.popup_confirm_onebutton);
		TextView tvTipContent=(TextView)window.findViewById(R.id.tvTipContent);
		ImageView ivTipPic=(ImageView)window.findViewById(R.id.ivTipPic);
		TextView tvPopTitle=(TextView)window.findViewById(R.id.tvPopTitle);
		
		tvTipContent.setText(mesg);
		// With a null title, tvPopTitle keeps whatever text the layout defines.
		if (title!=null){
			tvPopTitle.setText(title);
		}
		// The icon is hidden, and the message is fixed at 6 lines of 12sp text to fill the space.
		ivTipPic.setVisibility(View.GONE);
		tvTipContent.setLines(6);
		tvTipContent.setTextSize(12);
		Button btConfirm = (Button)window.findViewById(R.id.btConfirm);
		if(confirmListener==null){
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				
					dlg.dismiss();
				}
			});
		}else{
			btConfirm.setOnClickListener(confirmListener);
		}
		return dlg;	
	}
	
	public static AlertDialog myDialogNoIcon(Context context,String mesg,String title,OnClickListener confirmListener,OnClickListener cancelListener){

		final AlertDialog dlg=new AlertDialog.Builder(context).create();
		Window window = dlg.getWindow();
		dlg.show();
		window.setContentView(R.layout.popup_confirm);
		TextView tvTipContent=(TextView)window.findViewById(R.id.tvTipContent);
		ImageView ivTipPic=(ImageView)window.findViewById(R.id.ivTipPic);
		TextView tvPopTitle=(TextView)window.findViewById(R.id.tvPopTitle);
		
		tvTipContent.setText(mesg);
		if (title!=null){
			tvPopTitle.setText(title);
		}
		ivTipPic.setVisibility(View.GONE);
		tvTipContent.setLines(6);
		tvTipContent.setTextSize(12);
		Button btConfirm = (Button)window.findViewById(R.id.btConfirm);
		// With a null confirmListener, no click handler is attached to btConfirm.
		if (confirmListener!=null)
			btConfirm.setOnClickListener(confirmListener);
		Button btCancel = (Button)window.findViewById(R.id.btCancel);
		if (cancelListener==null)
			btCancel.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		else
			btCancel.setOnClickListener(cancelListener);
		
		return dlg;	
	
		
	};

	
    public void showToast(String mes){
    	// Uses the application context, so the toast holds no reference to this activity.
    	Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
    }

 
    public void showLongToast(String mes){
    	Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_LONG).show();
    }
	public int getSwidth() {
		return swidth;
	}
	public void setSwidth(int swidth) {
		this.swidth = swidth;
	}
	public int getSheight() {
		return sheight;
	}
	public void setSheight(int sheight) {
		this.sheight = sheight;
	}
	public float getDensity() {
		return density;
	}
	public void setDensity(float density) {
		this.density = density;
	}
	/**
	 * Lets other classes check whether a confirm or share popup is marked as showing.
	 */
	public int getmPageStatus() {
		return mPageStatus;
	}
	public void setmPageStatus(int mPageStatus) {
		this.mPageStatus = mPageStatus;
	}
	
	
	
	public String getStringLocal(int resId){
		return getResources().getString(resId);		
	}
	
	public int getsWidth() {
		return sWidth;
	}
	public int getsHeight() {
		return sHeight;
	}
	
	public IWXAPI getWxAPI() {		
		return wxAPI;
	}
	public void setWxAPI(IWXAPI wxAPI) {
		this.wxAPI = wxAPI;
	}
	public boolean isWXRegister() {
		return isWXRegister;
	}
	public void setWXRegister(boolean isWXRegister) {
		this.isWXRegister = isWXRegister;
	}
	/**
	 * Fixed message shown with the crying icon.
	 */
	public void showNetErrorToast(){
		myToast(this,"未获取到数据",TIP_TYPE_CRY);
	}
	protected void showCommError(int code, String mesg) {
		// Code 110 also ends this activity and opens LoginActivity; every other code only shows
		// the toast.
		if (code == 110) {
			myToast(this,mesg, TIP_TYPE_CRY);
			// finish() only schedules the close, so startActivity below still runs from this
			// activity.
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			myToast(this,mesg, TIP_TYPE_CRY);
		}
	}
	/**
	 * 分享按钮
	 */
	protected void popShareWindow2(View view,final ShareParam sp){
		// Every option below dismisses the popup and sets the
		// status back to NO_POP.
		mPageStatus=STATUS_HAS_POP;
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View tip_popwindow = mLayoutInflater.inflate(R.layout.share_popup,null);
		
		TextView mShareByWeixin=(TextView)tip_popwindow.findViewById(R.id.popup_weixin_share);
		TextView mShareBySina=(TextView)tip_popwindow.findViewById(R.id.popup_sina_share);
		TextView mShareByTencent=(TextView)tip_popwindow.findViewById(R.id.popup_tencent_share);
		TextView mShareCancel=(TextView)tip_popwindow.findViewById(R.id.popup_cancel);

		final PopupWindow popupWindow = new PopupWindow(tip_popwindow,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// The share sheet slides in from the bottom of the view's parent.
		popupWindow.showAtLocation((View)view.getParent(),Gravity.BOTTOM,0,0);
		ColorDrawable dw=new ColorDrawable(0);		
		popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        mShareByWeixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WeChat sharing takes its id, type, title and description from sp.
				shareByWeixin(sp.getmId(),sp.getTypeid(),sp.getWxTitle(),sp.getWxDesc());
				popupWindow.dismiss();
				mPageStatus=STATUS_NO_POP;
			}
		});
        mShareBySina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TLog.i(TAG,"asdfasdf=================11");
				// Sina sharing posts sp.getSinaDesc() through sp's listener.
				shareBySina(sp.getContext(),sp.getSinaDesc(),sp.getSinaListener());
				popupWindow.dismiss();
				mPageStatus=STATUS_NO_POP;
			}
		});
        mShareByTencent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Tencent option passes sp.getSinaListener() as its request listener.
				shareByQQ(sp.getContext(),sp.getQqDesc(),sp.getSinaListener());
				popupWindow.dismiss();
				mPageStatus=STATUS_NO_POP;
			}
		});      
        
        mShareCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				mPageStatus=STATUS_NO_POP;
			}
		});
		
	}
   
	/**
	 * qq weibo share 
	 */
	public void shareByQQ(Context context ,String desc,RequestListener listener){
		// With no logged-in user, the else branch opens LoginActivity with EXTRA_FINISH_SELF set
		// to true.
		User user=UserUtil.getUser(this);
		if (user!=null){
			String qqToken=WeiboUtil.getQQData(this, user);
			TLog.i(TAG,"====qqToken read");
			// When the stored token is empty, this call only starts authorization and nothing is
			// shared; the user has to share again once authorized.
			if (qqToken.equals("")){
				TLog.i(TAG,"====qqWeiboAuth  === ");
				WeiboUtil.qqWeiboAuth(context);
			}
			else{
				TLog.i(TAG,"====shareQQ  === desc:"+desc);
				// Posts desc with the stored token and reports the result to listener.
				WeiboUtil.shareQQ(qqToken, desc,listener);
			}
		}else{
    		
    		Intent i=new Intent(context,LoginActivity.class);
    		i.putExtra(Constants.EXTRA_FINISH_SELF,true);
    		context.startActivity(i);
    		return;
    	}
	}
	
	public void shareByWeixin(int mId,int typeid,String title,String desc){
		User user=UserUtil.getUser(this);
		// With no logged-in user, LoginActivity is opened with EXTRA_FINISH_SELF set to true and
		// nothing is shared.
		if (user==null){
			Intent i=new Intent(this,LoginActivity.class);
			i.putExtra(Constants.EXTRA_FINISH_SELF,true);
			startActivity(i);
			return;
		}
		TLog.d(TAG, "shareByWeixin and"+" "+user.toString());
		// If registration failed in onCreate, the share is only logged and nothing is sent.
		if (isWXRegister()){
			 TLog.d(TAG, "shareByWeixin and"+" "+"isWXRegister ==true");
			 WeiboUtil.sendShareWX(this,getWxAPI(),user.getUser_id(),mId,typeid,title,desc);		 
		 }
		 else
			 TLog.d(TAG, "shareByWeixin and"+" "+"isWXRegister ==false");
		
	}
	/**
	 * Sina weibo share 
	 */
	public void shareBySina(Context context,String title,RequestListener listener){
		 // A Weibo instance is obtained with the app key and redirect URL on every call.
		 Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://callback.example/program/callback");		
		 
		 User user=UserUtil.getUser(context);
		 if (user!=null){
			Oauth2AccessToken token=AccessTokenKeeper.readAccessToken(context);
			// A missing or empty stored token starts the OAuth dialog instead of posting; once
			// AuthDialogListener keeps a token, a later call posts.
			if (token==null||token.getToken().equals("")){
				mWeibo.authorize(context, new AuthDialogListener());
			}
			else{
				StatusesAPI api=new StatusesAPI(token);
				// Posts title as the status text, with the two extra string arguments left empty,
				// and reports the result to listener.
				api.update(title, "", "", listener);
				// This is logged as soon as the request is issued, not when the post succeeds.
				TLog.i(TAG,"==========share ok");
			}
		 }else{
	    		
	    	Intent i=new Intent(context,LoginActivity.class);
	    	i.putExtra(Constants.EXTRA_FINISH_SELF,true);
			context.startActivity(i);
			return;
	     }
	}
	
	/**
	 * Inner (non-static) class, so it can reach the activity through BaseActivity.this for storing
	 * the token and showing toasts.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Assigned to the static field before the check, so a token that fails isSessionValid
			// still stays there but is neither saved nor announced.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				// The expiry time in milliseconds is formatted only for the log line.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));
				TLog.i(TAG,"认证成功: \r\n"
						+ "expires_in: " + expires_in +"\r\n有效期："+ date);
				// Saving the token lets shareBySina read it back through readAccessToken and post
				// on its next call.
				AccessTokenKeeper.keepAccessToken(BaseActivity.this, accessToken);
				Toast.makeText(BaseActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                    
			}
		}
		
		@Override
		public void onError(WeiboDialogError e) {
			// The error cases only show a long toast; accessToken is not changed.
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * description.
	 *     create share string for dicsuss
	 * @param shareType :share by sina,tencent or weixin
	 * @param title:discuss title 
	 * @return
	 */
	public String genDiscussShareString(int shareType ,String title){
		// Result: share_discuss_msg plus title, then a suffix chosen by shareType. For Sina it is
		// "( @" + share_sina_msg + "  " + share_net_msg + " )" + share_discuss_title_msg; for
		// WeChat it is only share_discuss_title_msg. SHARE_BY_TENCENT_TYPE and any other code add
		// nothing.
		StringBuffer buf=new StringBuffer();
		buf.append(getString(R.string.share_discuss_msg));
		buf.append(title);
		switch(shareType){
		case BaseActivity.SHARE_BY_WEIXIN_TYPE:
			buf.append(getString(R.string.share_discuss_title_msg));
			break;
		case BaseActivity.SHARE_BY_SINA_TYPE:
			buf.append("( ");
			buf.append("@");
			buf.append(getString(R.string.share_sina_msg));
			buf.append("  ");
			buf.append(getString(R.string.share_net_msg));
			buf.append(" )");
			buf.append(getString(R.string.share_discuss_title_msg));
			break;
		}
		return buf.toString();
		
	}
}
