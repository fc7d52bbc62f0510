/*
 * Shows one gift bag fetched from the server and lets the user redeem it, fill in their details
 * first, or share it to Weibo for beans. onCreate reads the gift ID and turn from the Intent and
 * calls getData, whose response goes to updateUI. updateUI sets the two buttons' texts from the
 * gift's piece counts, exchange flag, type and address flag, and onClick reads those texts back to
 * pick an action, so the texts act as the screen's state. A redemption runs through rewardRequest;
 * a share runs through shareWeibo, the Weibo listener and addMgdRequest. The shared gift field
 * carries the ID, bean count, code and description between these steps.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.rallerel.tazai.vo.GiftBag;
import com.rallerel.tazai.vo.GiftExchangeResult;
import com.rallerel.tazai.vo.RSingerGift;
import com.rallerel.tazai.vo.ShareParam;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.widget.AverageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 礼品详情
 * 
 */
public class DetailInfo_GiftBagActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "DetailInfo_GiftBagActivity";

	private TextView tvTitle;
	private Button btn_left;
	private Button btn_right;

	private LinearLayout lldetailgift;

	private TextView tvValidity;
	private TextView tvExchangerNo;
	private TextView tvGiftDes;

	private ImageView imgGiftpic;
	private TextView tvGiftname;

	/**
	 * Its text decides the action in onClick: the exchange string redeems, any other text opens
	 * the settings editor.
	 */
	private Button check_gift_btn;// 填写个人资料 or 兑换
	/**
	 * Its text decides the action in onClick: the back string leaves the screen, any other text
	 * starts a share.
	 */
	private Button scratchcard_back_btn;// SDK分享 or 返回按钮
	private LinearLayout llprogressCard;

	/**
	 * Copied onto gift in updateUI, because rewardRequest and addMgdRequest build their URLs from
	 * gift.aoigift_id rather than this field.
	 */
	private int aoigift_id;// 后台礼品ID

	private int giftturn;// 期号

	private static final int SETTING_REQUEST = 555;
	/**
	 * Set only when the loaded gift has gift_type 0 and never reset; it controls whether the
	 * redemption code is shown after an exchange.
	 */
	private boolean isVirtual = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.showStubImage(R.drawable.giftbag_default_bg)
			.showImageForEmptyUri(R.drawable.giftbag_default_bg)
			.showImageOnFail(R.drawable.giftbag_default_bg).cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(8)).build();

	/**
	 * Created empty in onCreate and replaced by the server data in updateUI, so share and exchange
	 * requests made before the response arrive would read default field values.
	 */
	private GiftBag gift;
	/**
	 * Turned on by a successful exchange so onBackPressed reports RESULT_OK to the caller.
	 */
	private boolean isSuccessChange = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailgiftbag);
		findViews();
		Intent intent = getIntent();
		aoigift_id = intent.getIntExtra("aoigift_id ", 0);// 礼品ID
		giftturn = intent.getIntExtra("giftturn", 0);
		TLog.d(TAG, "giftturn=" + giftturn);
		gift = new GiftBag();
		getData();
	}

	/**
	 * Requests a single gift by ID and turn, with the common user parameters appended, and hands
	 * the parsed RSingerGift to updateUI on success.
	 */
	private void getData() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://qapi.example/v2_aoigift/get")
				.append("?aoigift_id=" + aoigift_id)
				.append("&giftturn=" + giftturn)
				.append(UserUtil.getComParm(this));
		TLog.d(TAG, "获取单个礼品的url地址：" + urlBuilder.toString());
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			public void onSuccess(String datas) {
				super.onSuccess(datas);
				RSingerGift rSingerGift = JSON.parseObject(datas.toString(),
						RSingerGift.class);
				updateUI(rSingerGift);
			}
		};
		MgqRestClient.get(urlBuilder.toString(), null, mgqDataHandler);
	}

	/**
	 * 获取单个礼品详情 更新界面
	 * */
	protected void updateUI(RSingerGift rSingerGift) {
		// Replaces the placeholder gift with the server data and restores the ID, which the later
		// requests need.
		gift = rSingerGift.data;
		gift.aoigift_id = aoigift_id;
		tvGiftname.setText(gift.gift_name);
		if (gift.gift_type == 0) {// 虚拟物品 isVirtual
			isVirtual = true;
		}

		if (!TextUtils.isEmpty(gift.expire)) {
			tvValidity.setText("有效期：" + gift.expire);
		}

		// Only an exactly full collection offers any action; otherwise both buttons are hidden and
		// only the image and progress are shown.
		if (gift.gain_piece == gift.need_piece) {// 金币砖石已集满
			TLog.d(TAG, "已集满。。。。gift.is_change=" + gift.is_change);
			if (gift.is_change == 0) {// 未兑奖
				TLog.d(TAG, "未兑奖....");
				if (gift.gift_type == 0) {
					// 虚拟物品兑换
					TLog.d(TAG, "....虚拟物品....");
					setBtnVisible();
					check_gift_btn.setText(R.string.exchange_str);
					setShareBtnStyle(gift);
				} else {
					// 实体物品 判断是否有地址
					TLog.d(TAG, "....实体物品....");
					// A physical gift with no address on file first sends the user to the settings
					// editor; onActivityResult later switches the button to exchange.
					if (gift.is_address == 0) {// 无地址
						setBtnVisible();
						check_gift_btn.setText(R.string.finish_myInfo_str);
						scratchcard_back_btn.setText(R.string.back_giftBag_str);
					} else {// 有地址
						setBtnVisible();
						check_gift_btn.setText(R.string.exchange_str);
						setShareBtnStyle(gift);
					}
				}
			} else {// 已兑奖
				TLog.d(TAG, "已兑奖....gift.desc=" + gift.desc);
				// Already redeemed: the button is disabled and grey, but sharing stays available.
				setUnchangeBtnStyle();
				setShareBtnStyle(gift);
				// 显示礼品说明
				tvGiftDes.setVisibility(View.VISIBLE);
				tvGiftDes.setText(gift.desc);

				if (isVirtual) {
					tvExchangerNo.setVisibility(View.VISIBLE);
					tvExchangerNo.setText("兑换码：" + gift.gift_code);
				}
			}
		} else {// 金币砖石未集满
			TLog.d(TAG, "未集满。。。。");
			check_gift_btn.setVisibility(View.GONE);
			scratchcard_back_btn.setVisibility(View.GONE);
		}
		imageLoader.displayImage(gift.pic, imgGiftpic, options);
		// The progress view is appended to llprogressCard, so each call of updateUI adds another
		// one.
		AverageView averageView = new AverageView(this, gift, false);
		llprogressCard.addView(averageView.addView());
		// The detail panel is revealed only after all fields above are filled.
		lldetailgift.setVisibility(View.VISIBLE);
	}

	/** 设置已兑奖按钮样式 **/
	private void setUnchangeBtnStyle() {
		check_gift_btn.setEnabled(false);
		check_gift_btn.setText(R.string.rewarded_str);
		check_gift_btn.setBackgroundResource(R.drawable.gray_vote_btn_bg);
		check_gift_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes both action buttons visible without touching their texts.
	 */
	private void setBtnVisible() {
		if (check_gift_btn.getVisibility() != View.VISIBLE) {
			check_gift_btn.setVisibility(View.VISIBLE);
		}
		if (scratchcard_back_btn.getVisibility() != View.VISIBLE) {
			scratchcard_back_btn.setVisibility(View.VISIBLE);
		}
	}

	/** 设置新浪分享按钮样式 **/
	private void setShareBtnStyle(GiftBag gift) {
		// Builds the share text from the resource string, a separator and the bean count, then
		// colours part of it through highlight.
		scratchcard_back_btn.setText(getResources().getString(
				R.string.share_microblog)
				+ " " + " +" + gift.weibo_integral + "豆");
		highlight(scratchcard_back_btn, gift);// 高亮豆数
		scratchcard_back_btn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void findViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.giftbag_str);

		btn_left = (Button) findViewById(R.id.titleLeft);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.content_button);
		btn_right.setVisibility(View.INVISIBLE);

		lldetailgift = (LinearLayout) findViewById(R.id.lldetailgift);
		tvValidity = (TextView) findViewById(R.id.tvValidity);
		tvExchangerNo = (TextView) findViewById(R.id.tvExchangerNo);
		tvGiftDes = (TextView) findViewById(R.id.tvGiftDes);
		imgGiftpic = (ImageView) findViewById(R.id.imgGiftpic);
		tvGiftname = (TextView) findViewById(R.id.tvGiftname);
		check_gift_btn = (Button) findViewById(R.id.check_gift_btn);
		check_gift_btn.setOnClickListener(this);
		scratchcard_back_btn = (Button) findViewById(R.id.scratchcard_back_btn);
		scratchcard_back_btn.setOnClickListener(this);
		llprogressCard = (LinearLayout) findViewById(R.id.llprogressCard);
	}

	/** 文字高亮处理 **/
	public void highlight(Button content_btn, GiftBag gift) {
		String text = content_btn.getText().toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.add_mgdcoclor));
		// The span starts at a fixed offset of 7 and covers the bean count's digits plus two more
		// characters; for weibo_integral 20 the length is 2, so characters 7 to 10 are coloured,
		// which assumes the text before the count has a set length.
		builder.setSpan(colorSpan, 7, 7
				+ String.valueOf(gift.weibo_integral).length() + 2,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		content_btn.setText(builder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_gift_btn:// 填写个人信息or兑换礼品
			// Compares the trimmed button text with the exchange string, so any other text, such
			// as the fill-in-details text, goes to the settings editor.
			if (check_gift_btn
					.getText()
					.toString()
					.trim()
					.equals(getResources()
							.getString(R.string.exchange_str))) {// 兑换
				rewardRequest();
			} else {// 填写个人信息
				Intent intent = new Intent(this, SettingEditActivity.class);
				// The result returns in onActivityResult under SETTING_REQUEST.
				startActivityForResult(intent,SETTING_REQUEST);
			}
			break;
		case R.id.scratchcard_back_btn:
			// Compares with the back string, so the share text and its highlighted form both lead
			// to shareWeibo.
			if (scratchcard_back_btn
					.getText()
					.toString()
					.trim()
					.equals(getResources().getString(R.string.back_giftBag_str))) {
				onBackPressed();
			} else {
				shareWeibo(v);
			}
			break;
		case R.id.titleLeft:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the QQ, WeChat and Sina texts around the gift's bean count; only the Sina share gets
	 * the listener that later credits beans.
	 */
	private void shareWeibo(View v) {
		ShareParam param = new ShareParam();
		param.setQqDesc(getResources().getString(
				R.string.tencent_sharegiftbag_des)
				+ gift.weibo_integral + "个芒果豆！一起来玩吧。" + "http://q.example");
		param.setWxDesc(getResources().getString(R.string.weixin_sharegiftbag_des)
				+ gift.weibo_integral + "个芒果豆！一起来玩吧。");
		param.setWxTitle(getResources().getString(R.string.weixin_sharegiftbag_title));
		param.setSinaDesc(getResources().getString(R.string.sina_sharegiftbag_des)
				+ gift.weibo_integral + "个芒果豆！一起来玩吧。" + "http://q.example");
		
		param.setSinaListener(listener);
		param.setContext(this);
		popShareWindow2(v, param);
	}

	@Override
	public void onBackPressed() {
		// The result is set before finish so the caller receives RESULT_OK after a redemption on
		// this screen.
		if(isSuccessChange){
			setResult(RESULT_OK);
		}
		finish();
		// Opens the gift list again after finishing this screen.
		startActivity(new Intent(this, GiftBagActivity.class));
		super.onBackPressed();
	}

	/**
	 * Runs after a successful Weibo share and tells the server about it; on success it adds
	 * weibo_integral to the locally saved user's integral, for example 100 plus 20 gives 120.
	 */
	protected void addMgdRequest() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://qapi.example/v2_aoigift/share").append("?aoigift_id=" + gift.aoigift_id)
				.append("&giftturn=" + giftturn)
				.append(UserUtil.getComParm(this));
		TLog.d(TAG, "增加芒果豆的请求地址：" + buffer.toString());
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String datas) {
				TLog.d("MgqDataHandler", "增加芒果豆的请求地址-----??? 分享成功-------");
				myToast(DetailInfo_GiftBagActivity.this, "分享成功",TIP_TYPE_SMILE);
				User user = UserUtil.getUser(DetailInfo_GiftBagActivity.this);
				// With no saved user there is nothing to update locally; the toast is still shown.
				if (user != null) {
					user.setIntegral(user.getIntegral()
							+ gift.weibo_integral);
					UserUtil.saveMyUser(DetailInfo_GiftBagActivity.this, user);
				}
			}
		};
		MgqRestClient.get(buffer.toString(), null, mgqDataHandler);
	}

	/** 兑换礼品 **/
	private void rewardRequest() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://qapi.example/v2_aoigift/change")
				.append("?aoigift_id=" + gift.aoigift_id)
				.append("&giftturn=" + giftturn)
				.append(UserUtil.getComParm(this));
		TLog.d(TAG, "兑换礼品的请求地址：" + buffer.toString());

		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			public void onSuccess(String datas) {
				super.onSuccess(datas);
				isSuccessChange = true;
				setUnchangeBtnStyle();
				GiftExchangeResult result = JSON.parseObject(datas,
						GiftExchangeResult.class);
				myDialogOneButton(DetailInfo_GiftBagActivity.this,
						result.data.msg, "提示", TIP_TYPE_SMILE, null);

				// Only virtual gifts show a redemption code.
				if (isVirtual) {
					tvExchangerNo.setVisibility(View.VISIBLE);
					tvExchangerNo.setText("兑换码：" + gift.gift_code);
				}
				tvGiftDes.setVisibility(View.VISIBLE);
				tvGiftDes.setText(gift.desc);
			}
		};
		MgqRestClient.get(buffer.toString(), null, mgqDataHandler);
	}

	/**
	 * Both failure callbacks of the Weibo listener post here, so the failure toast is shown on the
	 * thread that created the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myToast(DetailInfo_GiftBagActivity.this, "分享失败", TIP_TYPE_CRY);
		};
	};

	/**
	 * Passed to the Sina share through ShareParam; either error path shows the failure toast, and
	 * completion requests the bean credit.
	 */
	RequestListener listener = new RequestListener() {
		public void onIOException(IOException e) {
			TLog.e(TAG, "IOException=" + e.getMessage(), e);
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onError(WeiboException e) {
			TLog.e(TAG, "WeiboException" + e.getMessage(), e);
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onComplete(String datas) {
			TLog.d(TAG, "分享至微博成功。。。。");
			addMgdRequest();// 增加芒果豆
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the button text unchanged, so the user must fill in
		// details again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SETTING_REQUEST:// 重置按钮名称
				// After details are saved the button offers exchange, and the next tap in onClick
				// calls rewardRequest.
				check_gift_btn.setText(R.string.exchange_str);
				break;

			default:
				break;
			}
			return;
		}
	}

}
