/*
 * Shows the winner lists of one lucky-rock round, which is looked up by the obj_id intent extra.
 * onCreate checks the extra, binds the screen's views and hides both the result panel and the
 * no-result panel. It then fetches the result over HTTP, and the success callback parses it and
 * hands it to updateUI, which reveals one of the two panels. updateUI builds the result panel by
 * inflating one block per round and one row per winner. It reuses the shared row fields that
 * initWinnerUI refills for each row, so those fields only ever point at the most recent row.
 */
package com.rallerel.tazai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Lucker;
import com.rallerel.tazai.vo.LuckerData;
import com.rallerel.tazai.vo.LuckyUser;
import com.rallerel.tazai.vo.RockResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LuckyRockResultActivity extends BaseActivity{

	private LayoutInflater inflater;
	private Lucker lucker;
	private ProgressDialog loadDialog;
    private static final String TAG = "LuckyRockResultActivity";

    private DisplayImageOptions options;
    private DisplayImageOptions giftOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    //是否有中奖结果
    private static final int has_result = 1;
	
    /**显示结果的布局*/
	private LinearLayout result_bg_linear;
	/**无人参与的布局*/
	private LinearLayout noresult_bg;
	
	/**中奖名单上方的日期*/
	private TextView timeresult_publish;
	/**用来存放结果view的外面的LinearLayout*/
	private LinearLayout winners_view;
	/**中奖用户item*/
	private View winner_item_view;
	
	/**中奖用户的头像*/
	private ImageView headImageView;
	/**中奖用户的名字*/
	private TextView nameTextView;
	/**得奖用户的电话*/
	private TextView telTextView;
	/**奖品图片*/
	private ImageView giftImageView;
	/**奖品的文字*/
	private TextView giftTextView;
	
	private TextView noresult_tips_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//初始化不同图片的显示选项
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.rockhead_default_img)
				.showImageForEmptyUri(R.drawable.rockhead_default_img)
				.showImageOnFail(R.drawable.rockhead_default_img)
				.cacheOnDisc()
				.build();
		// Gift pictures get their own placeholder, separate from the avatar options above; both
		// sets of options cache images to disc.
		giftOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.all_default)
				.showImageForEmptyUri(R.drawable.all_default)
				.showImageOnFail(R.drawable.all_default)
				.cacheOnDisc()
				.build();
		
		//获取上个界面传递过来的数据
		int objId = getIntent().getIntExtra("obj_id", -1);
		TLog.d(TAG, "??????mObjId="+objId);
		// -1 is the default returned when the extra is absent, so the screen has no round to show
		// and closes after the error toast; returning here skips the layout and request setup
		// below.
		if (objId == -1) {
			showNetErrorToast();
			finish();
			return;
		}
		
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.lucky_rockresult_layout);
		
		// findViews must run after setContentView and before hideView, because hideView
		// dereferences the panels that findViews assigns.
		findViews();
		
		// Both panels stay hidden until the response decides which one to show.
		hideView();
		
		//开始加载数据
		loadData(objId);
	}
	
	/**
	 * Builds the request URL: obj_id 42 gives .../v2_rock/result?obj_id=42, and the shared
	 * parameters from UserUtil.getComParm are appended before the GET is issued.
	 */
	private void loadData(int obj_id){
		//开始组装请求url
		StringBuffer url = new StringBuffer();
		url.append("http://api.mediaservice.example");
		url.append("/v2_rock/result");
		url.append("?");
		url.append("obj_id");
		url.append("=");
		url.append(obj_id);
        //输出
        TLog.d(TAG, "中奖名单请求的url:"+url.toString());
		
		MgqDataHandler ahrHandler = new MgqDataHandler(LuckyRockResultActivity.this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// Only the data part of the parsed RockResult is passed on; updateUI runs inside
				// this callback, so the views are filled only after the request succeeds.
				RockResult data = JSON.parseObject(response.toString(), RockResult.class);
				updateUI(data.getData());
			}
		};
		MgqRestClient.get(url.toString()+UserUtil.getComParm(this), null, ahrHandler);

	}
	
	private void updateUI(LuckerData data){
		TLog.d(TAG, "是否有数据："+data.getStatus());
			
		if(has_result == data.getStatus()){
			//有数据显示结果
			noresult_bg.setVisibility(View.GONE);
			result_bg_linear.setVisibility(View.VISIBLE);
			ArrayList<Lucker> luckers = data.getLucker();
			// Each round becomes its own block, holding the round's time above its winner rows;
			// blocks are appended in the order the server lists them.
			for (Lucker lucker : luckers) {
				//对每一轮中奖名单进行布局
				View results_view=inflater.inflate(R.layout.re, null); 
				//中奖用户外面的日期
				timeresult_publish=(TextView) results_view.findViewById(R.id.timeresult_publish);
				//装中奖用户的容器
				winners_view=(LinearLayout) results_view.findViewById(R.id.winners_view);
				//设置中奖日期
				timeresult_publish.setText(lucker.getTime());
				ArrayList<LuckyUser> users = lucker.getUsers();
				int len = users.size();
				for (int i = 0; i < users.size(); i++) {
					// Inflates a fresh row and repoints the shared row fields at it; a new row is
					// needed for each winner because a view can be added to only one parent.
					initWinnerUI();
					
					// The row background depends on position within the round: with len 3, row 0
					// gets the top background, row 1 the middle and row 2 the bottom, while a lone
					// winner (len 1) gets the single-item background.
					LuckyUser user = users.get(i);
					//判断背景
					if(i==0&&1==len){
						//说明只有一个
						winner_item_view.setBackgroundResource(R.drawable.personal_lv_bg);
					}else if (i==0) {
						//第一个
						winner_item_view.setBackgroundResource(R.drawable.personal_lv_top);
					}else if (i==len-1) {
						//最后一个
						winner_item_view.setBackgroundResource(R.drawable.personal_lv_bottom);
					}else {
						winner_item_view.setBackgroundResource(R.drawable.personal_lv_middle);
					}
					//设置名字
					nameTextView.setText(user.getNickname());
					//设置电话
					telTextView.setText(user.getPhone());
					//设置头像
					TLog.d(TAG, "user.getAvatar_key()="+user.getAvatar_key());
					imageLoader.displayImage(user.getAvatar_key(), headImageView, options);
					//设置礼品
					imageLoader.displayImage(user.getGift_pic(), giftImageView, giftOptions);
					giftTextView.setText(user.getGift_name());
					
					// The row is attached to the current round's container only after all its
					// fields are set; the next iteration's initWinnerUI then overwrites the shared
					// fields.
					winners_view.addView(winner_item_view);
				}
				result_bg_linear.addView(results_view);
			}
			
		}else{
			//无数据
			noresult_bg.setVisibility(View.VISIBLE);
			// Only the no-result panel is shown, with the server's description as its text.
			noresult_tips_view.setText(data.getDesc());
			result_bg_linear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call replaces winner_item_view and its five child fields, so these fields are valid
	 * only for the row currently being built.
	 */
	private void initWinnerUI(){
		winner_item_view = inflater.inflate(R.layout.luckresult_winners_item, null);
		headImageView = (ImageView) winner_item_view.findViewById(R.id.headimg_winner_img);
		nameTextView = (TextView) winner_item_view.findViewById(R.id.winnername_view);
		telTextView = (TextView) winner_item_view.findViewById(R.id.winnertelephone_view);
		giftImageView = (ImageView) winner_item_view.findViewById(R.id.rockgift_img);
		giftTextView = (TextView) winner_item_view.findViewById(R.id.gift_txt);
		
	}
	
	private void hideView(){
		//默认隐藏掉无人参与的布局
		noresult_bg.setVisibility(View.GONE);
		//装载结果的布局默认不显示
		result_bg_linear.setVisibility(View.GONE);
		
	}

	/**
	 * Sets the header title, wires the back button to the normal back behaviour, hides the
	 * header's action button, and binds the two panels plus the no-result tip text that hideView
	 * and updateUI use later.
	 */
	@Override
	protected void findViews() {
		//设置中奖名单
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(R.string.rock_result_title);
		
		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button btnAction = (Button) this.findViewById(R.id.btn_action);
		btnAction.setVisibility(View.GONE);
		
		//无人参与的布局背景
		noresult_bg = (LinearLayout) this.findViewById(R.id.noresult_bg);
		//显示结果的布局背景
        result_bg_linear = (LinearLayout) this.findViewById(R.id.result_bg_linear);
        //提示文字
        noresult_tips_view = (TextView) this.findViewById(R.id.noresult_tip_view);
        
	}
}
