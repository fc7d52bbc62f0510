/*
 * Adapts a list of discussion entries into list rows, each showing an avatar, "nickname : content"
 * text and how long ago the entry was posted. The adapter always reports at least two rows. When
 * fewer than two entries exist, the extra rows are still inflated but their content layout is made
 * invisible, so the list still lays out two rows. getView recycles row views through a ViewHolder
 * kept in the view tag and loads avatars through the shared ImageLoader with rounded corners. It
 * calls changeStrings to turn a creation time in seconds into text.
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
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.DiscussItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LV4DiscussPage extends BaseAdapter {
	public static final String TAG = "LV4DiscussPage";

	private BaseActivity page;

	private LayoutInflater inflater = null;

	private ArrayList<DiscussItem> dataList;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.head_small_default) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.head_small_default) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.head_small_default) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory() // 设置下载的图片是否缓存在内存中
			.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(4)) // 设置成圆角图片
			.build(); // 构建完成

	/**
	 * Avatar edge length in pixels. 35 is the floor; the constructor raises it when the screen is
	 * wide enough.
	 */
	private int size = 35; // 头像的宽高大小

	/**
	 * 初始化适配器
	 * 
	 * @param page
	 * @param dataList
	 *            热门讨论的集合
	 */
	public LV4DiscussPage(BaseActivity page, ArrayList<DiscussItem> dataList) {
		super();
		this.page = page;
		this.dataList = dataList;
		this.inflater = (LayoutInflater) page
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Takes 15% of the screen width and keeps it only when it beats the floor. Example: width
		// 480 gives 72, so avatars are 72 px square; width 200 gives 30, so 35 stays.
		int tempsize = (int) (page.getsWidth() * 0.15);
		if (tempsize > this.size) {
			size = tempsize;
		}
	}

	/**
	 * Returns 2 when dataList is null or holds fewer than two entries, so getView can be asked for
	 * positions that have no backing entry.
	 */
	@Override
	public int getCount() {
		// 至少显示2个
		return null != this.dataList && this.dataList.size() >= 2 ? this.dataList
				.size() : 2;
	}

	@Override
	public Object getItem(int position) {
		// When the list is null or empty, the position itself is returned in place of an entry.
		return null != this.dataList && this.dataList.size() > 0 ? this.dataList
				.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;

		final ViewHolder holder;
		if (null == convertView) {

			view = this.inflater.inflate(R.layout.discusspage_lv_item, null);

			holder = new ViewHolder();

			holder.layout = (LinearLayout) view
					.findViewById(R.id.layout_lvitem_discusspage); // 讨论背景布局

			holder.divider = (ImageView) view
					.findViewById(R.id.image_divider_lvitem_discusspage); // 分割线

			holder.image = (ImageView) view
					.findViewById(R.id.image_lvitem_discusspage); // 头像
			holder.txtContent = (TextView) view
					.findViewById(R.id.txt_content_lvitem_discusspage); // 讨论内容
			holder.txtTime = (TextView) view
					.findViewById(R.id.txt_time_lvitem_discusspage); // 讨论时间
			// The holder rides on the view tag so a recycled row skips the findViewById lookups.
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}


		// The divider is hidden only under the last row of a list with more than two rows. When
		// exactly two rows are reported, both rows keep their divider.
		if (pos == getCount() - 1) { // 判断是不是最后一条
			if (getCount() == 2) { // 判断是不是只有两条
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.INVISIBLE);
			}

		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// The avatar size is reapplied on every bind, because a recycled view carries whatever
		// layout params it had before.
		holder.image.getLayoutParams().width = size; // 头像
		holder.image.getLayoutParams().height = size;

		// With two reported rows, a position beyond the data has no entry to show: pos 1 when
		// there is one entry, or both positions when there are none.
		if (getCount() == 2) {
			TLog.d(TAG, "getCount ==2 ");
			if (null != this.dataList && pos < this.dataList.size()) { // 当只有一条数据时,还要显示第2条透明的项
				TLog.d(TAG, "getCount ==2 pos == 0  dataList.size() == 1");
				final DiscussItem item = this.dataList.get(pos);

				holder.layout.setVisibility(View.VISIBLE);

				if (null == item.getAvatar_key()
						|| "".equalsIgnoreCase(item.getAvatar_key())) {

					holder.image
							.setBackgroundResource(R.drawable.head_small_default);
					// For a missing or empty key, any pending load into this recycled ImageView is
					// cancelled and its image cleared. Without this, a late download for an
					// earlier row would cover the default background.
					this.imageLoader.cancelDisplayTask(holder.image);
					holder.image.setImageDrawable(null);
				} else {
					this.imageLoader.displayImage(item.getAvatar_key(),
							holder.image, this.options);
				}

				holder.txtContent.setText(item.getNickname() + " : "
						+ item.getContent()); // 讨论内容
				holder.txtTime.setText(changeStrings(item.getCreate_time())); // 讨论时间 秒

			} else {
				TLog.d(TAG,
						"getCount ==2 \telse -->(null != dataList && dataList.size() == 1 && pos == 0) ");
				holder.layout.setVisibility(View.INVISIBLE); // 设置View为透明,没有内容的item
			}

		} else {
			TLog.d(TAG, "getCount !=2 ");
			// A count other than 2 means dataList holds three or more entries, so get(pos) is
			// within range here.
			final DiscussItem item = this.dataList.get(pos);
			holder.layout.setVisibility(View.VISIBLE);

			if (null == item.getAvatar_key()
					|| "".equalsIgnoreCase(item.getAvatar_key())) {

				holder.image.setBackgroundResource(R.drawable.head_small_default);
				this.imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
			} else {
				this.imageLoader.displayImage(item.getAvatar_key(),
						holder.image, this.options);
			}

			holder.txtContent.setText(item.getNickname() + " : "
					+ item.getContent()); // 讨论内容
			holder.txtTime.setText(changeStrings(item.getCreate_time())); // 讨论时间 秒
		}

		return view;
	}

	/**
	 * Parses time as whole seconds and subtracts it from the current epoch seconds, then picks one
	 * unit by range. Under 60 it shows seconds, under 3600 minutes, under 86400 hours, and
	 * otherwise days, each followed by the "before" string. Example: a difference of 7200 gives
	 * 7200/3600 = 2, so the result is "2", then the hour unit, then the suffix. Null or
	 * non-numeric input lands in the catch and returns "".
	 */
	String changeStrings(String time) {
		StringBuffer buff = new StringBuffer();
		String s = "";
		try {
			long createTime = Long.parseLong(time);
			long value = (System.currentTimeMillis() / 1000) - createTime;
			// Zero or a future time returns only the "now" string, without the "before" suffix.
			if (value <= 0) {
				buff.append(this.page.getResources().getString(
						(R.string.discuss_page_unit_now)));
				return buff.toString();
			}

			if (value < 60) {
				buff.append(value);
				buff.append(this.page.getResources().getString(
						R.string.discuss_page_unit_second));
			} else if (value >= 60 && value < (60 * 60)) {

				buff.append((int) (value / 60));
				buff.append(this.page.getResources().getString(
						R.string.discuss_page_unit_minute));
			} else if (value >= (60 * 60) && value < (24 * 60 * 60)) {

				buff.append((int) (value / (60 * 60)));
				buff.append(this.page.getResources().getString(
						R.string.discuss_page_unit_hour));
			} else {
				buff.append((int) (value / (24 * 60 * 60)));
				buff.append(this.page.getResources().getString(
						R.string.discuss_page_unit_day));
			}

			buff.append(this.page.getResources().getString(
					R.string.discuss_page_time_before));

		} catch (Exception e) {
			return s;
		}

		s = buff.toString();
		return s;
	}

	class ViewHolder {

		public LinearLayout layout;
		public ImageView image;
		public TextView txtContent;
		public TextView txtTime;
		public ImageView divider;

	}

}
