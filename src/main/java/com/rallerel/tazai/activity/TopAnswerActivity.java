/*
 * Shows a ranking of answer times for one question. init wires the title bar; only when a stored
 * user exists and the intent's "obj_id" is positive does getData request the ranking. A response
 * with err_code 0 is parsed into rTopAnswer, and updateUI adds one inflated row per entry to
 * llTop. The user's own entry from the response is appended when no list entry is flagged as self,
 * and each row's badge and background depend on its position.
 */
package com.rallerel.tazai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.PrizeUser;
import com.rallerel.tazai.vo.RTopAnswer;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.vo.TopData;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 答题排行榜
 * 
 */
public class TopAnswerActivity extends BaseActivity {
	private final static String TAG = "TopAnswerActivity";
	/** 排行榜数据 */
	TopData topData;
	ImageView pan;
	/** 底部按钮 */
	Button content_button;
	/** 返回按钮 */
	Button titleLeft;
	/** 标题 */
	TextView tvTitle;
	/** 用ImageLoader来显示图片 */
	private ImageLoader imageLoader;
	/**
	 * Avatar display settings: the default head drawable is shown while loading, for an empty URI
	 * and on failure, and images are cached in memory and on disc.
	 */
	private DisplayImageOptions options;

	ImageView iv;

	LinearLayout llTop;

	boolean fromQuestion = false;
	/**
	 * Question id read from the "obj_id" extra; only a positive value triggers the ranking
	 * request.
	 */
	private int question_commond_id;

	/**
	 * Parsed body of the last successful ranking request; updateUI does nothing while it is null.
	 */
	RTopAnswer rTopAnswer;

	User user;

	TextView tvGift1;
	TextView tvGift2;
	TextView tvGift3;
	ImageView ivGift1;
	ImageView ivGift2;
	ImageView ivGift3;
	ImageView ivPic1;
	ImageView ivPic2;
	ImageView ivPic3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_answer);
		init();
	}

	private void init() {

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jp_touxiang)
				.showImageForEmptyUri(R.drawable.jp_touxiang)
				.showImageOnFail(R.drawable.jp_touxiang).cacheInMemory()
				.cacheOnDisc().build();
		/** 返回按钮 */
		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 标题 */
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("排行榜");
		/** 底部按钮 */
		content_button = (Button) findViewById(R.id.content_button);
		content_button.setBackgroundResource(R.drawable.button_jctop_bg);
		// The bottom button stays invisible and its click handler is empty, so it plays no part on
		// this screen.
		content_button.setVisibility(View.INVISIBLE);
		content_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		llTop = (LinearLayout) findViewById(R.id.llTop);
		user = UserUtil.getUser(this);

		// Without a stored user no request is made and the list stays empty. getExtras is
		// dereferenced directly, so this screen must be started with extras.
		if (user != null) {
			Bundle extras = getIntent().getExtras();
			question_commond_id = extras.getInt("obj_id");
			if (question_commond_id > 0) {
				getData();
			}
		}

	}

	// 排行榜数据请求
	private void getData() {
		// The query carries the question id and user id, with the common parameters from
		// UserUtil.getComParm appended last.
		String url = "http://api.example/v2_question/list?obj_id="
				+ question_commond_id + "&user_id=" + user.getUser_id()+ UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);

				// The body is parsed twice: first as the generic Rresult to read err_code, then,
				// only when that is 0, as RTopAnswer. Any other code is ignored and no rows are
				// shown.
				Rresult rresult = JSON.parseObject(response, Rresult.class);

				if (rresult.getErr_code() == 0) {

					rTopAnswer = JSON.parseObject(response, RTopAnswer.class);

					updateUI();
				} 
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "=======onDestroy=======");
		super.onDestroy();
	}

	/**
	 * Each call adds rows to llTop without clearing it. Example: five others without the user give
	 * six rows, with the user's row last and drawn in red.
	 */
	public void updateUI() {

		if (rTopAnswer != null) {

			topData = rTopAnswer.getData();
			List<PrizeUser> topList = topData.getList();
			PrizeUser my = topData.getMy();
			// Marking the own entry as self makes an appended row red and lets the last-row check
			// below recognise it.
			my.setIs_self(1);
			boolean in5 = false;
			for (int i = 0; i < topList.size(); i++) {
				PrizeUser entry = topList.get(i);
				if (entry.getIs_self() == 1) {
					in5 = true;
				}
			}
			// 自己不在榜单中时追加到末尾
			if (!in5) {
				topList.add(my);
			}

			for (int i = 0; i < topList.size(); i++) {

				PrizeUser entry = topList.get(i);

				LinearLayout row = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.top_item, null);

				TextView tvNickname = (TextView) row
						.findViewById(R.id.tvNickname);
				TextView tvTime = (TextView) row.findViewById(R.id.tvTime);

				TextView ivJp = (TextView) row.findViewById(R.id.ivJp);

				ImageView ivPic = (ImageView) row.findViewById(R.id.ivPic);
				imageLoader.displayImage(entry.getAvatar_key(), ivPic, options);

				tvNickname.setText(entry.getNickname());

				// Indexes 0 to 4 get the medal drawables p1 to p5; from index 5 on, the badge is
				// transparent and shows the 1-based position, so index 5 shows "6".
				if (i == 0) {
					ivJp.setBackgroundResource(R.drawable.p1);
				} else if (i == 1) {
					ivJp.setBackgroundResource(R.drawable.p2);
				} else if (i == 2) {
					ivJp.setBackgroundResource(R.drawable.p3);
				} else if (i == 3) {
					ivJp.setBackgroundResource(R.drawable.p4);
				} else if (i == 4) {
					ivJp.setBackgroundResource(R.drawable.p5);
				} else {
					ivJp.setBackgroundResource(R.drawable.transparent);
					ivJp.setText(i + 1 + "");
				}
				if (entry.getIs_self() == 1) {
					tvNickname.setTextColor(Color.RED);
				}
				TLog.i(TAG, "====temp.getRank()"+entry.getRank());
				// An appended own entry with rank 0 or below gets a blank badge instead of a medal
				// or number; with three others, the own row at index 3 would otherwise show p4.
				if (i == topList.size() - 1 && entry.getIs_self() == 1 && entry.getRank()<=0 && !in5) {
					ivJp.setBackgroundResource(R.drawable.transparent);
					ivJp.setText("");
				}

				tvTime.setText(Utils.convertSFM(entry.getUse_time()) + "");
				// A single row gets the standalone background; otherwise the first row gets the
				// top shape, the last the bottom shape and the rest the middle shape.
				if (i == 0) {
					if (topList.size() == 1) {
						row.setBackgroundResource(R.drawable.personal_lv_bg);
					} else {
						row.setBackgroundResource(R.drawable.personal_lv_top);
					}
				} else if (i + 1 == topList.size()) {
					row.setBackgroundResource(R.drawable.personal_lv_bottom);
				} else {
					row.setBackgroundResource(R.drawable.personal_lv_middle);
				}
				llTop.addView(row);
			}

		}

	}

	/**
	 * Shows a one-button alert whose button only changes the activity title; any exception while
	 * building or showing it is printed and swallowed.
	 */
	private void showDialog(Context context, String title, String mesg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(title);
			builder.setMessage(mesg);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setTitle("点击了对话框上的Button1");
						}
					});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
