/*
 * Adapts lottery entries into rows showing a type icon, a title, the cost, the participant count
 * and up to two gift images. A tap on a row opens the screen that matches the entry. The gift
 * image cells are sized once in the constructor from the screen width and reused for every row.
 * getView recycles row views through a ViewHolder stored in the view tag and attaches a new click
 * listener on each bind; that listener captures the entry for the row.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.activity.DiscussPage;
import com.rallerel.tazai.activity.LuckShakeActivity;
import com.rallerel.tazai.activity.QuestionActivity;
import com.rallerel.tazai.activity.TigerActivity;
import com.rallerel.tazai.activity.TipsPage;
import com.rallerel.tazai.activity.TurntableActivity;
import com.rallerel.tazai.sys.JsonParamConst;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.Lottery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LV4LotteryPage extends BaseAdapter implements JsonParamConst {
	public static final String TAG = "LV4LotteryPage";
	public LV4LotteryPage(BaseActivity page, ArrayList<Lottery.Data> dataList) {
		TLog.d(TAG, "LV4LotteryPage Constructor");
		this.page = page;
		this.dataList = dataList;

		this.inflater = (LayoutInflater) page
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 礼品图片宽度取屏幕宽度的几分之一
		int Factor = 6;
		// A gift cell is one sixth of the screen width, with 80 by 57 as the minimum. Example:
		// width 720 gives 120 wide and, through cellHeight, 90 high. Width 420 gives 70, which is
		// under 80, so 80 by 57 is used instead.
		int size = page.getsWidth() / Factor;
		TLog.d(TAG, "size=" + size);
		if(size < 80){
			this.cellwidth = 80;
			this.cellheight = 57;
		}else{
			this.cellwidth =size;
			this.cellheight = this.cellHeight(this.cellwidth);
		}
		
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is never asked for a position in that
		// case.
		int count = 0;
		if (null != this.dataList && this.dataList.size() > 0) {
			count = this.dataList.size();
		} else {
			TLog.d(TAG, "getCount == 0");
			count = 0;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {

		// With no data, the boxed position is returned instead of an entry.
		Object obj = null;
		if (null != this.dataList && this.dataList.size() > 0) {
			obj = this.dataList.get(position);
		} else {
			TLog.d(TAG, "getItem == position");
			obj = position;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		TLog.d(TAG, "into getView");
		if (null == convertView) {

			view = this.inflater.inflate(R.layout.lotterypage_lv_item,
					null);

			holder = new ViewHolder();

			holder.txtLeft = (TextView) view
					.findViewById(R.id.txt_left_lvitem_lotterypage);
			holder.txtRightBean = (TextView) view
					.findViewById(R.id.txt_right_bean_lvitem_lotterypage);
			holder.txtRightCount = (TextView) view
					.findViewById(R.id.txt_right_count_lvitem_lotterypage);
			holder.imageLeft = (ImageView) view
					.findViewById(R.id.image_left_lvitem_lotterypage);
			holder.imageRightA = (ImageView) view
					.findViewById(R.id.image_right1_lvitem_lotterypage);
			holder.imageRightB = (ImageView) view
					.findViewById(R.id.image_right2_lvitem_lotterypage);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Only type ids 1, 7, 9 and 3 set the left icon. Any other id leaves the background as it
		// was, so a recycled row keeps the icon of the entry it last displayed.
		final Lottery.Data lottery = this.dataList.get(pos);
		if(lottery.getType_id() == 1){
			holder.imageLeft.setBackgroundResource(R.drawable.crazy_trun);
		}else if(lottery.getType_id() == 7){
			holder.imageLeft.setBackgroundResource(R.drawable.slot_machine);
		}else if(lottery.getType_id() == 9){
			holder.imageLeft.setBackgroundResource(R.drawable.unimi_default);
		}else if(lottery.getType_id() == 3){
			holder.imageLeft.setBackgroundResource(R.drawable.roll_number);
		}
		
		TLog.d(TAG,"cellsize=" + this.cellwidth);
		// Both gift cells get the constructor's width and height on every bind, since recycled
		// views keep their old layout params.
		holder.imageRightA.getLayoutParams().width = this.cellwidth; // 图片
		// 4/3的比例
		holder.imageRightA.getLayoutParams().height = this.cellheight;
		holder.imageRightB.getLayoutParams().width = this.cellwidth; // 图片
		holder.imageRightB.getLayoutParams().height = this.cellheight;
		
		
		holder.txtRightBean.setText("" + lottery.getIntegral()); // 要用的金币或积分书 
		holder.txtRightCount.setText("" + lottery.getJoin_number()); // 参与人数
		holder.txtLeft.setText(lottery.getTypename()); // 标题
			// Both gift images are made visible first and then hidden below as needed, because a
			// recycled row may have hidden them for an earlier entry.
			holder.imageRightB.setVisibility(View.VISIBLE);
			holder.imageRightA.setVisibility(View.VISIBLE);
		
			// At most the first two gifts are shown. With one gift the second cell is hidden; with
			// a null or empty gift list both cells are hidden. INVISIBLE keeps their space, so row
			// layout does not shift.
			if ( lottery.getGift() !=null && lottery.getGift().size() > 0) { // 礼品只有两张,的取出来

				if (lottery.getGift().size() == 1) {

					final String url1 = lottery.getGift().get(0).getPic();
					holder.imageRightB.setVisibility(View.INVISIBLE);
				
					this.imageLoader.displayImage(url1, holder.imageRightA,
							this.options); // 礼品图片
					
				} else {
					final String url1 = lottery.getGift().get(0).getPic();
					final String url2 = lottery.getGift().get(1).getPic();
					this.imageLoader.displayImage(url1, holder.imageRightA,
							options);
					this.imageLoader.displayImage(url2, holder.imageRightB,
							options);
				}

			} else {
				holder.imageRightB.setVisibility(View.INVISIBLE);
				holder.imageRightA.setVisibility(View.INVISIBLE);

			}
	
		
		// A View holds one click listener, so setting it here replaces the listener from the row's
		// previous binding and ties the tap to this lottery entry.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int type=lottery.getType_id();
				// When has_tips is 1, TipsPage opens with obj_id and type_id whatever the type.
				// Otherwise the type picks the activity and the extra key it receives: 1 turn_id,
				// 3 drawn_id, 4 discuss_id, 6 question_id, 7 tigerId. Any other type, such as 9,
				// starts nothing.
				if (lottery.getHas_tips() == 1){
					Intent intent=new Intent(LV4LotteryPage.this.page,TipsPage.class);
					intent.putExtra("obj_id", lottery.getObj_id());
					intent.putExtra("type_id", lottery.getType_id());
					LV4LotteryPage.this.page.startActivity(intent);
				}else{
					TLog.d(TAG, " temp.getObj_id()="+lottery.getObj_id());	
					if(type==1){//转盘抽奖
						Intent intent=new Intent(LV4LotteryPage.this.page,TurntableActivity.class);
						intent.putExtra("turn_id", lottery.getObj_id());
						LV4LotteryPage.this.page.startActivity(intent);
					}
					if(type==3){//摇号抽奖
						Intent intent = new Intent(LV4LotteryPage.this.page,
								LuckShakeActivity.class);
						intent.putExtra("drawn_id", lottery.getObj_id());
						LV4LotteryPage.this.page.startActivity(intent);
					}
					if(type==4){//讨论
						Intent intent=new Intent(LV4LotteryPage.this.page, DiscussPage.class);
						intent.putExtra("discuss_id", lottery.getObj_id());
						LV4LotteryPage.this.page.startActivity(intent);
					}
					if(type==6){//回答
						Intent intent=new Intent(LV4LotteryPage.this.page, QuestionActivity.class);
						intent.putExtra("question_id", lottery.getObj_id());
						LV4LotteryPage.this.page.startActivity(intent);
					}
					if(type==7){//虚拟老虎机 
						Intent intent=new Intent(LV4LotteryPage.this.page, TigerActivity.class);
						intent.putExtra("tigerId", lottery.getObj_id());
						LV4LotteryPage.this.page.startActivity(intent);
					}
				}
			}

		});
		return view;
	}

	
	
	/**
	 * Height is three quarters of the width, truncated. Example: 120 gives 90.
	 */
	int cellHeight(int width){
		return (int) (width*3.0f/4.0f);
	}

	private BaseActivity page;

	private LayoutInflater inflater = null;

	private ArrayList<Lottery.Data> dataList;

	/**
	 * Gift images use gift_default while loading, for an empty URI and on failure. They are cached
	 * in memory and on disk and drawn with a corner radius of 10.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.gift_default) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.gift_default) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.gift_default) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory() // 设置下载的图片是否缓存在内存中
			.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
			.build(); // 构建完成

	/**
	 * These starting sizes are always overwritten by the constructor, since both of its branches
	 * assign width and height.
	 */
	private int cellwidth = 105;
	private int cellheight = 75;

	class ViewHolder {
		public static final String TAG = "ViewHolder";
		public LinearLayout linearLayout;
		public TextView txtLeft;
		public TextView txtRightBean;
		public TextView txtRightCount;
		public ImageView imageLeft;
		public ImageView imageRightA;
		public ImageView imageRightB;
	}

}
