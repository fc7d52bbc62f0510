/*
 * Shows one question challenge: its title, count, description, three prize images with names, and
 * up to three winner rows. init finds the views and wires the buttons, and it must run before
 * getData, because the reply callback writes into those views. A successful reply is stored in
 * rQuestion, and updateUI copies its data into question. Both buttons check question before
 * acting, so taps do nothing until a load has succeeded. join opens AnswerActivity and
 * content_button opens TopAnswerActivity, and each passes the question's commond id as "obj_id".
 */
package com.rallerel.tazai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.PrizeUser;
import com.rallerel.tazai.vo.QuestionComd;
import com.rallerel.tazai.vo.RQuestion;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

public class QuestionActivity extends BaseActivity {
	private static final String TAG = "QuestionActivity";
	boolean isRegister;
	private Button titleLeft;
	private Button content_button;
	// 第一个奖品图片
	private ImageView ivGift1;
	// 第二个奖品图片
	private ImageView ivGift2;
	// 第三个奖品图片
	private ImageView ivGift3;
	// 第一位获奖用户头像
	private ImageView ivPic1;
	// 第二位获奖用户头像
	private ImageView ivPic2;
	// 第三位获奖用户头像
	private ImageView ivPic3;
	private ImageView pan;
	private PopupWindow popWindow;
	private TextView tvGift1, tvGift2, tvGift3;
	private TextView tvNickname1, tvNickname2, tvNickname3;

	private String winStr = "";

	private TextView tvTime1, tvTime2, tvTime3;
	private TextView tvNum;
	private TextView tvTip;
	private TextView tvQTitle;
	private RelativeLayout rlUser1, rlUser2, rlUser3;
	private Button join;
	private TextView tvTitle;
	/**
	 * Set to 9 when no user is stored, otherwise taken from the "question_id" extra. getData sends
	 * it as question_commond_id.
	 */
	private int question_id;
	private IWXAPI api;
	private RQuestion rQuestion;
	/**
	 * Stays null until a successful load. It is the only gate for the two buttons that open other
	 * screens.
	 */
	private QuestionComd question;
	private User user;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options is used for prize images and options2 for winner avatars. Each shows its placeholder
	 * while loading, for an empty URL and on failure, and caches images on disk.
	 */
	private DisplayImageOptions options, options2;

