/*
 * Lists recharge packages with price, optional discount and short title, and tracks which package
 * the user tapped last. A tap marks that row's check box and unmarks the previously marked one. It
 * then stores the package as the selection, readable through getSelectData, and opens
 * OrderActivity with its pay id. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.OrderActivity;
import com.rallerel.tazai.activity.RechargeActivity;
import com.rallerel.tazai.util.TLog;

import java.util.List;

public class RechargeAdapter extends BaseAdapter{
	private List<RechargeActivity.Data.Subject> data;
	private Context context;
    
    private final static String TAG = "RechargeAdapter";
    
    /**
     * Static, so every new adapter replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater=null;
	/**
	 * Last tapped package; null until the first tap.
	 */
	private RechargeActivity.Data.Subject selectData;
	/**
	 * Check-box view of the last tapped row, kept so the next tap can reset it to unchecked.
	 */
	private ImageView selectImage;

	public RechargeAdapter(Context ctx, List<RechargeActivity.Data.Subject> subjects) {
		data = subjects;
		context = ctx;
		inflater = LayoutInflater.from(context);
	}
	
	public RechargeActivity.Data.Subject getSelectData(){
		return selectData;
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
		TLog.d(TAG, "position = " + position + "===" + data.get(position).toString());
		ViewHolder holder;
		View vi=convertView;
		final RechargeActivity.Data.Subject subject = data.get(position);
		if (convertView == null) {
			vi = inflater.inflate(R.layout.recharge_list_item,null);
			holder = new ViewHolder();
			holder.rlContainer = (RelativeLayout) vi.findViewById(R.id.rl_container);
			holder.rlContainer.setTag(data.get(position));
			holder.ivRight = (ImageView) vi.findViewById(R.id.iv_right);
			holder.tvPrice = (TextView) vi.findViewById(R.id.tv_price);
			holder.ivPercent = (ImageView) vi.findViewById(R.id.iv_percent);
			holder.tvPercent = (TextView) vi.findViewById(R.id.tv_percent);
			holder.tvBean = (TextView) vi.findViewById(R.id.tv_bean);
			vi.setTag(holder);
		}else{
            holder=(ViewHolder)vi.getTag();
		}
		if (data.size() == 1) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bg);
		} else if (position == 0) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_top);
		} else if (position == data.size() - 1) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bottom);
		} else {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_middle);
		}
		holder.rlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Null only before the first tap; after that, the previously marked box is cleared
				// before the new one is checked.
				if (selectImage != null) {
					selectImage.setImageResource(R.drawable.recharge_check_box_false);
				}
				// Looked up from the tapped container, which holds iv_right, rather than from the
				// holder.
				selectImage = (ImageView) view.findViewById(R.id.iv_right);
				selectImage.setImageResource(R.drawable.recharge_check_box_true);
				selectData = data.get(position);
				Intent it = new Intent(context, OrderActivity.class);
				// The order screen reads the package id under the payid extra.
				it.putExtra("payid", selectData.getPay_id());//套餐id
				context.startActivity(it);
			}
		});
		// Shows the actual price as text followed by the yuan character.
		holder.tvPrice.setText(String.valueOf(subject.getActual_price())+"元");
		// Discounted packages show the discount text in tvPercent; other packages hide the percent
		// badge image.
		if (subject.isIs_discount()) {
			//百分比
			holder.tvPercent.setText(subject.getDiscount());
		}else {
			holder.ivPercent.setVisibility(View.INVISIBLE);
		}
		holder.tvBean.setText(subject.getShort_title());

		return vi;
	}

	public static class ViewHolder {
		public RelativeLayout rlContainer;
		public ImageView ivRight;
		public TextView tvPrice;
		public ImageView ivPercent;
		public TextView tvPercent;
		public TextView tvBean;
	}

	public List<RechargeActivity.Data.Subject> getData() {
		return data;
	}

	public void setData(List<RechargeActivity.Data.Subject> data) {
		// Only replaces the list reference; call notifyDataSetChanged afterwards to redraw.
		this.data = data;
	}
}
