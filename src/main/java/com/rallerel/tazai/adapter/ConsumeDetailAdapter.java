/*
 * Shows the user's bean income and spending records from ConsumeDetailActivity.Data. Each row has
 * a description, a time formatted as "MM-dd HH:mm" and a signed amount whose colour depends on its
 * sign. The background depends on where the row sits in the list. Rows are reused through a
 * ViewHolder, and the list can be swapped with setData.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.ConsumeDetailActivity.Data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConsumeDetailAdapter extends BaseAdapter {
	
	private static final String TAG = "RechargeAdapter";
	private Context context;
	private static LayoutInflater inflater = null;
	private List<Data> data;
	private ImageView selectImage;

	public ConsumeDetailAdapter(Context ctx, List<Data> list) {
		this.data=list;
		this.context = ctx;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() { 
		// A null list counts as empty, so no rows are requested.
		return data==null?0:data.size(); 
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// The item is read before the view is prepared, because both new and recycled views are
		// filled from it below.
		final Data item = data.get(position);
		if (convertView == null) {
			vi = inflater.inflate(R.layout.consume_detail_list_item, null);
			holder = new ViewHolder();
			holder.rlContainer = (RelativeLayout) vi.findViewById(R.id.rl_container);// 容器
			holder.tvContent = (TextView) vi.findViewById(R.id.tv_content);// 收支描述
			holder.tvTime = (TextView) vi.findViewById(R.id.tv_time);// 收支时间
			holder.tvBean = (TextView) vi.findViewById(R.id.tv_bean);// 央豆
			
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();
		
		// With four rows: 0 gets the top background, 1 and 2 the middle, and 3 the bottom. A
		// single row gets the full background.
		if(data.size()==1){//只有一条数据
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bg);
		}else if(position==0){//第一条数据
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_top);
		}else if(position==data.size()-1){//最后一条数据
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bottom);
		}else{//其它
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_middle);
		}
		
		// Formats in the default time zone. create_time is in seconds, so 60 becomes 60000 ms,
		// which shows as "01-01 00:01" in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		holder.tvContent.setText(item.getContent());
		long time = item.getCreate_time()*1000L ;
		holder.tvTime.setText(sdf.format(new Date(time)));
		// Only a positive amount gets a "+" and the first colour. Zero shows "0" and -5 shows
		// "-5", both in the second colour.
		if(item.getIntegral()>0L){
			holder.tvBean.setText("+"+item.getIntegral());
			holder.tvBean.setTextColor(0xFFBD5343);
		}else{
			holder.tvBean.setText(""+item.getIntegral());
			holder.tvBean.setTextColor(0xFF387E5B);
		}

		holder.rlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		return vi;
	}

	public static class ViewHolder {
		public RelativeLayout rlContainer;// 容器
		public TextView tvContent;// 收支描述
		public TextView tvTime;// 收支时间
		public TextView tvBean;// 央豆
	}
	
	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		// The list is not notified here. The caller must call notifyDataSetChanged for the new
		// rows to show.
		this.data = data;
	}
	
	
}
