/*
 * Runs a prize wheel. When a stored user and a positive "turn_id" extra exist, getTurn loads the
 * wheel settings, and updateUI loads the wheel image if the event has started; PicListener makes
 * the join button clickable once that image has loaded. A click hides join and requests a draw.
 * For status 1, win spins the wheel toward the won sector for TURN_TIME while spinTimer counts the
 * same span. MyCount.onFinish then shows the prize message, any scratch-card notice and the new
 * points balance, which it also saves to the stored user.
 */
package com.rallerel.tazai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.RTurn;
import com.rallerel.tazai.vo.RTurnWin;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.vo.Turn;
import com.rallerel.tazai.vo.TurnWin;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class TurntableActivity extends BaseActivity {
	private final static String TAG = "TurntableActivity";
	boolean isRegister;
	private IWXAPI api;
	/** 转盘背景 */
	private ImageView pan;
	/** 指针，中间显示帧画面 */
	private ImageView ivPointer;
	/** 参与抽奖 默认 */
	private Button join;
	private Button content_button;
	private TextView tvNotificationCount;
	private Button titleLeft;
	private TextView tvCardInfo;
	/** 获取卡片跳转到礼包列表按钮 */
	private TextView tvGiftList;

	/**
	 * Dismissed by onKeyDown when back is pressed while the page status is STATUS_HAS_POP.
	 */
	private PopupWindow popWindow;
	/** 转盘动画效果有关 */
	private MyCount spinTimer;

	/**
	 * Wheel settings from getTurn, read by updateUI.
	 */
	private RTurn rturn;
	/**
	 * Result of the last draw request, read by win.
	 */
	private RTurnWin rTurnwin;
	private User user;
	/** 转盘id */
	private int turn_id;

	/**
	 * Scratch cards won by the last spinning draw; onFinish shows the notice bar only when this is
	 * above zero.
	 */
	private int card_count = 0;
	/** 抽奖结果提示信息 */
	private String winStr = "";
	/** 我的芒果豆 */
	private TextView tvMgdNum;
	private TextView tvMgd;
	/**
	 * Points balance after the last spinning draw, held until the spin ends and then written to
	 * the stored user.
	 */
	private long mgd = 0;
	private ImageView ivMyHead;

	private LinearLayout llNoticeBar;
	private ImageButton ibNoticeClose;
	private ImageView ivLogo;
	private View vDipan;

	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn_table);
		imageLoader = ImageLoader.getInstance();
		// Avatar options with corners rounded to radius 10 and the small default head as fallback.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_small_default)
				.showImageForEmptyUri(R.drawable.head_small_default)
				.showImageOnFail(R.drawable.head_small_default).cacheOnDisc()
				.cacheInMemory().displayer(new RoundedBitmapDisplayer(10))
				.build();

		// The wheel image falls back to the roller drawable while loading, for an empty URI and on
		// failure.
		wheelOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.roller)
				.showImageForEmptyUri(R.drawable.roller)
				.showImageOnFail(R.drawable.roller).cacheOnDisc()
				.cacheInMemory()
				.build();
		vDipan = findViewById(R.id.vDipan);
		pan = (ImageView) findViewById(R.id.pan);

		ivPointer = (ImageView) findViewById(R.id.pointview);

		join = (Button) findViewById(R.id.join);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden so a second draw cannot start while the request is pending.
				// The error branch below, win() unless the wheel spins, and the timer's onFinish make
				// it visible again.
				join.setVisibility(View.INVISIBLE);// 点击后隐藏按钮
				hideNoticeBar();

				// The draw request carries the turn id, the user's mongodb id and user id, plus
				// the common parameters.
				String url = "http://api.example/v2_prize/getTurn?turn_id=" + turn_id
						+ "&_id=" + user.getMongodb_id() + "&user_id="
						+ user.getUser_id() + UserUtil.getComParm(TurntableActivity.this);

				MgqDataHandler ahrHandler = new MgqDataHandler(
						TurntableActivity.this, false, false) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Rresult rresult = JSON.parseObject(response,
								Rresult.class);
						// Only err_code 0 reaches win; any other code restores the button and
						// shows the server message.
						if (rresult.getErr_code() == 0) {
							rTurnwin = JSON.parseObject(response,
									RTurnWin.class);
							win();
						} else {
							join.setVisibility(View.VISIBLE);
							myToast(TurntableActivity.this,
									rresult.getErr_msg(), TIP_TYPE_CRY);
						}
					}
				};
				MgqRestClient.get(url, null, ahrHandler);
			}
		});

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Counts TURN_TIME (10000 ms) with one-second ticks; onTick is empty, so only onFinish has
		// an effect.
		spinTimer = new MyCount(TURN_TIME, 1000);
		user = UserUtil.getUser(this);
		// 先获取 turn_id
		if (user != null) {
			Bundle extras = getIntent().getExtras();
			// getExtras is dereferenced directly, so a stored user requires this screen to be
			// started with extras.
			turn_id = extras.getInt("turn_id");
			if (turn_id > 0) {

				getTurn(turn_id + "");
			}

		}

		llNoticeBar = (LinearLayout) findViewById(R.id.llNoticeBar);
		ibNoticeClose = (ImageButton) findViewById(R.id.ibNoticeClose);
		ibNoticeClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideNoticeBar();
			}
		});
		tvCardInfo = (TextView) findViewById(R.id.tvCardInfo);
		tvGiftList = (TextView) findViewById(R.id.tvGiftList);
		tvGiftList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideNoticeBar();
				Intent intent = new Intent(TurntableActivity.this,
						GiftBagActivity.class);
				startActivity(intent);
				finish();
			}
		});

		tvMgdNum = (TextView) findViewById(R.id.tvMgdNum);
		tvMgd = (TextView) findViewById(R.id.tvMgd);
		ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
		ivMyHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					Intent intent = new Intent(TurntableActivity.this,
							IndividualActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(TurntableActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// A stored user sees their balance and avatar; without one the default head is shown and
		// join is made unclickable.
		if (user != null) {
			tvMgdNum.setText(user.getIntegral() + "");
			tvMgdNum.setVisibility(View.VISIBLE);
			tvMgd.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getAvatar_key(), ivMyHead, options);
		} else {
			ivMyHead.setBackgroundResource(R.drawable.head_small_default);
			setJoinState(false);
			tvMgdNum.setVisibility(View.INVISIBLE);
			tvMgd.setVisibility(View.INVISIBLE);
		}

	}

	/** 获取转盘数据 */
	public void getTurn(String turnId) {
		String url = "http://api.example/v2_prize/turn?turn_id=" + turnId
				+ UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response, Rresult.class);
				if (rresult.getErr_code() == 0) {
					rturn = JSON.parseObject(response, RTurn.class);
					updateUI();
				} else {
					// A server message longer than one character goes to showCommError; otherwise
					// a fixed toast says the event has ended or is invalid.
					if (rresult.getErr_msg().length() > 1) {
						showCommError(rresult.getErr_code(),
								rresult.getErr_msg());
					} else {
						myToast(TurntableActivity.this, "该活动已经结束或无效",
								TIP_TYPE_SURPRISED);
					}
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
		// Cancelling the timer keeps onFinish from touching views and the stored user after the
		// activity is destroyed.
		spinTimer.cancel();
		super.onDestroy();
	}

	public void updateUI() {

		if (rturn != null) {
			Turn turn = rturn.getData();
			if (turn != null) {
				// If is_start is 1, the wheel image is loaded and PicListener decides whether join
				// becomes clickable; otherwise join is disabled and an ended toast appears.
				if (turn.getIs_start() == 1) {
					PicListener listener = new PicListener();
					imageLoader.displayImage(turn.getPic(), pan, wheelOptions,
							listener);
				} else {
					setJoinState(false);
					myToast(TurntableActivity.this, "该活动已经结束",
							TIP_TYPE_CRY);

				}
			}
		}

	}

	/**
	 * Changes only clickability; visibility is handled by the click handler, win and onFinish.
	 */
	private void setJoinState(boolean isOK) {
		if (isOK) {
			join.setClickable(true);
		} else {
			join.setClickable(false);
		}
	}

	/**
	 * Replaces the button label with the given message and disables clicks.
	 */
	private void setJoinError(String err_mes) {
		join.setText(err_mes);
		join.setClickable(false);
	}

	/**
	 * Join is made visible first, so every outcome except a status-1 spin leaves it usable. Status
	 * 1 stores the balance, message and card count for onFinish and starts the timer with a
	 * rotation of equal length. Statuses 2, 3, 4 and others each show a toast, and err_code 111
	 * opens the pay popup with the server message.
	 */
	public void win() {

		join.setVisibility(View.VISIBLE);
		if (rTurnwin != null) {
			if (rTurnwin.getErr_code() == 0) {
				if (rTurnwin.getData().getStatus() == 1) {

					TurnWin win = rTurnwin.getData();
					// 抽奖后的芒果豆数量
					mgd = win.getUser_integral();

					join.setVisibility(View.INVISIBLE);
					spinTimer.start();

					winStr = win.getInfo();
					card_count = win.getCard_count();
					int angle = getAngle(win.getTotal(), win.getCurrent());
					// The rotation always starts at 0 degrees about the view's centre, so each
					// spin begins from the unrotated wheel whatever angle the previous spin ended
					// at.
					RotateAnimation rotateAnimation = new RotateAnimation(0, angle,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					rotateAnimation.setInterpolator(AnimationUtils
							.loadInterpolator(this,
									android.R.anim.decelerate_interpolator));
					rotateAnimation.setDuration(TURN_TIME);
					rotateAnimation.setFillAfter(true);
					// 让转盘停留在此次抽中奖品的扇形区域
					pan.startAnimation(rotateAnimation);
				} else if (rTurnwin.getData().getStatus() == 2) {
					myToast(this, "您的芒果豆不足", TIP_TYPE_SURPRISED);
				} else if (rTurnwin.getData().getStatus() == 3) {
					myToast(this, "本次抽奖暂未开始", TIP_TYPE_SURPRISED);
				} else if (rTurnwin.getData().getStatus() == 4) {
					myToast(this, "抽奖数据不存在", TIP_TYPE_SURPRISED);
				} else {
					myToast(this, "错误", TIP_TYPE_CRY);
				}
			} else if (rTurnwin.getErr_code() == 111) {
				payPopupWindow(join, rTurnwin.getErr_msg());
			} else {
				myToast(this, rTurnwin.getErr_msg(), TIP_TYPE_CRY);
			}
		}
	}

	/**
	 * Result is the 2925-degree base plus the upper edge of the target sector plus a random
	 * offset. Example: total 8 and current 3 give sectorAngle 45 and halfSector 22, so maxAngle is
	 * 2*45+22=112; random falls in 0 to 34, so the result lies between 3037 and 3071. A total of 0
	 * throws ArithmeticException.
	 */
	private int getAngle(int total, int current) {
		TLog.i(TAG, "=====" + total + "=" + current);
		int result = 2925;// 基础旋转角度（顺时针）
		// Integer division: total 8 gives sectorAngle 45 and halfSector 22, while total 7 gives sectorAngle 51.
		int sectorAngle = 360 / total;
		int halfSector = sectorAngle / 2;
		int minAngle = (current - 1) * sectorAngle - halfSector;
		int maxAngle = (current - 1) * sectorAngle + halfSector;

		// Random offset in [0, sectorAngle - 10). Once total exceeds 36, sectorAngle - 10 is 0 or negative and the
		// offset is 0 or below.
		int random = (int) (Math.random() * (sectorAngle - 10));

		result += (maxAngle + random);
		TLog.i(TAG, "====random:" + random + "==" + (sectorAngle - 10));
		TLog.i(TAG, "====minAngle:" + minAngle);
		TLog.i(TAG, "====result:" + result);
		return result;
	}

	/**
	 * Shows a one-button alert whose button only changes the activity title; any exception is
	 * printed and swallowed.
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
				public void onClick(DialogInterface dialog, int whichButton) {
					setTitle("点击了对话框上的Button1");
				}
			});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back while a popup is shown dismisses it, resets the status to STATUS_NO_POP and
		// consumes the key; every other key goes to the base class.
		int status = getmPageStatus();
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && status == STATUS_HAS_POP) {
			if (popWindow != null) {
				popWindow.dismiss();
			}
			super.setmPageStatus(STATUS_NO_POP);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}

	/**
	 * 按钮点击时间计时控制
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Runs when the 10-second count matching the spin animation ends, so the prize text and
		 * new balance appear only after the wheel stops.
		 */
		@Override
		public void onFinish() {
			join.setVisibility(View.VISIBLE);
			if (card_count > 0) {
				tvCardInfo.setText("你获得了" + card_count + "张刮刮卡 ");
				showNoticeBar();
			}

			myToast(TurntableActivity.this, winStr, TIP_TYPE_SMILE);

			if (user != null) {
				user.setIntegral(mgd);
				UserUtil.saveMyUser(TurntableActivity.this, user);
				tvMgdNum.setText(user.getIntegral() + "");
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Shared by the spin animation and spinTimer so the wheel stops when onFinish runs.
	 */
	private static final int TURN_TIME = 10 * 1000;
	private DisplayImageOptions options;
	private DisplayImageOptions wheelOptions;

	/**
	 * Collapses the bar vertically over 500 ms only while it is visible, so repeated calls do
	 * nothing.
	 */
	private void hideNoticeBar() {
		if (llNoticeBar.getVisibility() == View.VISIBLE) {
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 1f, 0f);
			scaleAnimation.setDuration(500);
			llNoticeBar.setAnimation(scaleAnimation);
			llNoticeBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Grows the bar vertically from zero height over 500 ms and makes it visible.
	 */
	private void showNoticeBar() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
		scaleAnimation.setDuration(500);
		llNoticeBar.setAnimation(scaleAnimation);
		llNoticeBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Enables join only when the wheel bitmap actually loaded; a null bitmap shows a retry toast
	 * and keeps join disabled.
	 */
	class PicListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				TLog.i(TAG, "=====in 转盘" + " SimpleImageLoadingListener====");
				setJoinState(true);
			} else {
				Toast.makeText(TurntableActivity.this, "未获取到转盘图片,请重试", 1000).show();
				setJoinState(false);
			}
		}
	}

}
