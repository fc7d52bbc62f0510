/*
 * Runs a scratch-card screen. On create it requests the index data (requestType 0), builds one
 * card view into llScratchView, and passes a Handler to the card's scratch cover. When the cover
 * reports a finished scratch, the handler hides the validity image and, while cards remain,
 * requests a single card (requestType 1) that updates the current holder's views in place. A
 * showDialog broadcast shows the prize text and the next-card button, and tapping that button
 * rebuilds the card view from the latest card. The holder and two text views are static, so the
 * static setSadPager acts on whatever view setView built most recently.
 */
package com.rallerel.tazai.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.RCard;
import com.rallerel.tazai.widget.CustomRelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.obviam.particles.MainGamePanel;

/**
 * 刮刮卡页.
 * 
 * @ClassName: ScratchcardActivity
 * 
 */
@SuppressLint("HandlerLeak")
public class ScratchcardActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ScratchcardActivity";
	// 是否是从礼包页面传递过来的参数
	public static final String ISGIFTBAG_PAGE = "isGiftBag_page";
	
	public static final String REMAIN_NUM = "remain_num";

	// 标题左边的返回按钮
	private Button left_btn,back_btn;

	// 标题右边的查看礼包按钮
	private Button right_btn, check_gift_btn;

	// 布局加载对象
	private LayoutInflater inflater;

	// 当前页面来自哪里(礼包页面或主页)
	private boolean isGiftBag_page;

	// 标题
	private static TextView title_tv;

	// 显示剩余刮刮卡张数的textview
	private static TextView remain_scratchcard_tv;

	private FrameLayout frScrathchCardView;
	private LinearLayout llScratchView;

	/**
	 * 返回参数(刮刮卡首页,单个).
	 */
	private RCard.Card card;

	// 注册广播接收者
	private ShowDialogReceiver receiver;

	// 图片加载工具类
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Assigned in onCreate before getData(0), so it already exists when setView hands it to
	 * beginRubber after the index response arrives.
	 */
	private Handler handler;

	// 通用option配置项
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratchcardactivity_main_layout);

		// 通用option配置项
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.giftbag_bg)
				.showImageForEmptyUri(R.drawable.giftbag_bg)
				.showImageOnFail(R.drawable.giftbag_bg).cacheOnDisc().build();

		// 初始化组件
		findViews();

		// Must be set before any response arrives, because setView inflates the card layout with
		// it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		receiver = new ShowDialogReceiver();

		// 获取参数，判断是从哪个页面过来的(记录页面)
		isGiftBag_page = getIntent().getBooleanExtra(ISGIFTBAG_PAGE, true);

		// 开启广播接收者监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.showDialog");
		// Paired with unregisterReceiver in onDestroy; the receiver then updates the holder's
		// views whenever this action is broadcast.
		registerReceiver(receiver, filter);
		// Runs when the scratch cover reports a finished scratch, since this handler is passed to
		// beginRubber. The count is checked before it is decremented, so a single card is
		// requested only while num_total is nonzero; with 3 left, one card is requested and the
		// text then shows 2.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				holder.imgValidaty.setVisibility(View.GONE);
				if (card.num_total != 0) {
					getData(1);
				}
				card.num_total--;
				remain_scratchcard_tv.setText("还剩余" + card.num_total + "张");
			};
		};
		// Called only after handler is built, since the response path leads to setView, which
		// passes handler to the scratch cover.
		getData(0);
	}

	// requestType : 0 首页 ；1 单页
	private void getData(final int requestType) {
		StringBuffer url = new StringBuffer();
		// requestType 0 fetches the index data that builds the page; any other value fetches one
		// card that only refreshes the existing views.
		if (requestType == 0) {
			url.append("http://api.example/v2_aoicard/index")
					.append(UserUtil.getWHComParm(this));
		} else {
			url.append("http://api.example/v2_aoicard/get")
					.append(UserUtil.getWHComParm(this));
		}
		TLog.d(TAG, "获取刮刮卡首页(单个)的url地址：" + url.toString());
		new HttpConnectionCallback() {
			@Override
			public void execute(String result) {
				RCard response = JSON.parseObject(result, RCard.class);
				// 获取刮刮卡首页数据成功,开始绘制页面
				updateUI(response, requestType);
			}
		};
		// The second constructor argument is true only for the index request; both variants parse
		// the body as RCard and forward it with the same requestType.
		MgqDataHandler handler = new MgqDataHandler(this,
				(requestType == 0 ? true : false), false) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				RCard response = JSON.parseObject(result, RCard.class);
				// 获取刮刮卡首页数据成功,开始绘制页面
				updateUI(response, requestType);
			}
		};
		MgqRestClient.get(url.toString(), null, handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			// Undoes the registration made in onCreate.
			unregisterReceiver(receiver);
		}
		System.gc();
	}

	/**
	 * 获取刮刮卡首页数据成功,开始绘制页面
	 * 
	 * @param response
	 * @param requestType
	 */
	private void updateUI(RCard response, int requestType) {
		// Any exception here, such as a null response or null data, is only logged, leaving the
		// page as it was.
		try {
			// Each response replaces card, so the handler, the receiver and the next-card button
			// always read the most recent data.
			card = response.data;
			if (requestType == 0) {
				// 首页绘制页面
				remain_scratchcard_tv.setText("还剩余" + card.num_total + "张");
				initPager(requestType);
				frScrathchCardView.setVisibility(View.VISIBLE);
				// The extra defaults to true, so the gift-bag button is shown only when the caller
				// explicitly passed false.
				if (!isGiftBag_page) {
					check_gift_btn.setVisibility(View.VISIBLE);
				}
				back_btn.setVisibility(View.VISIBLE);
			} else {
				initViewPager();
			}
		} catch (Exception e) {
			TLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Refreshes the views of the holder already on screen rather than inflating a new card, so
	 * setView must have run first.
	 */
	private void initViewPager() {
		if (card.num_today > 0) {
			holder.imgValidaty.setBackgroundResource(R.drawable.today_date_bg);
		} else {
			holder.imgValidaty
					.setBackgroundResource(R.drawable.yesterday_date_bg);
		}
		// A zero chance_up shows the card picture in ivTemp; otherwise the logo and the enlarged
		// percentage are shown instead.
		if (card.chance_up == 0) {
			holder.imglogo.setVisibility(View.GONE);
			holder.llGift.setVisibility(View.GONE);
			holder.ivTemp.setVisibility(View.VISIBLE);
			imageLoader.displayImage(card.pic, holder.ivTemp, options);
		} else {
			holder.imglogo.setVisibility(View.VISIBLE);
			holder.llGift.setVisibility(View.VISIBLE);
			// Only the digits are enlarged: with chance_up 15 the text is "15%", the span covers
			// indexes 0 to 2, so "15" is drawn at 4x and "%" at normal size.
			SpannableString sp = new SpannableString(card.chance_up + "%");
			sp.setSpan(new RelativeSizeSpan(4f), 0, String.valueOf(
					card.chance_up).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
			holder.tvChance.setText(sp);
		}
	}

	private void initPager(final int requestType) {
		// Appends without clearing, so callers that rebuild the card, like the next-card button,
		// remove the old views first.
		llScratchView.addView(setView());
	}

	@Override
	protected void findViews() {
		left_btn = (Button) findViewById(R.id.titleLeft);
		left_btn.setOnClickListener(this);
		right_btn = (Button) findViewById(R.id.content_button);
		right_btn.setVisibility(View.INVISIBLE);
		title_tv = (TextView) findViewById(R.id.tvTitle);
		title_tv.setText(R.string.scratchcard_title_str);
		check_gift_btn = (Button) findViewById(R.id.check_gift_btn);
		check_gift_btn.setOnClickListener(this);
		back_btn = (Button) findViewById(R.id.scratchcard_back_btn);
		back_btn.setOnClickListener(this);

		remain_scratchcard_tv = (TextView) findViewById(R.id.remain_scratchcard_tv);
		frScrathchCardView = (FrameLayout) findViewById(R.id.frScrathchCardView);
		llScratchView = (LinearLayout) findViewById(R.id.llScratchView);
	}

	// 返回键
	@Override
	public void onBackPressed() {
		// Coming from the gift-bag page (the default), the main screen is opened before this one
		// finishes.
		if (isGiftBag_page) {
			Intent mainIntent = new Intent(ScratchcardActivity.this,
					MainActivity.class);
			startActivity(mainIntent);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back buttons share the hardware back behaviour.
		case R.id.scratchcard_back_btn:
		case R.id.titleLeft:
			onBackPressed();
			break;
		case R.id.check_gift_btn:
			checkGiftBag();
			break;
		}
	}

	// 查看礼包
	private void checkGiftBag() {
		Intent intent = new Intent(ScratchcardActivity.this,
				GiftBagActivity.class);
		startActivity(intent);
		// Finishing here keeps this screen out of the back stack once the gift bag is opened.
		finish();
	}

	/**
	 * 设置翻页信息
	 * 
	 * @return
	 */
	private View setView() {
		// A fresh holder replaces the static one on every call, so later handler, receiver and
		// setSadPager calls act on this newly inflated view.
		holder = new ViewpagerHolder();
		final View view = inflater.inflate(R.layout.scratchcard_item_layout,
				null);
		holder.rlbasepic = (RelativeLayout) view.findViewById(R.id.rlbasepic);
		holder.rlCover = (CustomRelView) view.findViewById(R.id.rlCover);
		holder.tvDes = (TextView) view.findViewById(R.id.tvDes);
		holder.imglogo = (ImageView) view.findViewById(R.id.imglogo);
		holder.imgNextCard = (ImageView) view.findViewById(R.id.imgNextCard);
		holder.imgValidaty = (ImageView) view.findViewById(R.id.imgValidaty);
		holder.ivTemp = (ImageView) view.findViewById(R.id.ivTemp);
		holder.llGift = (LinearLayout) view.findViewById(R.id.llGift);
		holder.tvChance = (TextView) view.findViewById(R.id.tvChance);
		holder.frmovieView = (FrameLayout) view.findViewById(R.id.frmovieView);
		holder.panelAniShow = (MainGamePanel) view
				.findViewById(R.id.panelAniShow);
		// Links the animation panel to the scratch cover of the same card.
		holder.panelAniShow.setCrv(holder.rlCover);
		if (card.num_today > 0) {
			holder.imgValidaty.setBackgroundResource(R.drawable.today_date_bg);
		} else {
			holder.imgValidaty
					.setBackgroundResource(R.drawable.yesterday_date_bg);
		}

		// With no cards left, the cover, validity image and animation are hidden and a sad
		// background with the no-card text is shown, so nothing can be scratched.
		if (card.num_total == 0) {
			holder.rlbasepic.setBackgroundResource(R.drawable.cover_sad_bg);
			holder.rlCover.setVisibility(View.GONE);
			holder.tvDes.setText(R.string.no_card_str);
			holder.imgValidaty.setVisibility(View.GONE);
			holder.panelAniShow.setVisibility(View.GONE);
		} else {
			Bitmap cover = BitmapFactory.decodeResource(
					getResources(), R.drawable.cover_font_bg);
			// The cover uses its layout-params size and the handler, which runs the
			// decrement-and-fetch step when scratching completes.
			holder.rlCover.beginRubber(handler, holder.panelAniShow, cover,
					45.0f, 1f,holder.rlCover.getLayoutParams().width,holder.rlCover.getLayoutParams().height);
			holder.tvDes.setText(R.string.card_des_str);
		}

		// Rebuilds from the current card; after the handler has counted the last card down to 0,
		// the rebuilt view takes the no-card branch.
		holder.imgNextCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llScratchView.removeAllViews();
				initPager(0);
			}
		});
		return view;
	}

	/**
	 * Needs setView to have run, since it uses the static holder and text view without null
	 * checks, and also hides the remaining-count text.
	 */
	public static void setSadPager() {
		holder.rlbasepic.setBackgroundResource(R.drawable.cover_sad_bg);
		holder.frmovieView.setVisibility(View.INVISIBLE);
		holder.tvDes.setText(R.string.no_card_str);
		remain_scratchcard_tv.setVisibility(View.GONE);
	}

	/**
	 * 接收显示奖励广播
	 * 
	 * @ClassName: ShowDialogReceiver
	 * 
	 */
	class ShowDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is trimmed before comparison, although the filter registered in onCreate
			// already admits only this action.
			if (intent.getAction().trim().equals("android.intent.action.showDialog")) {
				String chance;
				// A nonzero chance_up yields a congratulation text with the percentage; zero falls
				// back to the card's name as the prize text.
				if (card.chance_up != 0) {
					chance = "恭喜你，中奖几率提升" + card.chance_up + "%";
				} else {
					chance = card.name;
				}
				holder.tvDes.setText(chance);
				holder.imgNextCard.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 当前刮刮卡视图中的控件.
	 */
	private static ViewpagerHolder holder;

	/**
	 * Groups the views of the single card view currently shown, filled in by setView and reused by
	 * the handler, initViewPager and the receiver.
	 */
	class ViewpagerHolder {
		public RelativeLayout rlbasepic;
		public CustomRelView rlCover;
		public TextView tvDes, tvChance;
		public ImageView imglogo, imgNextCard, imgValidaty, ivTemp;
		public LinearLayout llGift;
		public FrameLayout frmovieView;
		public MainGamePanel panelAniShow;
	}
}
