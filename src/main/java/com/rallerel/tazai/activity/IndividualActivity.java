/*
 * Shows the signed-in user's account screen: points balance, avatar, links to recharge, gift bag,
 * consumption, about, settings, win notices and site messages, Sina and Tencent Weibo bind
 * toggles, a WeChat invite and logout. onCreate wires the views and listeners, then calls getData
 * to fetch the profile. When that response enables SMS invites, it chains a second request whose
 * handler, smsInviteHandler, hands the parsed result to smsInvite, which reveals the invite row.
 * onResume re-reads the stored user each time the screen returns and refreshes the balance, the
 * avatar and, through checkWeibo, both bind labels. The user field is shared by all these paths
 * and is reassigned by getData, onResume and the exit dialog.
 */
package com.rallerel.tazai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.WeiboUtil;
import com.rallerel.tazai.vo.Rsms;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.vo.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IndividualActivity extends BaseActivity {

	public static final String TAG = "IndividualActivity";
	private TextView tvSina;
	private TextView tvTencent;
	private User user;
	private LinearLayout llMessage;
	private String sms_msg;
	private TextView tvMessage;
	/**
	 * Created with the activity and used only by the second request that getData chains when SMS
	 * invites are enabled. It parses the body into Rsms and passes it to smsInvite.
	 */
	MgqDataHandler smsInviteHandler = new MgqDataHandler(IndividualActivity.this, false, false) {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);

			Rsms rsms = JSON.parseObject(content, Rsms.class);
			smsInvite(rsms);
		}
	};
	private ImageView ivMyHead;
	private TextView tvMangoBean;
	/**
	 * Passed to WeiboUtil.sendInviteWX. It forwards a message to the default Handler handling only
	 * when the user in the user field is not a Weixin account.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!user.isWeixin()) {
				super.handleMessage(msg);

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individual);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(this.getResources().getString(R.string.individual));
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.INVISIBLE);
		tvMangoBean = (TextView) findViewById(R.id.tv_mango_bean);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		llMessage = (LinearLayout) findViewById(R.id.llMessage);
		ivMyHead = (ImageView) findViewById(R.id.myheadpic_img);

		Button recharge = (Button) findViewById(R.id.btn_recharge);
		recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualActivity.this, RechargeActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout rl_giftbag_detail = (RelativeLayout) findViewById(R.id.rl_giftbag_detail);
		rl_giftbag_detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualActivity.this, GiftBagActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout rlConsumeDetail = (RelativeLayout) findViewById(R.id.rl_consume_detail);
		rlConsumeDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualActivity.this, ConsumeDetailActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_about_us.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout rl_individual = (RelativeLayout) findViewById(R.id.rl_individual);
		rl_individual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout rl_win_notification = (RelativeLayout) findViewById(R.id.rl_win_notification);
		rl_win_notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the win-notice address from the user's mongodb id, the numeric user id
				// and the common query parameters. It reads the user field, so it expects getData
				// or onResume to have loaded a user first.
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append("http://api.service.example");
				urlBuilder.append("/v2_prize/notice");
				urlBuilder.append("?");
				urlBuilder.append("_id=");
				urlBuilder.append(user.getMongodb_id());
				urlBuilder.append("&user_id=");
				urlBuilder.append(user.getUser_id());
				urlBuilder.append(UserUtil.getComParm(IndividualActivity.this));

				TLog.i(TAG, "==url:" + urlBuilder.toString());

				Intent intent = new Intent(IndividualActivity.this, WebActivity.class);
				intent.putExtra("url", urlBuilder.toString());
				intent.putExtra("title", "中奖公告");
				startActivity(intent);
			}
		});

		RelativeLayout rl_site_message = (RelativeLayout) findViewById(R.id.rl_site_message);
		rl_site_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualActivity.this, NotificationActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout rl_bind_sina = (RelativeLayout) findViewById(R.id.rl_bind_sina);
		tvSina = (TextView) findViewById(R.id.tv_sina);
		rl_bind_sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Weibo instance is only used by the authorize call in the else branch.
				Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.service.example/program/callback");
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(IndividualActivity.this);
				// A stored, non-empty token counts as bound, so the tap offers unbinding.
				// Otherwise it starts OAuth. checkSinaWeibo applies the same test, which keeps the
				// label and the action in step.
				if (accessToken != null && !accessToken.getToken().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(IndividualActivity.this);
					builder.setTitle("提示").setIcon(R.drawable.icon).setCancelable(false).setMessage("确认解除新浪微博绑定吗？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clears the stored token first, so the checkWeibo call that
									// follows relabels the row as "bind".
									AccessTokenKeeper.clear(IndividualActivity.this);
									myToast(IndividualActivity.this, "已经解除新浪微博绑定", TIP_TYPE_SURPRISED);
									checkWeibo();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				} else {
					mWeibo.authorize(IndividualActivity.this, new WeiboAuthoListener());
				}
			}

		});

		tvTencent = (TextView) findViewById(R.id.tvTencent);
		RelativeLayout rlBindTencent = (RelativeLayout) findViewById(R.id.rlBindTencent);
		rlBindTencent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the user fresh into a final local, which the confirm callback can capture.
				// When no user is stored, it opens login with EXTRA_FINISH_SELF instead.
				final User user = UserUtil.getUser(IndividualActivity.this);
				if (user != null) {
					boolean isbindqq = WeiboUtil.isBindQQWeibo(IndividualActivity.this, user);
					if (!isbindqq) {
						TLog.i(TAG, "====qqWeiboAuth  === ");
						WeiboUtil.qqWeiboAuth(IndividualActivity.this);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(IndividualActivity.this);
						builder.setTitle("提示").setIcon(R.drawable.icon).setCancelable(false).setMessage("确认解除腾讯微博绑定吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										WeiboUtil.removeQQData(IndividualActivity.this, user);
										myToast(IndividualActivity.this, "已经解除腾讯微博绑定", TIP_TYPE_SURPRISED);
										checkWeibo();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					}
				} else {
					Intent intent = new Intent(IndividualActivity.this, LoginActivity.class);
					intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
					startActivity(intent);
				}
			}
		});

		RelativeLayout rlBindWeixin = (RelativeLayout) findViewById(R.id.rl_bind_weixin);
		rlBindWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app id is registered on every tap. The invite is sent, together with the
				// handler, only if registration succeeds; the request type 35 is passed through
				// unchanged.
				IWXAPI msgApi = WXAPIFactory.createWXAPI(IndividualActivity.this, "YOUR_WEIXIN_APP_ID", false);
				boolean isRegister = msgApi.registerApp("YOUR_WEIXIN_APP_ID");
				if (isRegister) {
					int reqType = 35;
					WeiboUtil.sendInviteWX(IndividualActivity.this, msgApi, reqType, user, handler);
				} else {
					TLog.i(TAG, "=====no  register====1");
				}

			}
		});
		Button btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IndividualActivity.this);
				builder.setTitle("提示").setIcon(R.drawable.icon).setCancelable(false).setMessage("确认退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TLog.d("ywb", "exit");
						// logout only starts an asynchronous request. The local user is removed
						// right away without waiting for the reply, and the field is cleared
						// before MainActivity starts. This activity is not finished here.
						logout();
						UserUtil.removeMyUser(IndividualActivity.this);
						user = null;
						Intent intent = new Intent(IndividualActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});
		getData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calls finish after the default back handling.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取用户的个人信息

		user = UserUtil.getUser(this);
		if (user != null) {
			// Shrinks the balance text for large totals. For example, 2500000 gives 10sp and 50000
			// gives 25sp. Totals of 10000 or less keep whatever size the view already has.
			if (user.getIntegral() > 1000000) {
				tvMangoBean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			} else if (user.getIntegral() > 10000) {
				tvMangoBean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			}
			tvMangoBean.setText(user.getIntegral() + "");
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The avatar drawable is used for the stub, empty and failed states, with a 260 corner
			// radius and memory and disc caching. The image is loaded only when the avatar key is
			// non-empty; otherwise the view keeps its current image.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar)
					.showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar).cacheInMemory().displayer(new RoundedBitmapDisplayer(260))
					.cacheOnDisc().build();
			if (!TextUtils.isEmpty(user.getAvatar_key())) {
				imageLoader.displayImage(user.getAvatar_key(), ivMyHead, defaultOptions);
			}
			// Runs only for a non-null user, because checkQQWeibo passes the user field to
			// WeiboUtil.
			checkWeibo();
		}
	}

	private void getData() {
		// 得到用户的用户id和mongdb_id
		user = UserUtil.getUser(this);
		if (user != null) {
			String mongoId = user.getMongodb_id();
			int userId = user.getUser_id();
			String comParm = UserUtil.getComParm(this);

			MgqDataHandler ahrHandler = new MgqDataHandler(IndividualActivity.this, false, false) {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					UserInfo info = JSON.parseObject(content, UserInfo.class);
					// When the response has no data, nothing changes: the balance is not updated
					// and the invite row keeps its layout visibility.
					if (info.getData() != null) {
						int sms_invite_is_show = 0;
						if (info.getData() != null) {
							sms_invite_is_show = info.getData().getSms_invite_is_show();
						}
						// Stores the server's integral locally. The on-screen number changes only
						// on the next onResume, which reads it back.
						UserUtil.updateUserDou(IndividualActivity.this, info.getData().getIntegral());
						// Only the value 1 triggers the second request. Any other value, including
						// 0 when the field is absent, hides the invite row.
						if (sms_invite_is_show == 1) {
							// Kept in the field because smsInvite runs later, from the second
							// request's callback, and shows this text.
							sms_msg = info.getData().getSms_invite_msg();
							String url = "http://api.service.example/v2_invite/sms" + UserUtil.getWHComParm(IndividualActivity.this);
							MgqRestClient.get(url, null, smsInviteHandler);
						} else {
							llMessage.setVisibility(View.GONE);
						}
					}
				}
			};
			// The profile is requested with the same id, user_id and common-parameter scheme that
			// the win-notice link uses.
			String url = "http://api.service.example/v2_profile/userinfo" + "?" + "_id=" + mongoId + "&" + "user_id=" + userId + comParm;

			MgqRestClient.get(url, null, ahrHandler);
		}

	}

	private void smsInvite(Rsms rsms) {
		// The row is shown and given its text before the try block. So if rsms or its data is
		// null, the resulting exception is only printed, and the row stays visible with no click
		// listener.
		llMessage.setVisibility(View.VISIBLE);
		tvMessage.setText(sms_msg);

		try {
			final String smscode = rsms.getData().getSms_content();
			final String intro = rsms.getData().getInvite_desc();

			llMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener has to exist before myDialog builds the dialog, so the dialog
					// reference is set afterwards through setDlg. This gives onClick something to
					// dismiss once the SMS composer is launched.
					class MyListener implements OnClickListener {
						AlertDialog dlg;

						@Override
						public void onClick(View view) {
							// SENDTO with a bare "smsto:" URI opens an SMS composer with no
							// recipient and the invite text prefilled as the body.
							Intent sendIntent = new Intent("android.intent.action." + "SENDTO", Uri.parse("smsto:"));
							sendIntent.putExtra("sms_body", smscode);
							startActivity(sendIntent);
							dlg.dismiss();
						}

						public void setDlg(AlertDialog dlg) {
							this.dlg = dlg;
						}
					}
					MyListener okL = new MyListener();
					AlertDialog dlg = myDialog(IndividualActivity.this, intro, TIP_TYPE_QUESTION, okL, null);

					okL.setDlg(dlg);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void checkWeibo() {
		checkSinaWeibo();
		checkQQWeibo();
	}

	private void checkSinaWeibo() {
		// The same token test as the bind-row click, so the label matches what a tap will do.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(IndividualActivity.this);
		TLog.i(TAG, "=====token====");
		if (accessToken != null && !accessToken.getToken().equals("")) {
			tvSina.setText("解绑新浪微博");
		} else {
			tvSina.setText("绑定新浪微博");
		}
	}

	private void checkQQWeibo() {
		boolean isbind = WeiboUtil.isBindQQWeibo(this, user);
		if (isbind) {
			tvTencent.setText("解绑腾讯微博");
		} else {
			tvTencent.setText("绑定腾讯微博");
		}
	}

	private void logout() {
		String url = "http://api.service.example/v2_user/logout" + UserUtil.getWHComParm(this);
		// The success callback removes the stored user a second time; the exit dialog has already
		// removed it locally.
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				UserUtil.removeMyUser(IndividualActivity.this);
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	class WeiboAuthoListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Builds a token from the returned access_token and expires_in. Only a valid session
			// is saved and relabelled. An invalid one is dropped without a message.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				// The formatted expiry time is used only for the log line.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));
				TLog.i("IndividualActivity", "认证成功: \r\n" + "expires_in: " + expires_in + "\r\n" + "有效期：" + date);
				AccessTokenKeeper.keepAccessToken(IndividualActivity.this, accessToken);
				Toast.makeText(IndividualActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
				checkSinaWeibo();

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Errors and cancellations are only reported as toasts. No stored state changes.
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
