/*
 * Shows games as image tiles with participant count, title, a per-day card count badge and a
 * joined mark. getView reuses rows through a ViewHolder tag and fills a row only when the Game at
 * that position is non-null. Tapping a cover checks the stored user: with none it opens
 * LoginActivity, otherwise it calls MainActivity.toGame. An IVTouchListenerImpl is also attached
 * to each cover.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.LoginActivity;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Game;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.widget.IVTouchListenerImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HomeImgAdapter extends BaseAdapter {
	private static final String TAG = "HomeImgAdapter";
	private final Context context;
	private List<Game> data;
	/**
	 * Static and shared by all instances; each constructor replaces it with an inflater for its
	 * own context.
	 */
	private static LayoutInflater inflater = null;
	private String ptype;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public HomeImgAdapter(Context ctx, List<Game> games, String type) {
		this.data = games;
		this.context = ctx;
		this.ptype = type;
		inflater = LayoutInflater.from(context);
		// Same placeholder and caching setup as the other game list, but with corner radius 10.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.all_default)
		.showImageForEmptyUri(R.drawable.all_default)
		.showImageOnFail(R.drawable.all_default).cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the holder, and recycled
		// rows reuse them.
		if (convertView == null) { // 页面中不存在holder
			vi = inflater.inflate(R.layout.adapter_rec_item, null);
			holder = new ViewHolder();
			holder.tvJoinNum = (TextView) vi.findViewById(R.id.tvJoinNum);
			holder.tvDesc = (TextView) vi.findViewById(R.id.tvDesc);
			holder.ivImgCover = (ImageView) vi.findViewById(R.id.ivImgCover);
			holder.ivCard = (ImageView) vi.findViewById(R.id.ivCard);
			holder.ivHasJoin = (ImageView) vi.findViewById(R.id.ivHasJoin);
			holder.tvAoicardNum = (TextView) vi.findViewById(R.id.tvAoicardNum);
			holder.flCardNum = (FrameLayout) vi.findViewById(R.id.flCardNum);
			vi.setTag(holder);// 设置一个tag给holder

		} else {
			holder = (ViewHolder) vi.getTag();// 找到holder
		}
		final Game game = data.get(position);//获取数据单元 
		if (game != null) {
			holder.tvJoinNum.setText(game.getJoin_number() + "人参与");
			holder.tvDesc.setText(game.getTitle());
			if(null != game.getPic_cover())
				imageLoader.displayImage(game.getPic_cover(), holder.ivImgCover, options);
			// The click listener captures this position's game, so each rebind replaces it with
			// the current game.
			holder.ivImgCover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 判断是否登录
					User user = UserUtil.getUser(context);
					if (user == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						MainActivity.toGame(game, context);
					}
				}
			});
			holder.ivImgCover.setOnTouchListener(new IVTouchListenerImpl()); //触摸选择框
			// The badge shows only for a positive count, e.g. 3 shows the text 3; zero or below
			// hides the whole frame with GONE.
			if (game.getAoicard_perday() > 0) {
				holder.flCardNum.setVisibility(View.VISIBLE);
				holder.tvAoicardNum.setText(game.getAoicard_perday() + "");
			} else {
				holder.flCardNum.setVisibility(View.GONE);
			}
			// INVISIBLE rather than GONE keeps the mark's space, so tiles line up whether joined
			// or not.
			if (game.getHas_joined() > 0) {
				holder.ivHasJoin.setVisibility(View.VISIBLE);
			} else{
				holder.ivHasJoin.setVisibility(View.INVISIBLE);
			}
		}
		return vi;
	}

	public static class ViewHolder {
		public TextView tvJoinNum;
		public TextView tvDesc;
		public ImageView ivCard;
		public ImageView ivImgCover;
		public ImageView ivHasJoin;
		public TextView tvAoicardNum;
		public FrameLayout flCardNum;
	}

	public List<Game> getData() {
		return data;
	}

	/**
	 * Only swaps the list reference; the grid redraws after notifyDataSetChanged is called.
	 */
	public void setData(List<Game> data) {
		this.data = data;
	}
}
