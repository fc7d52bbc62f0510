/*
 * Builds a segmented progress bar for a GiftBag. addView inflates the layout, finds the bar row
 * and the numbered-dot row, and reads the SDK level; then initView adds one weighted cell and one
 * dot per needed piece to those two rows. While a bag is unfinished and history is off, only the
 * first gain_piece cells are painted red; otherwise every cell is painted green. The end-cell
 * drawables come in two sets chosen by version, so addView must set version before initView runs.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.GiftBag;

/**
 * 进度展示表
 */
public class AverageView {
	private static final String TAG = AverageView.class.getSimpleName();
	/**
	 * Levels below 11 take the first drawable passed to setLeftDrawable or setRightDrawable, and
	 * level 11 and above take the second.
	 */
	private static final int DIVIDE_VERSION = 11;// 划分版本号，android sdk版本号11
												// 有Honeycomb 3.0 的android系统

	private Context mContext;
	private GiftBag giftBag;
	private LayoutInflater inflater;
	private LinearLayout llprogressCard, llprogressDot;
	/**
	 * 是否显示历史记录 true;显示历史记录 false:不显示历史记录
	 */
	private boolean isShowHistory;
	private int version;

	/**
	 * Leaves inflater and giftBag null, so addView needs the three-argument constructor.
	 */
	public AverageView() {
	}

	public AverageView(Context mContext, GiftBag giftBag, boolean isShowHistory) {
		this.mContext = mContext;
		this.giftBag = giftBag;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isShowHistory = isShowHistory;
	}

	public View addView() {
		View averageView = inflater.inflate(R.layout.averageview_layout, null);
		llprogressCard = (LinearLayout) averageView
				.findViewById(R.id.llprogressCard);
		llprogressDot = (LinearLayout) averageView
				.findViewById(R.id.llprogressDot);
		version = getAndroidSDKVersion();
		initView();
		return averageView;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Each cell has weight 1, so need_piece cells share the bar width equally.
		for (int i = 0; i < giftBag.need_piece; i++) {
			LinearLayout llCell = new LinearLayout(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			llCell.setLayoutParams(lp);

			llCell.setGravity(Gravity.RIGHT);
			// For need_piece 5 and gain_piece 2 with history off, cell 0 gets the red left end and
			// cell 1 the red right end, while cells 2 to 4 keep no background. A single gained
			// piece uses the one-piece red shape instead.
			if (giftBag.need_piece != giftBag.gain_piece && !isShowHistory) {// 仅有当前进度需要改变样式，其它进度的右边线不需要调整
				if (i < giftBag.gain_piece) {
					if (i == 0 && 1 == giftBag.gain_piece) {
						llCell.setBackgroundResource(R.drawable.radius_red_progress);
					} else {
						if (i == 0) {
							setLeftDrawable(llCell,R.drawable.radius_red_left_progress,R.drawable.radius_red_left_progress3);
						} else if (i == giftBag.gain_piece - 1) {
							setRightDrawable(llCell, R.drawable.radius_red_right_progress,R.drawable.radius_red_right_progress3);
						} else {
							llCell.setBackgroundResource(R.drawable.radius_red_middle_progress);
						}
					}
				}
			} else {
				// Reached when every piece is gained or history is shown. A one-piece bag gets the
				// single green shape; otherwise the first and last cells get end shapes and the
				// rest get the middle shape.
				if (giftBag.need_piece == 1) {
					llCell.setBackgroundResource(R.drawable.radius_green_progress);
				} else {
					if (i == 0) {
						setLeftDrawable(llCell, R.drawable.radius_green_left_progress,R.drawable.radius_green_left_progress_3);
					} else if (i == giftBag.need_piece - 1) {
						setRightDrawable(llCell, R.drawable.radius_green_right_progress,R.drawable.radius_green_right_progress_3);
					} else {
						llCell.setBackgroundResource(R.drawable.radius_green_middle_progress);
					}
				}
			}

			ImageView cardImg = new ImageView(mContext);
			cardImg.setBackgroundResource(R.drawable.vertical_line);
			// The divider goes into every cell but the last. It is hidden in the cell that ends
			// the gained run, so the red end shape is not split by a line.
			if (i != giftBag.need_piece - 1) {
				llCell.addView(cardImg);
			}
			if (i == giftBag.gain_piece - 1 && giftBag.gain_piece != 0) {
				cardImg.setVisibility(View.GONE);
			}
			llprogressCard.addView(llCell);

			LinearLayout llDot = new LinearLayout(mContext);
			LinearLayout.LayoutParams llDotLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			llDot.setLayoutParams(llDotLp);
			llDot.setGravity(Gravity.RIGHT);
			TextView tvDot = new TextView(mContext);
			if (giftBag.gain_piece != giftBag.need_piece && !isShowHistory) {
				tvDot.setBackgroundResource(R.drawable.red_currentcardno_dot);
			} else {
				tvDot.setBackgroundResource(R.drawable.green_currentcardno_dot);
			}
			tvDot.setGravity(Gravity.CENTER);
			tvDot.setText(i + 1 + "");
			tvDot.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
			tvDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			// With history shown, only the last dot stays visible. Otherwise only the dot numbered
			// gain_piece is visible, so with gain_piece 0 no dot shows.
			if (isShowHistory) {
				if (giftBag.need_piece == 1) {
					tvDot.setVisibility(View.VISIBLE);
				} else {
					if (i == giftBag.need_piece - 1) {
						tvDot.setVisibility(View.VISIBLE);
					}else {
						tvDot.setVisibility(View.GONE);
					}
					
				}
			} else {
				if (i == giftBag.gain_piece - 1) {
					tvDot.setVisibility(View.VISIBLE);
				}else {
					tvDot.setVisibility(View.GONE);
				}
				
			}

			llDot.addView(tvDot);

			llprogressDot.addView(llDot);
		}
	}

	private void setLeftDrawable(LinearLayout ll,int id,int id3){
		if(version<DIVIDE_VERSION){
			ll.setBackgroundResource(id);
		}else {
			ll.setBackgroundResource(id3);
		}
	}
	
	private void setRightDrawable(LinearLayout ll,int id,int id3){
		if(version<DIVIDE_VERSION){
			ll.setBackgroundResource(id);
		}else {
			ll.setBackgroundResource(id3);
		}
	}
	/**
	 * Parses the SDK level from a string field. If that string is not a number, the error is
	 * logged and 0 is returned, which selects the pre-level-11 drawables.
	 */
	private int getAndroidSDKVersion() {  
	    int version = 0;  
	    try {  
	        version = Integer.valueOf(Build.VERSION.SDK);        
	    } catch (NumberFormatException e) {  
	    	TLog.e(TAG, e.getMessage(), e);  
	    }  
	    return version;  
	}

}
