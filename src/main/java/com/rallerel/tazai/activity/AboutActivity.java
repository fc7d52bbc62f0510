/*
 * Shows the about screen. onCreate builds the title bar and views in init, then getData fetches
 * the about data, and on success updateUI fills the recommended-app list from RAbout and attaches
 * click handlers to the version notes, new features, feedback and weibo items. Until a response is
 * parsed, those items have no listeners and do nothing. The feedback item opens a full-screen
 * popup whose confirm button sends the typed text as a query parameter, and mPageStatus records
 * whether that popup is showing.
 */
package com.rallerel.tazai.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.AboutAppAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.AppRec;
import com.rallerel.tazai.vo.RAbout;

import java.net.URLEncoder;
import java.util.List;

public class AboutActivity extends BaseActivity {
	private ListView lvRecApp;
	private AboutAppAdapter adapter;
	private RAbout rAbout;

	private String TAG = AboutActivity.class.getSimpleName();

	private TextView tvVersionDesc;
	private TextView tvFeedback;
	private TextView tvWeibo;
	private TextView tvNew;
	private Button titleLeft;
	private Button content_button;
	private TextView tvTitle;

	/**
	 * Set to STATUS_HAS_POP when the feedback popup opens and back to STATUS_NO_POP when either of
	 * its buttons is pressed.
	 */
	private int mPageStatus = STATUS_NO_POP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		init();
		getData();
	}

	private void init() {
		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		content_button = (Button) findViewById(R.id.content_button);
		// Made invisible rather than gone, so the title bar keeps its layout space.
		content_button.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("关于我们");

		lvRecApp = (ListView) findViewById(R.id.lvRecApp);
		tvVersionDesc = (TextView) findViewById(R.id.tvVersionDesc);
		tvNew = (TextView) findViewById(R.id.tvNew);
		tvFeedback = (TextView) findViewById(R.id.tvFeedback);
		tvWeibo = (TextView) findViewById(R.id.tvWeibo);

		TLog.i(TAG, "===sdk   version   :" + Build.VERSION.SDK_INT);
		// The per-corner backgrounds are applied only on API 11 and above; older devices keep
		// whatever backgrounds the layout declares.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tvFeedback.setBackgroundResource(R.drawable.about_button_left_bottom);
			tvWeibo.setBackgroundResource(R.drawable.about_button_right_bottom);
			tvNew.setBackgroundResource(R.drawable.about_button_right_top);
			tvVersionDesc.setBackgroundResource(R.drawable.about_button_left_top);
		}
	}
	
	private void getData() {
		String url = "http://qapi.interaction.example/v2_about" + UserUtil.getWHComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false){

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// Stored in a field because the click handlers set in updateUI read it again on
				// each click; a null result makes updateUI bind nothing.
				rAbout = JSON.parseObject(response,RAbout.class);
				updateUI();
			}

		};
		MgqRestClient.get(url,null, ahrHandler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void updateUI() {

		if (null != rAbout) {
			List<AppRec> appRec = rAbout.getData().getRecommend();

			adapter = new AboutAppAdapter(this, appRec);
			lvRecApp.setAdapter(adapter);

			tvVersionDesc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialogOneButtonNoIcon(AboutActivity.this, rAbout
							.getData().getRemark(), "版本说明", null);
				}

			});
			tvNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						// trim runs on the server text, so a null newfunc throws here and is
						// caught below, showing no dialog; text equal to the literal after
						// trimming is replaced by the built-in message.
						if (rAbout.getData().getNewfunc().trim()
								.equals("新功能文字")) {
							myDialogOneButtonNoIcon(AboutActivity.this,
									"新增芒果台跨年狂欢夜互动，万元豪礼等你来拿!", "新功能", null);
						} else {
							myDialogOneButtonNoIcon(AboutActivity.this,
									rAbout.getData().getNewfunc(), "新功能", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			tvFeedback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// tvVersionDesc serves only as an anchor, because the popup is centered on its
					// parent.
					feedbackPopWindow(tvVersionDesc);
				}

			});
			tvWeibo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialogOneButton(AboutActivity.this, rAbout.getData()
							.getWeibo(), "微博", TIP_TYPE_WEIBO, null);

				}

			});

		}
	}

	public PopupWindow feedbackPopWindow(View view) {
		// pop
		View resultWindow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.about_popup_feedback, null);

		final Button btConfirm = (Button) resultWindow
				.findViewById(R.id.btConfirm);
		final Button btCancel = (Button) resultWindow
				.findViewById(R.id.btCancel);
		TextView titlePopup = (TextView) resultWindow
				.findViewById(R.id.title_popup_uniminpage);
		final TextView etFbContent = (TextView) resultWindow
				.findViewById(R.id.etFbContent);

		// Full-screen and focusable, so the feedback field can take keyboard input while the popup
		// is up.
		final PopupWindow popupWindow = new PopupWindow(resultWindow,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(((View) view.getParent()), Gravity.CENTER,
				0, 0);

		// A fully transparent background is set after showing, and the update call below applies
		// it to the window already on screen.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		mPageStatus = STATUS_HAS_POP;

		// 确认
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageStatus = STATUS_NO_POP;
				String content = etFbContent.getText().toString().trim();
				// Blank or whitespace-only input sends nothing, but the popup is still dismissed
				// below.
				if (content.length() > 0) {
					String fb = etFbContent.getText().toString();
					String mesg;
					// Encodes the untrimmed text with the platform default charset; for example,
					// "a b" becomes "a+b" in the query.
					mesg = URLEncoder.encode(fb);

					String url = "http://qapi.interaction.example/v2_about/improve?content=" + mesg
							+ UserUtil.getComParm(AboutActivity.this);
					MgqDataHandler ahrHandler = new MgqDataHandler(AboutActivity.this, true, false){

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);	
							// The thank-you toast appears only after the server reply succeeds,
							// not when the button is pressed.
							myToast(AboutActivity.this, "您的意见已经提交，谢谢",
									TIP_TYPE_SMILE);
						}

					};
					MgqRestClient.get(url,null, ahrHandler);
				}

				popupWindow.dismiss();
			}

		});

		// 取消
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageStatus = STATUS_NO_POP;
				popupWindow.dismiss();
			}

		});
		// Returned to the caller, though the feedback click handler ignores it.
		return popupWindow;
	}

}
