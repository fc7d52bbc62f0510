/*
 * Adapts PK options into result rows. Each row shows a colored bar whose width is proportional to
 * the option's rate, the rate as a rounded percentage, and the option name. Bar length is scaled
 * against three quarters of the screen width, computed once in the constructor. Row views are
 * recycled through a ViewHolder kept in the view tag, and bar colors cycle through four drawables
 * by position.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.vo.PKOption;

import java.util.ArrayList;

public class LV4PKResultPage extends BaseAdapter {
	public static final String TAG = "LV4VoteResultPage";

	private BaseActivity page;

	/**
	 * Full-length bar width in pixels. The constructor replaces 200 with 75% of the screen width,
	 * for example 480 becomes 360.
	 */
	private int maxWidth = 200;

	private LayoutInflater inflater = null;

	private ArrayList<PKOption> dataList;

	public int count = 10;

	public LV4PKResultPage(BaseActivity page, ArrayList<PKOption> dataList) {
		super();
		this.page = page;
		this.dataList = dataList;
		this.inflater = (LayoutInflater) page
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.maxWidth = (int) (page.getsWidth() * 0.75);
	}

	@Override
	public int getCount() {
		return null != this.dataList && this.dataList.size() > 0 ? this.dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != this.dataList && this.dataList.size() > 0 ? this.dataList.get(position)
				: position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (null == convertView) {

			view = this.inflater.inflate(R.layout.voteresultpage_lv_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image_lv_item);
			holder.txtRate = (TextView) view.findViewById(R.id.txt_lv_item);
			holder.txtContent = (TextView) view
					.findViewById(R.id.txt_content_lv_item);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Colors repeat every four rows: positions 0, 4 and 8 are yellow, 1 and 5 light blue, 2
		// and 6 red, 3 and 7 blue.
		int colorIndex = pos % 4;
		PKOption op = this.dataList.get(pos);
		// The option's rate is read as a percentage. Example: 40 gives 0.4, so with maxWidth 360
		// the bar is 144 px wide and the label reads "40%". The width cast drops any fraction; the label rounds.
		final float rate = op.getRate() / 100.0f;

		switch (colorIndex) {
		case 0:
			holder.image.setBackgroundResource(R.drawable.vote_result_yellow);
			break;
		case 1:
			holder.image.setBackgroundResource(R.drawable.vote_result_lightblue);
			break;
		case 2:
			holder.image.setBackgroundResource(R.drawable.vote_result_red);
			break;
		case 3:
			holder.image.setBackgroundResource(R.drawable.vote_result_blue);
			break;
		}
		// The width is not clamped, so a rate above 100 draws a bar longer than maxWidth.
		holder.image.getLayoutParams().width = (int) (this.maxWidth * rate);

		holder.txtRate.setText(Math.round(rate * 100) + "%");
		holder.txtContent.setText(op.getName());

		return view;
	}

	/**
	 * Returns count divided by total as a fraction, or 0 when total is 0 so an empty tally gives
	 * no infinity or NaN. Example: 3 of 12 gives 0.25.
	 */
	public float getRate(float count, float total) {

		return total != 0 ? count / total : 0.0f;

	}

	class ViewHolder {
		public ImageView image;
		public TextView txtRate;
		public TextView txtContent;

	}

}
