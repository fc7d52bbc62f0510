/*
 * Fills a list of recommended apps from AppRec records. Each row shows a title, a description and
 * an icon with rounded corners, loaded through Universal Image Loader. Rows are reused through a
 * ViewHolder kept in the view's tag. Clicking a row opens its link with ACTION_VIEW, but only when
 * the link contains ".apk".
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.AppRec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 其它应用推荐
 */
public class AboutAppAdapter extends BaseAdapter {
	
	private static final String TAG = "AboutAppAdapter";
	private final Context context;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	private String ptype;
	private List<AppRec> data;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public AboutAppAdapter(Context ctx, List<AppRec> appRecs) {
		this.data = appRecs;
		this.context = ctx;
		inflater = LayoutInflater.from(context);
		// One default drawable covers loading, an empty address and a failed load. Images are
		// cached in memory and on disc and drawn with a corner radius of 15.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.item_icon_vote_default)//加载默认图片
			.showImageForEmptyUri(R.drawable.item_icon_vote_default)//URI为空时显示
			.showImageOnFail(R.drawable.item_icon_vote_default)//加载失败时显示
			.cacheInMemory().cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(15))//圆角
			.build();
	}
	
	@Override
	public int getCount() {
		return data.size(); 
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		// Only a new view is inflated and looked up. A recycled view brings its holder back
		// through getTag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.about_list_item, null);
			holder = new ViewHolder();
			holder.tvAppTitle = (TextView) vi.findViewById(R.id.tvAppTitle);// 应用标题 
			holder.tvAppDesc = (TextView) vi.findViewById(R.id.tvAppDesc);// 应用描述
			holder.ivLeft = (ImageView) vi.findViewById(R.id.ivLeft);// 应用图标 
			holder.ivRight = (ImageView) vi.findViewById(R.id.ivRight);//箭头
			
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();
		
		
		final AppRec appRec = data.get(position);
		TLog.i(TAG, "===in temp"+position+"="+appRec.getTitle()+"="+ptype);
		if (appRec != null) {
			holder.tvAppTitle.setText(appRec.getTitle()); 
			holder.tvAppDesc.setText(appRec.getDesc());
			imageLoader.displayImage(appRec.getImg(),holder.ivLeft, options);

		}
		
		// A new listener is set on every call, so a recycled row always opens the record at its
		// current position.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appRec.getLink().indexOf(".apk")>0){//文件是apk格式
		            Uri uri = Uri.parse(appRec.getLink());
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            context.startActivity(intent);
				}
			}
		});


		return vi;
	}
	
	/**
	 * Holds the row's child views, so findViewById runs only once per inflated view.
	 */
	public static class ViewHolder {
		public TextView tvAppTitle;// 应用标题 
		public TextView tvAppDesc;// 应用描述
		public ImageView ivLeft;// 应用图标 
		public ImageView ivRight;// 箭头
	}

}
