/*
 * Shows a list of check-in discussion items, where some items are also listed as titles. Title
 * rows are disabled so they can't be clicked. Every row shows the item's content and a time made
 * from its create_time.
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
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.CheckinDiscussItem;

import java.util.ArrayList;

public class CheckinDiscussChildAdapter extends BaseAdapter {

	private static final String TAG = "CheckinDiscussChildAdapter";
	private Context mContext;// 上下文
	private ArrayList<CheckinDiscussItem> items;
	private ArrayList<CheckinDiscussItem> titles;
	private LayoutInflater inflater;// 转换器

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param listItem
	 *            适配数据
	 * @param listTitle
	 *            标题数据
	 */
	public CheckinDiscussChildAdapter(Context context,ArrayList<CheckinDiscussItem> listItem, ArrayList<CheckinDiscussItem> listTitle) {
		super();
		inflater = LayoutInflater.from(context);
		mContext = context;
		if (listItem != null)
			items = listItem;
		else
			items = new ArrayList<CheckinDiscussItem>();
		// A null title list becomes an empty one, so isEnabled treats every row as an ordinary
		// item.
		if (listTitle != null)
			titles = listTitle;
		else
			titles = new ArrayList<CheckinDiscussItem>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// 如果是标题，而非其它项，则禁止其点击事件
		if(titles.contains(getItem(position))){
			return false;
		}else{
			return super.isEnabled(position);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call. convertView is not reused.
		View view = inflater.inflate(R.layout.checkin_discuss_item, null);
		ImageView imgHead = (ImageView) view.findViewById(R.id.imgCheckinDiscussItemHead);
		TextView tvContent = (TextView) view.findViewById(R.id.tvCheckinDiscussItemContent);
		TextView tvTime = (TextView) view.findViewById(R.id.tvCheckinDiscussItemTime);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.llCheckinDiscussItem);
		

		CheckinDiscussItem item = items.get(position);
		// Title rows and ordinary rows are filled the same way. They differ only in whether they
		// can be clicked.
		if(!isEnabled(position)){//如果是标题
			tvContent.setText(item.getContent());
			// create_time is in seconds. Multiplying by 1000L gives milliseconds in long
			// arithmetic, so 1000 seconds becomes 1000000 ms.
			tvTime.setText(Utils.toTime1(item.getCreate_time()*1000L));
		} else {
			tvContent.setText(item.getContent());
			tvTime.setText(Utils.toTime1(item.getCreate_time()*1000L));
		}

		return view;
	}
}
