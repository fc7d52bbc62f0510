/*
 * Shows the check-in programme list. Each row has a name, points, a time, a countdown or a
 * check-in count, and two buttons: expect and check in. Each button sends a GET through
 * MgqRestClient. On a success, the shared Checkin object is changed in place and updateUi redraws
 * the list from it. Countdown timers live in the counts map, keyed by Checkin, so a timer keeps
 * running when its row view is replaced.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.Checkin;
import com.rallerel.tazai.vo.Rresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckinAdapter extends BaseAdapter {

	private static final String TAG = "CheckinAdapter";
	private Context mContext;// 上下文
	private List<Checkin> listCheckin;
	private LayoutInflater inflater;// 转换器
	/**
	 * Entries are added only in getView and are not removed or cancelled in this class.
	 */
	private Map<Checkin, MyCount> counts = new HashMap<Checkin, MyCount>();// 每个节目的倒计时

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param lists
	 *            适配数据
	 */
	public CheckinAdapter(Context context, List<Checkin> lists) {
		super();
		inflater = LayoutInflater.from(context);
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (lists != null)
			listCheckin = lists;
		else
			listCheckin = new ArrayList<Checkin>();
	}

	public void updateUi() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listCheckin.size();
	}

	@Override
	public Object getItem(int position) {
		return listCheckin.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Inflates a fresh view on every call and ignores convertView. That is why the red time
		// colour below never needs resetting.
		view = inflater.inflate(R.layout.adapter_checkin_lv_item, null);
		LinearLayout llCheckinItem = (LinearLayout) view
				.findViewById(R.id.llCheckinItem);
		TextView tvCheckinItemName = (TextView) view
				.findViewById(R.id.tvCheckinItemName);

		TextView tvCheckinItemIntegral = (TextView) view.findViewById(R.id.tvCheckinItemIntegral);
		TextView tvCheckInItemTime = (TextView) view.findViewById(R.id.tvCheckInItemTime);
		TextView tvCheckInItemBean = (TextView) view.findViewById(R.id.tvCheckinItemBean);
		TextView tvCheckItemRemainTime = (TextView) view.findViewById(R.id.tvCheckItemRemainTime);
		Button btnCheckinItemExpect = (Button) view.findViewById(R.id.btnCheckinItemExpect);
		Button btnCheckinItemCheck = (Button) view.findViewById(R.id.btnCheckinItemCheck);
		

		btnCheckinItemExpect.setTag(position);
		btnCheckinItemCheck.setTag(position);
		
		// The background depends on the position. With three rows: 0 gets the top background, 1
		// the middle and 2 the bottom. A single row gets the full cell background.
		if(listCheckin.size() == 1){//只有一条数据
			llCheckinItem.setBackgroundResource(R.drawable.selector_giftbag_cell_bg);
		}else if(position == 0){//第一条数据
			llCheckinItem.setBackgroundResource(R.drawable.selector_giftbag_top_bg);
		}else if(position == listCheckin.size()-1){//最后一条数据
			llCheckinItem.setBackgroundResource(R.drawable.selector_giftbag_bottom_bg);
		}else{//其它
			llCheckinItem.setBackgroundResource(R.drawable.selector_giftbag_middle_bg);
		}
		
		final Checkin checkin = listCheckin.get(position);
		tvCheckinItemName.setText(checkin.getName()); 
		tvCheckinItemIntegral.setText("+"+checkin.getIntegral());
		tvCheckInItemTime.setText(checkin.getTime());
		if(checkin.getIs_red() == 1){
			tvCheckInItemTime.setTextColor(0xffff0000);
		}		
		tvCheckInItemBean.setText(R.string.checkin_bean);
		
		// remain_time is in seconds. 90 gives 90000 ms, ticking each 1000 ms. The value in the
		// data is never decreased, so each programme's timer starts once, on its first getView;
		// later calls move it, with the text it shows, onto the new view.
		if(0L < checkin.getRemain_time()){//倒计时
			MyCount mc = counts.get(checkin);
			if (mc == null) {
				long remainTime = checkin.getRemain_time()*1000L;
				mc = new MyCount(remainTime,1000L,tvCheckItemRemainTime);
				counts.put(checkin, mc);
				mc.start();
			} else {
				// Copying the current text keeps the new view from being blank until the next
				// tick. Moving tv makes later ticks write to the visible row.
				tvCheckItemRemainTime.setText(mc.tv.getText());
				mc.tv = tvCheckItemRemainTime;
			}
		}else{//显示文字
			tvCheckItemRemainTime.setText("共"+checkin.getNumckn()+"人签到");
		}
		
		if (isPressed(checkin.getIs_expect())) {
			// 红色
			btnCheckinItemExpect.setBackgroundResource(R.drawable.selector_checkin_btn_expect_red);
		} else {
			// 蓝色
			btnCheckinItemExpect.setBackgroundResource(R.drawable.selector_checkin_btn_expect_blue);
		}
		btnCheckinItemExpect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataExpect(checkin);
			}
		});
		if (isPressed(checkin.getIs_checker())) {
			// 灰色
			btnCheckinItemCheck.setBackgroundResource(R.drawable.checkin_btn_checkin_gray);
		} else {
			// 绿色
			btnCheckinItemCheck.setBackgroundResource(R.drawable.selector_checkin_btn_checkin_green);
		}
		btnCheckinItemCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataChecker(checkin);
			}
		});

		return view;
	}

	// 获取我期待节目
	private void getDataExpect(final Checkin checkin) {
		String url = "http://qapi.example/v2_ckn/expect?prog_id="
				+ checkin.getProg_id() + "&is_cancel=" + checkin.getIs_expect() + UserUtil.getComParm(mContext);
		MgqDataHandler ahrHandler = new MgqDataHandler(mContext, false, false) {
			@Override
			public void onSuccess(final String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response.toString(), Rresult.class);
				// After a success (err_code 0) the local flag flips: 1 becomes 0, anything else becomes 1.
				if (rresult.getErr_code() == 0 && isPressed(checkin.getIs_expect())) {
					checkin.setIs_expect(0);
				} else if (rresult.getErr_code() == 0) {
					checkin.setIs_expect(1);
				}
				updateUi();
			}
		};
		// Errors are not shown to the user. A failed request leaves the flags unchanged and skips
		// updateUi.
		ahrHandler.setShowError(false);
		MgqRestClient.get(url, null, ahrHandler);
	}

	// 获取我签到节目
	private void getDataChecker(final Checkin checkin) {
		String url = "http://qapi.example/v2_ckn/checker?prog_id="
				+ checkin.getProg_id() + UserUtil.getComParm(mContext);
		MgqDataHandler ahrHandler = new MgqDataHandler(mContext, false, false) {
			@Override
			public void onSuccess(final String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response, Rresult.class);
				// The count only grows the first time, and only on a success (err_code 0). If
				// is_checker is already 1, a success leaves numckn as it is, for example 12 stays 12.
				if (rresult.getErr_code() == 0 && !isPressed(checkin.getIs_checker())) {
					checkin.setIs_checker(1);
					checkin.setNumckn(checkin.getNumckn()+1);
				}
				updateUi();
			}
		};
		ahrHandler.setShowError(false);
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * Returns true only for 1. Values such as 0, 2 or -1 all give false.
	 */
	private boolean isPressed(int i) {
		boolean flag = false;
		if (0 != i) {
			switch (i) {
			case 1:
				flag = true;
				break;
			default:
				break;
			}
		}
		return flag;
	}

	/**
	 * 自定义内部类-倒计时器
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Reassigned by getView whenever a timer's row is drawn again.
		 */
		private TextView tv;

		public MyCount(long millisInFuture, long countDownInterval,TextView tv) {
			super(millisInFuture, countDownInterval);
			this.tv = tv;
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Converts milliseconds to whole seconds before formatting. For example, 90000 becomes
			// 90 and 1999 becomes 1.
			tv.setText("倒计时："+Utils.convertSFM(millisUntilFinished / 1000L));
		}
	}
}
