/*
 * Fills rows of a game list from Game objects, showing title, participant count, cover image, an
 * optional play-time line and an optional SMS icon. Where taps go depends on the list type given
 * at construction. getView recycles rows through a ViewHolder tag. A row click shows a toast for
 * type soon; otherwise it checks the stored user, sending a missing user to LoginActivity and a
 * present one to MainActivity.toGame. The SMS icon opens a confirmation dialog whose OK button
 * launches the messaging app with the game's number and text.
 */
package com.rallerel.tazai.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.activity.LoginActivity;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.TimeUtil;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Game;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HomeAllAdapter extends BaseAdapter {
	private static final String TAG = "HomeAllAdapter";
	private final Context context;
	private List<Game> data;
	/**
	 * Static, so every instance shares one inflater, replaced by the most recently constructed
	 * adapter.
	 */
	private static LayoutInflater inflater = null;
	private String ptype;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Covers use the all_default placeholder while loading and for empty or failed loads, with
	 * corner radius 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.all_default)
			.showImageForEmptyUri(R.drawable.all_default)
			.showImageOnFail(R.drawable.all_default).cacheInMemory()
			.cacheOnDisc().displayer(new RoundedBitmapDisplayer(4)).build();

	public HomeAllAdapter(Context ctx, List<Game> games, String type) {
		this.data = games;
		this.context = ctx;
		this.ptype = type;
		inflater = LayoutInflater.from(context);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) { // 页面中不存在holder
			vi = inflater.inflate(R.layout.rec_all_item, null);
			holder = new ViewHolder();
			holder.tvGameTitle = (TextView) vi.findViewById(R.id.tvGameTitle);
			holder.tvGameJoinNum = (TextView) vi
					.findViewById(R.id.tvGameJoinNum_tv);
			holder.tvGameTime = (TextView) vi.findViewById(R.id.tvGameTime);
			holder.ivPic = (ImageView) vi.findViewById(R.id.ivPic);
			holder.ivGameMsg = (ImageView) vi.findViewById(R.id.ivGameMsg);
			holder.imageLay = (ImageView) vi.findViewById(R.id.imageLay);
			holder.timelog_img = (ImageView) vi
					.findViewById(R.id.time_logo_img);
			vi.setTag(holder);// 设置一个tag给holder

		} else {
			holder = (ViewHolder) vi.getTag();// 找到holder
		}
		final Game game = data.get(position);// 获取数据单元
		TLog.i(TAG, "===in temp" + position + "=" + game.getTitle() + "="
				+ ptype);
		if (game != null) {
			// A remaining time of at most 86400 (60*60*24) is stored as the time view's tag;
			// larger values leave the tag untouched.
			if (game.getRemain_time() <= (60 * 60 * 24)) {
				holder.tvGameTime.setTag(game.getRemain_time());
			}
			// A valid game shows the clock icon. With both a prefix and a nonzero play_time, the
			// text is the prefix plus play_time times 1000 (90 becomes 90000), formatted by
			// TimeUtil.getHourMin; otherwise the text is cleared.
			if (game.getIs_valid() != 0) {
				holder.timelog_img.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(game.getPlay_time_prefix())
						&& 0L != game.getPlay_time()) {
					holder.tvGameTime.setText(game.getPlay_time_prefix()
							+ TimeUtil.getHourMin(game.getPlay_time() * 1000L));
				} else {
					holder.tvGameTime.setText("");
				}
			} else {
				holder.timelog_img.setVisibility(View.GONE);
				holder.tvGameTime.setText("");
			}

			holder.tvGameTitle.setText(game.getTitle());
			holder.tvGameJoinNum.setText(game.getJoin_number() + "人参与");
			if (null != game.getPic_cover())
				imageLoader.displayImage(game.getPic_cover(), holder.ivPic,
						options);
			if (game.getSms_show() == 1) {
				holder.ivGameMsg.setVisibility(View.VISIBLE);
				holder.ivGameMsg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is created after its OK listener, so setDlg passes the dialog
						// in afterwards, letting the listener dismiss it once the SMS screen is
						// launched.
						class MyListener implements android.view.View.OnClickListener {
							AlertDialog dlg;
							public void onClick(View view) {
								// The smsto: URI addresses the game's number, and the sms_body
								// extra pre-fills the message text.
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + game.getSms_number()));
								intent.putExtra("sms_body", game.getSms_code());
								context.startActivity(intent);
								dlg.dismiss();
							}
							public void setDlg(AlertDialog dlg) {
								this.dlg = dlg;
							}
						}
						MyListener okListener = new MyListener();
						AlertDialog dlg = BaseActivity.myDialog(context, game.getSms_intro(), BaseActivity.TIP_TYPE_QUESTION, okListener, null);
						okListener.setDlg(dlg);
					}
				});
			} else {
				// INVISIBLE keeps the icon's space, so rows keep the same layout with or without
				// SMS.
				holder.ivGameMsg.setVisibility(View.INVISIBLE);
			}

		}
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断是否登录
				if (ptype.equals("soon")) {

					BaseActivity.myToast(context, game.getExpect_desc(),
							BaseActivity.TIP_TYPE_SMILE);
					return;
				}
				User user = UserUtil.getUser(context);
				if (user == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					MainActivity.toGame(game, context);
				}
			}
		});
		return vi;
	}

	public static class ViewHolder {
		public TextView tvGameJoinNum;
		public TextView tvGameTitle;
		public TextView tvGameTime;
		public TextView tvFoot;
		public ImageView imageLay;
		public ImageView ivPic;
		public ImageView timelog_img;
		public ImageView ivGameMsg;
	}

	public List<Game> getData() {
		return data;
	}

	/**
	 * Only swaps the list reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void setData(List<Game> data) {
		this.data = data;
	}
}