	private ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		init();
		getData();
	}

	private void init() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.gift_default)
				.showImageForEmptyUri(R.drawable.gift_default).showImageOnFail(R.drawable.gift_default).cacheOnDisc()
				.build();
		options2 = new DisplayImageOptions.Builder().showStubImage(R.drawable.jp_touxiang)
				.showImageForEmptyUri(R.drawable.jp_touxiang).showImageOnFail(R.drawable.jp_touxiang).cacheOnDisc()
				.build();

		titleLeft = (Button) findViewById(R.id.titleLeft);
		// The button is hidden, and back navigation goes through onBackPressed, which also
		// finishes the activity.
		titleLeft.setVisibility(View.INVISIBLE);

		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content_button = (Button) findViewById(R.id.content_button);
		content_button.setBackgroundResource(R.drawable.button_jctop_bg);
		content_button.setVisibility(View.VISIBLE);

		content_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (question != null) {
					Intent intent = new Intent(QuestionActivity.this, TopAnswerActivity.class);
					// Both screens opened from this activity receive the same obj_id extra.
					intent.putExtra("obj_id", question.getQuestion_commond_id());
					startActivity(intent);
				}
			}
		});

		join = (Button) findViewById(R.id.join);
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (question != null) {
					Intent intent = new Intent(QuestionActivity.this, AnswerActivity.class);
					intent.putExtra("obj_id", question.getQuestion_commond_id());
					intent.putExtra("qnumber", question.getNumber());
					// FLAG_ACTIVITY_NO_HISTORY keeps AnswerActivity out of the back stack once the
					// user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvNum = (TextView) findViewById(R.id.tvNum);
		rlUser3 = (RelativeLayout) findViewById(R.id.rlUser3);
		rlUser2 = (RelativeLayout) findViewById(R.id.rlUser2);
		rlUser1 = (RelativeLayout) findViewById(R.id.rlUser1);
		tvTime1 = (TextView) findViewById(R.id.tvTime1);
		tvTime2 = (TextView) findViewById(R.id.tvTime2);
		tvTime3 = (TextView) findViewById(R.id.tvTime3);

		tvNickname1 = (TextView) findViewById(R.id.tvNickname1);
		tvNickname2 = (TextView) findViewById(R.id.tvNickname2);
		tvNickname3 = (TextView) findViewById(R.id.tvNickname3);

		tvGift1 = (TextView) findViewById(R.id.tvGift1);
		tvGift2 = (TextView) findViewById(R.id.tvGift2);
		tvGift3 = (TextView) findViewById(R.id.tvGift3);

		ivPic1 = (ImageView) findViewById(R.id.ivPic1);
		ivPic2 = (ImageView) findViewById(R.id.ivPic2);
		ivPic3 = (ImageView) findViewById(R.id.ivPic3);

		ivGift1 = (ImageView) findViewById(R.id.ivGift1);
		ivGift2 = (ImageView) findViewById(R.id.ivGift2);
		ivGift3 = (ImageView) findViewById(R.id.ivGift3);

		// 提示
		tvTip = (TextView) findViewById(R.id.tvTip);
		tvQTitle = (TextView) findViewById(R.id.tvQTitle);

		// The user is read first because the source of question_id depends on it. When a user
		// exists, getExtras() is used directly, so the launching Intent must carry extras.
		user = UserUtil.getUser(this);
		question_id = 9;
		if (user != null)
			question_id = this.getIntent().getExtras().getInt("question_id");

	}

	/**
	 * Does nothing while rQuestion is null. Otherwise it first stores the reply's data in
	 * question, which makes the join and ranking buttons act.
	 */
	public void updateUI() {
		if (rQuestion != null) {
			question = rQuestion.getData();
			tvTitle.setText(question.getType_name());
			// Appending "" turns the number into a String, so the CharSequence overload of setText
			// is used and not the int overload, which expects a resource id.
			tvNum.setText(question.getNumber() + "");

			tvQTitle.setText(question.getCommond_name() + "");
			tvTip.setText(question.getDescription());
			imageLoader.displayImage(question.getGift_1_pic(), ivGift1, options);
			imageLoader.displayImage(question.getGift_2_pic(), ivGift2, options);
			imageLoader.displayImage(question.getGift_3_pic(), ivGift3, options);

			tvGift1.setText(question.getGift_1_name());
			tvGift2.setText(question.getGift_2_name());
			tvGift3.setText(question.getGift_3_name());
			List<PrizeUser> puList = question.getPrize_user();
			if (puList != null) {
				// Only indices 0, 1 and 2 fill rows, so a list of 5 fills rows 1 to 3 and ignores
				// the rest. A list of 1 makes only rlUser1 visible in this loop.
				for (int i = 0; i < puList.size(); i++) {
					PrizeUser pu = puList.get(i);
					if (i == 0) {

						imageLoader.displayImage(pu.getAvatar_key(), ivPic1, options2);
						rlUser1.setVisibility(View.VISIBLE);
						tvNickname1.setText(pu.getNickname());
						tvTime1.setText(Utils.convertSFM(pu.getUse_time()) + "");
						// When is_self equals 1, this row's nickname is drawn red. The colour is
						// never reset here, so it stays red on any later update.
						if (pu.getIs_self() == 1) {
							tvNickname1.setTextColor(Color.RED);
						}
					} else if (i == 1) {
						imageLoader.displayImage(pu.getAvatar_key(), ivPic2, options2);
						rlUser2.setVisibility(View.VISIBLE);
						tvNickname2.setText(pu.getNickname());
						tvTime2.setText(Utils.convertSFM(pu.getUse_time()) + "");
						if (pu.getIs_self() == 1) {
							tvNickname2.setTextColor(Color.RED);
						}
					} else if (i == 2) {
						imageLoader.displayImage(pu.getAvatar_key(), ivPic3, options2);
						rlUser3.setVisibility(View.VISIBLE);
						tvNickname3.setText(pu.getNickname());
						tvTime3.setText(Utils.convertSFM(pu.getUse_time()) + "");
						if (pu.getIs_self() == 1) {
							tvNickname3.setTextColor(Color.RED);
						}
					}
				}
			}
		}
	}

	/**
	 * The body is parsed once as Rresult to read err_code. Only when err_code is 0 is it parsed
	 * again as RQuestion and shown.
	 */
	private void getData() {

		String url = "http://api.service.example/v2_question/get?question_commond_id=" + question_id + UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(QuestionActivity.this, true, false) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Rresult rresult = JSON.parseObject(content, Rresult.class);
				if (rresult.getErr_code() == 0) {
					rQuestion = JSON.parseObject(content, RQuestion.class);
					updateUI();
				} else {
					// On error, join is made visible and the server message shown. question stays
					// null, so tapping join still does nothing.
					join.setVisibility(View.VISIBLE);
					myToast(QuestionActivity.this, rresult.getErr_msg(), TIP_TYPE_CRY);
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
		super.onDestroy();
	}

	private void showDialog(Context context, String title, String mesg) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(title);
			builder.setMessage(mesg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					QuestionActivity.this.setTitle("点击了对话框上的Button1");

				}
			});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
