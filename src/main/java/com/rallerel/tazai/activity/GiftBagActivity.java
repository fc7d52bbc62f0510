/*
 * Shows the user's gift-bag prizes in a list that is loaded ten entries per page from either the
 * current list endpoint or the history endpoint. getData requests the next page, and updateUI adds
 * the returned entries to currentGiftBags and rebuilds the adapter over that whole list, while
 * nextGiftBags holds the last page so the bottom-scroll listener knows whether more may exist. The
 * right title button switches between current and history by clearing all state and loading from
 * page 1 again. A banner shows how many scratch cards remain and opens the scratch-card page, and
 * a returned exchange result marks the chosen entry as exchanged.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.GiftlistAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.GiftBag;
import com.rallerel.tazai.vo.RGiftScratchcard;
import com.rallerel.tazai.widget.CustomListView;
import com.rallerel.tazai.widget.CustomScrollView;

import java.util.ArrayList;
import java.util.List;

public class GiftBagActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GiftBagActivity";
	private Button left_btn;
	private TextView title_tv;
	private Button right_btn;
	private CustomListView listViewGiftList;
	private TextView tvAvailableCardNumber;
	private List<GiftBag> currentGiftBags;
	private List<GiftBag> nextGiftBags;
	private GiftlistAdapter adapter;
	private CustomScrollView gift_list_view;
	/**
	 * Count of pages requested so far; getData increments it before building the URL, so the first
	 * request asks for page 1.
	 */
	private int pageloaded = 0;
	public  static final int CURRENT_CARDNUM=1;
	public  boolean isShowHistory=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftbag_main_layout);
		findViews();
		currentGiftBags=new ArrayList<GiftBag>();
		nextGiftBags = new ArrayList<GiftBag>();
		getData(true);
		
	}
	private void getData(boolean isShowDialog) {
		pageloaded++;
		StringBuffer sb = new StringBuffer();
		String interfaceStr="";
		if(isShowHistory){
			interfaceStr="http://qapi.service.example/v2_aoigift/history";
		}else{
			interfaceStr="http://qapi.service.example/v2_aoigift/index";
		}
		sb.append(interfaceStr).append("?limit=10").append("&page="+pageloaded).append(UserUtil.getComParm(this));
		TLog.d(TAG, "获取礼品背包列表url地址:"+sb.toString());
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				
				RGiftScratchcard rGiftScratchcard=JSON.parseObject(response.toString(), RGiftScratchcard.class);
				updateUI(rGiftScratchcard);
				
			}
			
		};
		MgqRestClient.get(sb.toString(), null, mgqDataHandler);
		
	}

	protected void updateUI(RGiftScratchcard rGiftScratchcard) {
		if (isShowHistory) {
			right_btn.setBackgroundResource(R.drawable.selector_btn_totalgift_bg);
		} else {
			right_btn.setBackgroundResource(R.drawable.selector_btn_giftbag_recodes_bg);
		}
		// The button background shows which list the user can switch to next.
		RGiftScratchcard.GiftScratchcard card = rGiftScratchcard.data;
		if (card != null) {
			setCardNum(card.num_remain);
		
			// A missing list empties nextGiftBags, so its size drops below 10 and onBottom stops
			// asking for more pages.
			if (card.list == null) {
				nextGiftBags.clear();
			} else {
				if (currentGiftBags.size()>0) {
					listViewGiftList.removeAllViews();
				}
				if (!nextGiftBags.isEmpty()) {
					nextGiftBags.clear();
				}
				// The new page is appended to the accumulated list, and a fresh adapter is built
				// over all entries loaded so far rather than just this page.
				nextGiftBags = card.list;
				TLog.d(TAG, "nextGiftBags.size()="+nextGiftBags.size());
				currentGiftBags.addAll(nextGiftBags);
				adapter=new GiftlistAdapter(this, currentGiftBags,isShowHistory);
				listViewGiftList.setAdapter(adapter);
				
			}
		}
	}

	private void setCardNum(int currentNum) {
		SpannableString spannableString = new SpannableString("您当前有 " + currentNum
				+ " 张刮刮卡可以使用");
		// The number starts at index 5, right after the fixed prefix, so for 12 cards the
		// characters 5 to 6 are drawn at 1.2 times the normal size.
		spannableString.setSpan(new RelativeSizeSpan(1.2f), 5, String
				.valueOf(currentNum).length() + 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置倍数
		tvAvailableCardNumber.setText(spannableString);
		if (tvAvailableCardNumber.getVisibility()!= View.VISIBLE) {
			tvAvailableCardNumber.setVisibility(View.VISIBLE);
		}
		// With no cards left the banner is hidden, so there is nothing to tap.
		if (currentNum<=0) {
			tvAvailableCardNumber.setVisibility(View.GONE);
		}
	
	}

	@Override
	protected void findViews() {
		title_tv = (TextView) this.findViewById(R.id.tvTitle);
		title_tv.setText("奖品清单");
		left_btn = (Button) findViewById(R.id.titleLeft);
		left_btn.setOnClickListener(this);

		right_btn = (Button) findViewById(R.id.content_button);
		right_btn.setBackgroundResource(R.drawable.selector_btn_giftbag_recodes_bg);
		right_btn.setOnClickListener(this);

		listViewGiftList = (CustomListView) findViewById(R.id.listViewGiftList);
		tvAvailableCardNumber = (TextView) findViewById(R.id.tvAvailableCardNumber);
		tvAvailableCardNumber.setOnClickListener(this);

		gift_list_view = (CustomScrollView) findViewById(R.id.gift_list_view);

		gift_list_view.getView();
		gift_list_view.setOnScrollListener(new CustomScrollView.OnScrollListener() {
					@Override
					public void onTop() {

					}

					@Override
					public void onScroll() {

					}

					@Override
					public void onBottom() {
						// A full page of 10 means another page may exist, while a short or empty
						// last page ends paging.
						if(nextGiftBags.size()>=10){
							loadNextPage(false);
						 }
					}

					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {

					}

				});
	}
	protected void loadNextPage(boolean isShowDialog) {
		getData(isShowDialog);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAvailableCardNumber:
			Intent intent = new Intent(this, ScratchcardActivity.class);// 跳转到刮刮卡页面
			intent.putExtra("isGiftBag_page", true);
			startActivity(intent);
			finish();
			break;
		case R.id.titleLeft:
			finish();
			break;
		case R.id.content_button:
			// Switching lists resets the page counter and both lists before toggling the mode, so
			// the other list starts fresh from page 1.
			pageloaded=0;
			listViewGiftList.removeAllViews();
			nextGiftBags.clear();
			currentGiftBags.clear();
			if (isShowHistory) {
				isShowHistory=false;
			}else {
				isShowHistory=true;
			}
			getData(true);
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			
			switch (requestCode) {
			case GiftlistAdapter.EXCHANGE_GIFT:
				// The clicked row index is read from shared preferences, and that entry is flagged
				// as exchanged before the list is redrawn.
				SharedPreferences sp = getSharedPreferences("position_clicked", MODE_PRIVATE);
				int position = sp.getInt("position",-1);
				TLog.d(TAG, "currentGiftBags.size()="+currentGiftBags.size()+"---------------position-----------------"+position);
				currentGiftBags.get(position).is_change=1;
				
				listViewGiftList.removeAllViews();
				adapter=new GiftlistAdapter(this, currentGiftBags,isShowHistory);
				listViewGiftList.setAdapter(adapter);
				break;
			default:
				break;
			}
			
		}
		
	}

	
}
