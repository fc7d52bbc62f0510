/*
 * Renders check-in discussion entries as rows showing "nickname:content", a formatted creation
 * time and a rounded avatar loaded through Universal Image Loader. getView reuses rows through a
 * ViewHolder kept in the view tag, and rebinds the text, avatar and card background on each call.
 * The loader and display options are instance fields, initialized before the constructor body
 * runs, so they are ready by the first getView.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.CheckinDiscussItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ProgramDiscussAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private ArrayList<CheckinDiscussItem> discussItems;
	
	public ProgramDiscussAdapter(Context context,ArrayList<CheckinDiscussItem> discussItems) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.discussItems = discussItems;
	}

	@Override
	public int getCount() {
		return discussItems.size();
	}

	@Override
	public Object getItem(int position) {
		return discussItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckinDiscussItem item = discussItems.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.checkin_discuss_item,null);
			viewHolder = new ViewHolder();
			viewHolder.imgCheckinDiscussItemHead = (ImageView) convertView.findViewById(R.id.imgCheckinDiscussItemHead);
			viewHolder.tvCheckinDiscussItemContent = (TextView) convertView.findViewById(R.id.tvCheckinDiscussItemContent);
			viewHolder.tvCheckinDiscussItemTime = (TextView) convertView.findViewById(R.id.tvCheckinDiscussItemTime);
			viewHolder.llCheckinDiscussItem = (LinearLayout) convertView.findViewById(R.id.llCheckinDiscussItem);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvCheckinDiscussItemContent.setText(item.getNickname()+":"+item.getContent());
		
		// create_time is in seconds; multiplying by 1000L keeps the math in long, so 1,700,000,000
		// becomes 1,700,000,000,000 ms without int overflow.
		viewHolder.tvCheckinDiscussItemTime.setText(Utils.toTime1(item.getCreate_time()*1000L));
		
		// An empty avatar key skips the load call and shows the default head.
		if (!TextUtils.isEmpty(item.getAvatar_key())) {
			imageLoader.displayImage(item.getAvatar_key(), viewHolder.imgCheckinDiscussItemHead, options);
		} else {
			// Cancelling any pending load stops an avatar requested for this recycled view's
			// previous item from landing over the default head.
			imageLoader.cancelDisplayTask(viewHolder.imgCheckinDiscussItemHead);
			viewHolder.imgCheckinDiscussItemHead.setImageResource(R.drawable.head_small_default);
		}
		
		// A lone row uses the full cell; otherwise the first, last and middle rows get the top,
		// bottom and mid pieces. For example, with 2 rows position 0 is top and position 1 is
		// bottom.
		if (discussItems.size()==1) {
			viewHolder.llCheckinDiscussItem.setBackgroundResource(R.drawable.disscuss_cell_bg);
		}else {
			if (position == 0) {
				viewHolder.llCheckinDiscussItem.setBackgroundResource(R.drawable.disscuss_cell_top);
			}else if (position == discussItems.size()-1) {
				viewHolder.llCheckinDiscussItem.setBackgroundResource(R.drawable.disscuss_cell_bottom);
			}else{
				viewHolder.llCheckinDiscussItem.setBackgroundResource(R.drawable.disscuss_cell_mid);
			}
		}
		
		return convertView;
	}
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatars are cached in memory and on disk, and show the default head while loading, for an
	 * empty URI and on failure. Their corners are rounded with radius 10.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.showStubImage(R.drawable.head_small_default)
			.showImageForEmptyUri(R.drawable.head_small_default)
			.showImageOnFail(R.drawable.head_small_default).cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(10)).build();
	class ViewHolder{
		private TextView tvCheckinDiscussItemContent;
		private TextView tvCheckinDiscussItemTime;
		private ImageView imgCheckinDiscussItemHead;
		private LinearLayout llCheckinDiscussItem;
	}
}
