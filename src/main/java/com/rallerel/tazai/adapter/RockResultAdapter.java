/*
 * Shows the winners of a draw, one row per LuckyUser, with nickname, phone, prize name, prize
 * picture and avatar. The constructor builds two Universal Image Loader option sets, one for each
 * image kind. getView applies them on every bind, using a recycled ViewHolder kept in the view
 * tag.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.vo.LuckyUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class RockResultAdapter extends BaseAdapter {
	private List<LuckyUser> data;
	private Context context;
    
    private final static String TAG = "RockResultAdapter";
    
    /**
     * Static, so every new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater=null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;

	public RockResultAdapter(Context ctx, List<LuckyUser> winners) {
		data = winners;
		context = ctx;
		inflater = LayoutInflater.from(context);
		// Prize pictures use all_default as the placeholder, for empty URIs and on failure. Their
		// corners are rounded with radius 4, and they are cached on disk only, since no memory
		// cache is requested.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.all_default)
        .showImageForEmptyUri(R.drawable.all_default)
        .showImageOnFail(R.drawable.all_default)
        .displayer(new RoundedBitmapDisplayer(4))//圆弧度
        .cacheOnDisc()
        .build();
		// Avatars use rockhead_default_img for the same three cases and a corner radius of 6, and
		// are also cached on disk only.
		avatarOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.rockhead_default_img)
        .showImageForEmptyUri(R.drawable.rockhead_default_img)
        .showImageOnFail(R.drawable.rockhead_default_img)
        .displayer(new RoundedBitmapDisplayer(6))//圆弧度
        .cacheOnDisc()
        .build();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi=convertView;
		final LuckyUser winner = data.get(position);
		if (convertView == null) {
			vi = inflater.inflate(R.layout.rock_winer_item,null);
			holder = new ViewHolder();
			holder.rlContainer = (LinearLayout) vi.findViewById(R.id.llContainer);
			holder.ivHead = (ImageView) vi.findViewById(R.id.ivHead);
			holder.tvName = (TextView) vi.findViewById(R.id.tvName);
			holder.ivGift = (ImageView) vi.findViewById(R.id.ivGift);
			holder.tvPhone = (TextView) vi.findViewById(R.id.tvPhone);
			holder.tvGift = (TextView) vi.findViewById(R.id.tvGift);
			vi.setTag(holder);
		}else{
            holder=(ViewHolder)vi.getTag();
		}
		
		// A single winner gets the cell background; otherwise the first, last and middle rows get
		// the top, bottom and middle pieces, so 3 winners map to top, middle, bottom.
		if (data.size() == 1) {
			holder.rlContainer.setBackgroundResource(R.drawable.cell);
		} else if (position == 0) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_top);
		} else if (position == data.size() - 1) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bottom);
		} else {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_middle);
		}
		holder.tvName.setText(winner.getNickname());
		holder.tvPhone.setText(winner.getPhone());
		holder.tvGift.setText(winner.getGift_name());
		// displayImage runs on every bind, so an empty gift_pic or avatar_key shows the empty-URI
		// image rather than leaving a recycled row's old picture.
		imageLoader.displayImage(
				winner.getGift_pic(),
				holder.ivGift, options);
		imageLoader.displayImage(
				winner.getAvatar_key(),
				holder.ivHead, avatarOptions);
		return vi;
	}

	public static class ViewHolder {
		public LinearLayout rlContainer;
		public TextView tvName;
		public ImageView ivHead;
		public ImageView ivGift;
		public TextView tvPhone;
		public TextView tvGift;
	}

	public List<LuckyUser> getData() {
		return data;
	}

	public void setData(List<LuckyUser> data) {
		// Only swaps the list reference; notifyDataSetChanged is needed for the list to redraw.
		this.data = data;
	}
}
