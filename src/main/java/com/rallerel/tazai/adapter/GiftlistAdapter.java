/*
 * Binds a list of GiftBag entries to list rows, each showing the gift's image, name, expiry,
 * remaining count, piece progress and exchange state, in a current or history mode fixed at
 * construction. getView reuses rows through a ViewHolder kept as the view tag. It then sets the
 * row background from its position, fills the texts and visibilities from the gift's fields, and
 * rebuilds an AverageView progress strip. Tapping the row or its exchange button stores the tapped
 * position in shared preferences and then calls startIntent, which opens
 * DetailInfo_GiftBagActivity for that gift.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.DetailInfo_GiftBagActivity;
import com.rallerel.tazai.activity.GiftBagActivity;
import com.rallerel.tazai.vo.GiftBag;
import com.rallerel.tazai.widget.AverageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class GiftlistAdapter extends BaseAdapter {
	protected static final String TAG = "GiftlistAdapter";
	/**
	 * Request code passed to startActivityForResult when the gift detail screen is opened.
	 */
	public static final int EXCHANGE_GIFT = 123;
	/**
	 * Intent extra keys under which startIntent stores the gift's id and turn; the receiving
	 * activity has to read them with exactly these strings.
	 */
	public static final String AOIGIFT_ID="aoigift_id ";
	public static final String GIFT_TURN = "giftturn";
	public static final int ZERO_NUM=0;
	private List<GiftBag> gifts;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by all rows: images are cached in memory and on disc, and the default gift background
	 * shows while loading, for an empty URI and on failure; corners are rounded with radius 10.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.showStubImage(R.drawable.giftbag_default_bg)
			.showImageForEmptyUri(R.drawable.giftbag_default_bg)
			.showImageOnFail(R.drawable.giftbag_default_bg)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	private Context mContext;
	/**
	 * When true, rows show redemption history: a different date label, the piece count always
	 * reported as collected, and no update of the remaining count.
	 */
	private boolean isShowHistory;

	public GiftlistAdapter(Context context,List<GiftBag> lists,boolean isShowHistory) {
		this.gifts=lists;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext=context;
		this.isShowHistory=isShowHistory;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final GiftBag gift=gifts.get(position);
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the holder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.giftbag_item_layout, null);
			holder = new ViewHolder();
			holder.control_container_view=(LinearLayout) convertView.findViewById(R.id.giftlist_container_view);
			holder.gift_img = (ImageView) convertView.findViewById(R.id.gift_img);
			holder.giftname_tv = (TextView) convertView.findViewById(R.id.gift_name_tv);
			holder.validity_tv = (TextView) convertView.findViewById(R.id.validity_tv);
			holder.remain_gift_tv = (TextView) convertView.findViewById(R.id.remain_totalgift_tv);
			holder.collect_card_tv = (TextView) convertView.findViewById(R.id.collect_card_tv);
			holder.cards_progress_view = (LinearLayout) convertView.findViewById(R.id.cards_progress_view);
			holder.reward_img=(ImageView) convertView.findViewById(R.id.reward_img);
			holder.exchange_btn= (Button) convertView.findViewById(R.id.reward_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows form one grouped block. A lone item gets the full cell background; otherwise the
		// first row is the top and the last the bottom, with the rest in the middle. With 3 gifts,
		// positions 0, 1 and 2 get top, middle and bottom.
		if (gifts.size()==1) {
			holder.control_container_view.setBackgroundResource(R.drawable.selector_giftbag_cell_bg);
		} else if(position==0){
			holder.control_container_view.setBackgroundResource(R.drawable.selector_giftbag_top_bg);
		}else if(position==gifts.size()-1){
			holder.control_container_view.setBackgroundResource(R.drawable.selector_giftbag_bottom_bg);
		}else {
			holder.control_container_view.setBackgroundResource(R.drawable.selector_giftbag_middle_bg);
		}
		
		if (!TextUtils.isEmpty(gift.pic)) {
			imageLoader.displayImage(gift.pic,holder.gift_img,options);
		}else {
			// Cancelling the pending load keeps an earlier request on this recycled view from
			// finishing later and overwriting the default background.
			imageLoader.cancelDisplayTask(holder.gift_img);
			holder.gift_img.setImageResource(R.drawable.giftbag_default_bg);
		}
		holder.giftname_tv.setText(gift.gift_name);
		// The expiry is prefixed by one of two labels depending on mode; an empty expiry clears
		// the text so a recycled row keeps no old date.
		if (!TextUtils.isEmpty(gift.expire)) {
			if (isShowHistory) {
				holder.validity_tv.setText("兑奖时间：" + gift.expire);
			}else {
				holder.validity_tv.setText("有效期：" + gift.expire);
			}
		}else {
			holder.validity_tv.setText("");
		}
		if (!isShowHistory) {
			holder.remain_gift_tv.setVisibility(View.VISIBLE);
			holder.remain_gift_tv.setText("剩    余：" + gift.remain_num);
		}
		// Outside history the collected label is used only when gain_piece equals need_piece, e.g.
		// 5 of 5; with 3 of 5 the need label shows 5.
		if (isShowHistory) {
			holder.collect_card_tv.setText("已集满" + gift.need_piece+"个碎片");
		}else if(gift.gain_piece==gift.need_piece){
			holder.collect_card_tv.setText("已集满" + gift.gain_piece+"个碎片");
		}else {
			holder.collect_card_tv.setText("需集满" + gift.need_piece+"个碎片");
		}
		// The exchange button appears only for a completed gift with is_change 0, and the reward
		// mark below only for a completed gift with a nonzero is_change. An incomplete gift shows
		// neither.
		if (gift.is_change==0&&gift.gain_piece==gift.need_piece) {
			holder.exchange_btn.setVisibility(View.VISIBLE);
		}else {
			holder.exchange_btn.setVisibility(View.GONE);
		}
		if (gift.is_change!=0&&gift.gain_piece==gift.need_piece) {
			holder.reward_img.setVisibility(View.VISIBLE);
		}else{
			holder.reward_img.setVisibility(View.GONE);
		}
		
		AverageView averageView = new AverageView(mContext,gift,isShowHistory);
		// Old children are removed first; otherwise each rebind of a recycled row would stack
		// another AverageView.
		holder.cards_progress_view.removeAllViews();
		holder.cards_progress_view.addView(averageView.addView());
		// The row and the exchange button behave the same way: record the position, then open the
		// details.
		holder.control_container_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveClickPosition(position);
				startIntent(mContext,gift.aoigift_id,gift.giftturn,isShowHistory);
			}
		});
		holder.exchange_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveClickPosition(position);
				startIntent(mContext,gift.aoigift_id,gift.giftturn,isShowHistory);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout control_container_view;
		private ImageView gift_img;
		private TextView giftname_tv;
		private TextView validity_tv;
		private TextView remain_gift_tv;
		private TextView collect_card_tv;
		private LinearLayout cards_progress_view;
		private ImageView reward_img;
		private Button exchange_btn;
	}
	
	/**
	 * The context must be a GiftBagActivity or the cast throws ClassCastException; once the detail
	 * screen is started for a result, the calling activity is finished.
	 */
	public static void startIntent(Context context,int aoigift_id,int giftturn,boolean isShowHistory){
		Intent intent=new Intent();
		intent.setClass(context, DetailInfo_GiftBagActivity.class);
		intent.putExtra(AOIGIFT_ID, aoigift_id);
		intent.putExtra(GIFT_TURN, giftturn);
		GiftBagActivity activity=(GiftBagActivity)context;
		activity.startActivityForResult(intent, EXCHANGE_GIFT);
		activity.finish();
		
	}
	
	/**
	 * Overwrites the single int under key position in the private position_clicked preferences;
	 * commit writes synchronously before it returns.
	 */
	private void saveClickPosition(int position) {
		SharedPreferences sp=mContext.getSharedPreferences("position_clicked", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("position", position);
		editor.commit();
	}

}
