/*
 * Pops up the rules page for an activity identified by obj_id and type_id. It fetches the tips
 * from the server, then fills in the title, participant count, rules text and a gift carousel. The
 * start button first calls the continue endpoint, and only on success doJumpPage routes to the
 * screen for that activity type and closes this page. The right-hand button opens a result screen
 * chosen by type. The static helpers doJumpPage and tipDownTVapk can be called from other
 * activities. tipDownTVapk shares the static tvapkUrl between its network callback and its dialog
 * button.
 */
package com.rallerel.tazai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.TazaiApp;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.LotteryGift;
import com.rallerel.tazai.vo.RApk;
import com.rallerel.tazai.vo.Tips;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动说明页
 *
 */
public class TipsPage extends BaseActivity {
	public static final String TAG = "TipsPage";

	/** 活动id */
	private int mObjId = -1;
	/** 活动类型 -- 幸运转盘：1, 抽奖:3 ,投票:2,互动问答:6 搞怪虎 : 7*/
	private int mTypeId = -1;
	/** 开始 */
	private Button  mBtnStart;
	/** 活动内容标题、内容 */
	private TextView mTxtTipsContentTitle, mTxtTipsContent;
	private Button btnLeft,btnRight;
	private User mUser;
	private Tips mTips;
	/**数据*/
	List<LotteryGift> fList;
	private List<ImageView> imageViews;
	//每个轮播款的说明文字
	private String[] titles;
	private TextView tvTitle,tvJoinNumber;
	//每个轮播图对应的红点
	private List<View> dots;
	//当前轮播的图片位置
	private int currentItem = 0;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
		// -1 marks a missing extra; onCreate only builds the page when both ids are present.
		mObjId = getIntent().getIntExtra("obj_id", -1);
		mTypeId = getIntent().getIntExtra("type_id", -1);
		// Without both ids no layout is set, and a toast is shown before the page finishes.
		if (mObjId != -1 && mTypeId != -1) {
			// The same default drawable covers loading, empty URI and failure; images are cached
			// in memory and on disk and drawn with corners of radius 10.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.tips_big_default)
			.showImageForEmptyUri(R.drawable.tips_big_default)
			.showImageOnFail(R.drawable.tips_big_default)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
			setContentView(R.layout.tips_popup);
			bindControls();
			getData();
		} else {
			showNetErrorToast();
			finish();
		}
		TLog.i(TAG, "====width"+swidth);
		
	}
	/**
	 * Height for a 4:3 cell, truncated to an int; for example, width 720 gives 540.
	 */
	int cellHeight(int width){
		return (int)(width*3.0f/4.0f); 
	}
	public void bindControls() {
		MyClickListener l = new MyClickListener();
		mBtnStart = (Button)findViewById(R.id.btn_start_tipspopup);
		tvJoinNumber=(TextView) findViewById(R.id.tvJoinNumber);
		
		btnLeft=(Button) findViewById(R.id.titleLeft);
		btnRight=(Button) findViewById(R.id.content_button);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		mTxtTipsContentTitle = (TextView)findViewById(R.id.txt_content_title_tipspopup);
		mTxtTipsContent = (TextView)findViewById(R.id.txt_content_tipspopup);
		mBtnStart.setOnClickListener(l);
		btnLeft.setOnClickListener(l);
		btnRight.setOnClickListener(l);
		// The result button appears for types 6, 101, 12 and 8; types 12 and 8 also get the rank
		// background. All other types get INVISIBLE, though updateUI may show it later for type
		// 10.
		if(mTypeId==6||mTypeId==101||mTypeId==12||mTypeId==8){
			btnRight.setVisibility(View.VISIBLE);
			if(mTypeId==12||mTypeId==8){
				btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tips_right_rockrank));
			}
		}else{
			btnRight.setVisibility(View.INVISIBLE);
		}
	
	}

	/**
	 * The query carries both ids, e.g. obj_id=5 and type_id=10 give "?obj_id=5&type_id=10". The
	 * response is parsed into mTips in the handler callback, and updateUI runs only after that.
	 */
	public void getData() {

		StringBuffer url = new StringBuffer();
		url.append("http://api.service.example/v2_interaction/tips");
		url.append("?");
		url.append("obj_id");
		url.append("=");
		url.append(mObjId);
		url.append("&");
		url.append("type_id");
		url.append("=");
		url.append(mTypeId);
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				mTips = JSON.parseObject(response, Tips.class);
		
				updateUI();

			}
		};
		MgqRestClient.get(url.toString(), null, mgqDataHandler);
	}

	public void updateUI() {
		if (mTips.getData() != null) {
			//如果已参加过:mTypeId-活动类型10-时间竞猜,
			if(mTypeId==10&&mTips.getData().getHas_joined()==1){
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_tips_right_qa);
			}
			tvTitle.setText(mTips.getData().typename);
			tvTitle.setTextColor(getResources().getColor(R.color.remain_scratchcards_tv));
			// For a join_number of 120 this shows "120人参与".
			tvJoinNumber.setText(mTips.getData().join_number+"人参与");
			// Any exception while filling the text or building the carousel is caught and printed,
			// leaving whatever was already set on screen.
			try {
				String titleStr = mTips.getData().getTitle();
				String content = mTips.getData().getTips();
				mTips.getData().getSpend_desc();
				mTxtTipsContentTitle.setText(titleStr);
				mTxtTipsContent.setText(content);
				if (mTips.getData() != null) {
					ArrayList<LotteryGift> giftList = mTips.getData().getGift();
					// The carousel is built only when there is at least one gift.
					if (giftList != null && giftList.size() > 0) {
						initFlash(giftList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The continue endpoint must answer successfully before the jump happens; on failure the user
	 * stays on this page.
	 */
	public void checkLogin() {
		StringBuffer url = new StringBuffer();
		url.append("http://api.service.example/v2_interaction/continue/");
		url.append("?");
		url.append("obj_id");
		url.append("=");
		url.append(mObjId);
		url.append("&type_id");
		url.append("=");
		url.append(mTypeId);
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {

				super.onSuccess(response);

				doJumpPage(TipsPage.this, mTypeId, mObjId);
			}
		};
		MgqRestClient.get(url.toString(), null, mgqDataHandler);
	}

	/**
	 * 页面跳转 -- 请使用Activity启动
	 * */
	public static void doJumpPage(Context context, int typeId, int obj_id) {

		// Each type maps to its own target screen and to its own extra key (turn_id, drawn_id,
		// discuss_id, tigerId, question_commond_id or obj_id). Types 2 and 8 both open VotePage
		// and are told apart by type_id.
		Intent intent = new Intent();
		if (typeId == 1) {
			intent.setClass(context, TurntableActivity.class);
			intent.putExtra("turn_id", obj_id);
		} else if (typeId == 3) {
			intent.setClass(context, LuckShakeActivity.class);
			intent.putExtra("drawn_id", obj_id);//抽奖
		} else if (typeId == 4) {
			intent.setClass(context, DiscussPage.class);
			intent.putExtra("discuss_id", obj_id);
		} else if (typeId == 6) {
			intent.setClass(context, AnswerActivity.class);
			// With NO_HISTORY the answer screen is dropped from the back stack once the user
			// leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("obj_id", obj_id);
		} else if (typeId == 7) {
			intent.setClass(context, TigerActivity.class);
			intent.putExtra("tigerId", obj_id);
		} else if (typeId == 8) {
			intent.setClass(context, VotePage.class);
			intent.putExtra("obj_id", obj_id);
			intent.putExtra("type_id", typeId);
		} else if (typeId == 2) {
			intent.setClass(context, VotePage.class);
			intent.putExtra("obj_id", obj_id);
			intent.putExtra("type_id", typeId);
		} else if (typeId == 10) {//竞猜
			intent.setClass(context, TimeAnswerActivity.class);
			intent.putExtra("question_commond_id", obj_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		} else if (typeId == 101) {//投票pk
			intent.setClass(context, PkActivity.class);
			intent.putExtra("obj_id", obj_id);
		}else if (typeId == 12) {
			intent.setClass(context, RockActivity.class);
			intent.putExtra("obj_id", obj_id);
		}
		else if (typeId == 15) {
			
			// Type 15 targets another app's component through an explicit action. If
			// isIntentAvailable finds a match it is started directly; otherwise the user is asked
			// to download that app. This branch never finishes the caller.
			try {
				ComponentName componentName =
						  new ComponentName("com.rallerel.imgo.activity", "com.rallerel.imgo.activity.ExtraJumpActivity");
				intent.setComponent(componentName);
				intent.setAction("com.rallerel.imgo.activity.ExtraJumpActivity.APP_CALL");
				
				boolean canStart = TazaiApp.isIntentAvailable(context, intent);
				
				if(canStart){
					context.startActivity( intent );	
				}else{
					tipDownTVapk(context);
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				return;
			}

			
		}
		else {
			// Any type not listed falls back to NoMatchedActivity.
			intent.setClass(context, NoMatchedActivity.class);
		}
		TLog.d(TAG,"obj_id="+obj_id+"\ufffd?--------typeId---"+typeId);
		// For every type except 15 the target is started and the caller is finished; the cast
		// means context must be an Activity here.
		if (typeId != 15) {
			context.startActivity(intent);

			((Activity)context).finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The start button goes through checkLogin, the title-bar left button closes the page, and
	 * content_button opens the result screen for mTypeId.
	 */
	class MyClickListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleLeft:
				finish();
			break;
			// 参加活动
			case R.id.btn_start_tipspopup:
				checkLogin();
				break;
				
			// 查看结果
			case R.id.content_button:
				TLog.d(TAG, "mTypeId------------------"+mTypeId);
				switch (mTypeId) {
				// Type 2 opens LuckShakeActivity with drawn_id, not VotePage as doJumpPage does.
				case 2:
				{
					Intent intent = new Intent(TipsPage.this,
							LuckShakeActivity.class);
					intent.putExtra("drawn_id", mObjId);
					startActivity(intent);
					break;
				}
				case 6: //互动答题
				{
					Intent intent = new Intent(TipsPage.this,
							TopAnswerActivity.class);
					intent.putExtra("obj_id", mObjId);
					startActivity(intent);
					break;
				}
				case 8:
				    {
						//投票结果
						Intent intent = new Intent(TipsPage.this,
								VoteResultPage.class);
						intent.putExtra("obj_id", mObjId);
						startActivity(intent);
						break;
					}
				case 10:
				{
					//竞猜结果页面
					Intent intent = new Intent(TipsPage.this,
							TimeResultActivity.class);
					intent.putExtra("obj_id", mObjId);
					startActivity(intent);
					break;
				}
				case 11:
				{
					//pk结果页面
					Intent intent = new Intent(TipsPage.this,
							PKResultPage.class);
					intent.putExtra("obj_id", mObjId);
					startActivity(intent);
					break;
				}
				case 101:
				{
					//投票pk结果页面
					Intent intent = new Intent(TipsPage.this,
							PKResultPage.class);
					intent.putExtra("obj_id", mObjId);
					startActivity(intent);
					break;
				}
				case 12:
				{	
					// Type 12 marks the launch with isTipsPage and also finishes this page, unlike
					// the other result cases.
					Intent intent=new Intent(TipsPage.this,LuckyRockResultActivity.class);
					intent.putExtra("isTipsPage", true);
					intent.putExtra("obj_id", mObjId);
					startActivity(intent);
					finish();
					break;
				}
				default:
					break;
				}
				
				break;
			default:
				break;
			}
		}
	}
	/* 礼品轮播图 */
    private void initFlash(ArrayList<LotteryGift> giftList) {
			// Builds one ImageView per gift, loaded asynchronously with options, and reveals the
			// matching indicator dot.
			LinearLayout llDots = (LinearLayout) findViewById(R.id.llDots);
			ViewPager vp = (ViewPager) findViewById(R.id.vp);
			fList = giftList;
			imageViews = new ArrayList<ImageView>();
			dots=new ArrayList<View>();
			if (fList != null) {
				for (int i = 0; i < fList.size(); i++) {
					// Stops at six pages because the layout has only the six dots v_dot0 to
					// v_dot5; eight gifts give six pages and six dots.
					if(i==6){
						break;
					}
					LotteryGift temp = fList.get(i);
                	ImageView imageView = new ImageView(this);
                	android.widget.LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(
                	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                	imageView.setLayoutParams(p);
                	TLog.i(TAG, "temp.getBig_pic()"+temp.getBig_pic());
                	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                	imageViews.add(imageView);
                	imageLoader.displayImage(temp.getBig_pic(), imageView,options);
    				if(i==0){
    					View dot= findViewById(R.id.v_dot0);
    					dot.setVisibility(View.VISIBLE);
    					dots.add(dot);
    				}else if(i==1){
    					View dot= findViewById(R.id.v_dot1);
    					dot.setVisibility(View.VISIBLE);
    					dots.add(dot);
    				}else if(i==2){
    					View dot= findViewById(R.id.v_dot2);
    					dot.setVisibility(View.VISIBLE);
    					dots.add(dot);
    				}else if(i==3){
    					View dot= findViewById(R.id.v_dot3);
    					dot.setVisibility(View.VISIBLE);
    					dots.add(dot);
    				}else if(i==4){
    					View dot= findViewById(R.id.v_dot4);
    					dot.setVisibility(View.VISIBLE);
    					dots.add(dot);
    				}else if(i==5){
    					View dot= findViewById(R.id.v_dot5);
    					dot.setVisibility(View.VISIBLE);
    					dots.add(dot);
    				}
				}
			}else{
				return;
			}
			// The adapter and the listener read imageViews and dots, so both lists must be filled
			// before this point.
			vp.setAdapter(new MyAdapter());//设置填充ViewPager页面的适配器
			// 设置一个监听器，当ViewPager中的页面改变时调用
			vp.setOnPageChangeListener(new MyPageChangeListener());

	}
    
 /**
  * The pages are the prebuilt ImageViews. instantiateItem adds the view to the pager and returns
  * the view itself as its key, which is why isViewFromObject compares by identity and destroyItem
  * removes that same view.
  */
 private class MyAdapter extends PagerAdapter{			
 	@Override
 	public int getCount() {
  				return imageViews!=null?imageViews.size():0;
 	}
 	@Override
 	public boolean isViewFromObject(View view, Object object) {
  				return view==object;
 	}
 	@Override
 	public void startUpdate(View container) {
  				
 	}
 	/**
  			 * 添加并返回当前页的图片
  			 */
 	@Override
 	public Object instantiateItem(View container, int position) {
  				((ViewPager)container).addView(imageViews.get(position));
  				return imageViews.get(position);
 	}
 	@Override
 	public void destroyItem(View container, int position, Object object) {
  				((ViewPager)container).removeView((View)object);				
 	}
 	@Override
 	public void finishUpdate(View container) {
  				
 	}
 	@Override
 	public void restoreState(Parcelable state, ClassLoader loader) {
  				
 	}
 	@Override
 	public Parcelable saveState() {
  				// No pager state is saved, so the position is not restored by the adapter.
  				return null;
 	}
 	}
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
        /**
         * Starts at 0 to match the pager's first page, so the first swipe resets dot 0.
         */
        private int oldPosition = 0;  
   
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {  
   
        }  
   
        public void onPageSelected(int position) {  
            // Records the page in currentItem, then moves the focused background from the previous
            // dot to the current one.
            currentItem = position;  
            //将先前位置改变为原始，position为当前位置，将当前位置设为选中
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);  
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);  
            oldPosition = position;  
        }  
        public void onPageScrollStateChanged(int state) {  
   
        }  
    }
	
	/**
	 * 芒果TV跳转apk地址.
	 */
	public static String tvapkUrl = "";
	
	/**
	 * 从服务器获取芒果TV安装包地址,并提示下载
	 */
	public static void tipDownTVapk(final Context context){
			
			// The platform parameters from UserUtil are appended straight after the path.
			String url = "http://api.service.example/v2_version/mgtv" + UserUtil.getWHComParm(context);
			
			MgqDataHandler ahrHandler = new MgqDataHandler(context,true,false){
				
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					
					// 解析JSon格式的数据
					RApk apk = JSON.parseObject(response, RApk.class);
					// The link is replaced only when the response has a data object; otherwise
					// tvapkUrl keeps its earlier value.
					if(apk.getData()!=null){
						tvapkUrl = apk.getData().getLink();
						
					}
					
				}
			};
			
			// The request is asynchronous, so the dialog below is shown at once without waiting
			// for the link.
			MgqRestClient.get(url,null,ahrHandler);
			
			/**
			 *监听类  
			 */
			class MyListener implements View.OnClickListener{
				 AlertDialog dlg;
				 
				@Override
				public void onClick(View v) {
					// Only a link containing ".apk" after its first character is opened, through
					// ACTION_VIEW, and the dialog is then dismissed; otherwise the dialog stays
					// open.
					if(tvapkUrl.indexOf(".apk")>0) {
						Uri uri = Uri.parse(tvapkUrl);   
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
						context.startActivity(intent);
						dlg.dismiss();
						}
					}
				
				/**
				 * The listener has to exist before myDialog is called, so the dialog is handed to
				 * it afterwards; until then dlg is null.
				 */
				public void setDlg(AlertDialog dialog){
					dlg = dialog;
				}
				
			}
			MyListener okL = new MyListener();
			
			// No listener is passed for the second button (null).
			AlertDialog dlg = myDialog(context, "您未安装芒果tv或版本较低是否下载安装?", TIP_TYPE_QUESTION, okL,null);
			okL.setDlg(dlg);
			 	  
		
	}
}
