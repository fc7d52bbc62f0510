/*
 * Shows one program's check-in detail (title, time, check-in count, praise count, picture) and the
 * comment thread below it, and sends comments plus expect, check-in and praise actions to the
 * server. onCreate requests the detail first; its success handler stores the result in cDetail and
 * only then asks for the first comment page, because every later request reads ids from cDetail.
 * Comment pages are accumulated in discussItems, grouped by the day string of their create time,
 * and rebuilt into llContent as one section per group. Scrolling to the bottom asks for the next
 * page, and sending a comment reloads from page one.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.ProgramDiscussAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.util.Utils;
import com.rallerel.tazai.vo.CheckinDetail;
import com.rallerel.tazai.vo.CheckinDiscussItem;
import com.rallerel.tazai.vo.RCheckinDetail;
import com.rallerel.tazai.vo.RCheckinDiscuss;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.widget.CustomListView;
import com.rallerel.tazai.widget.CustomScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ProgramDiscussDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnChekinDetail;
	private Button btnCheckinDetailExpect;
	private Button btnCheckinDetailPraise;
	private TextView tvTitle;
	// ID
	public static final String DISCUSS_ID = "discuss_id";
	public static final String TAG = "ProgramDiscussDetailActivity";

	private TextView tvCheckinDetailCheckinNum;
	private TextView tvCheckinDetailTime;
	private TextView tvCheckinDetailColumnName;
	private TextView tvCheckinDetailPraiseNum;
	private ImageView ivCheckinDetailPic;

	private CheckinDetail cDetail;
	private Button btn_left;
	private Button btn_right;

	private Button btnCheckinDiscussSend;
	private EditText etCheckinDiscussContent;
	private int prog_id;

	private LinearLayout llContent;
	private RelativeLayout rlContent;
	private RelativeLayout rlDesContent;
	private RelativeLayout rlSendMsg;
	private CustomScrollView svDiscussContent;

	private LayoutInflater inflater;

	/**
	 * Every day string seen in any loaded page; it is created once and only ever added to, so it
	 * can hold days for which the current discussItems has no entry.
	 */
	private HashSet<String> timeSet = null;

	/**
	 * All comments loaded so far, in page order; every UI rebuild regroups this whole list.
	 */
	private List<CheckinDiscussItem> discussItems;
	/**
	 * Only the most recent page returned by the server; its size decides whether onBottom asks for
	 * another page.
	 */
	private List<CheckinDiscussItem> nextPageItems;
	private ProgramDiscussAdapter discussAdapter;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;
	// 加载的页数
	private int pageloaded = 0;

	/**
	 * Result code handed back to the caller whenever this screen is closed through the title
	 * button or the back key.
	 */
	private static final int RESULT_BACK_CHECKINACTIVITY = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化通过inflater
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		discussItems = new ArrayList<CheckinDiscussItem>();
		nextPageItems = new ArrayList<CheckinDiscussItem>();
		setContentView(R.layout.activity_programdetail_discuss);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tips_big_default)
				.showImageForEmptyUri(R.drawable.tips_big_default)
				.showImageOnFail(R.drawable.tips_big_default).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(5)).build();
		// init must run before getData because the request callbacks write into the views it looks
		// up.
		init();
		// 发请求加载页面
		getData();
	}

	private void init() {
		btnChekinDetail = (Button) findViewById(R.id.btnChekinDetail);
		btnChekinDetail.setOnClickListener(this);
		btnCheckinDetailExpect = (Button) findViewById(R.id.btnCheckinDetailExpect);
		btnCheckinDetailPraise = (Button) findViewById(R.id.btnCheckinDetailPraise);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCheckinDetailCheckinNum = (TextView) findViewById(R.id.tvCheckinDetailCheckinNum);
		tvCheckinDetailTime = (TextView) findViewById(R.id.tvCheckinDetailTime);
		tvCheckinDetailColumnName = (TextView) findViewById(R.id.tvCheckinDetailColumnName);
		tvCheckinDetailPraiseNum = (TextView) findViewById(R.id.tvCheckinDetailPraiseNum);
		ivCheckinDetailPic = (ImageView) findViewById(R.id.ivCheckinDetailPic);

		btnCheckinDetailExpect.setOnClickListener(this);
		btnCheckinDetailPraise.setOnClickListener(this);

		Intent intent = getIntent();
		// Missing extra gives 0, which is then sent as prog_id in the detail request.
		prog_id = intent.getIntExtra("pro_id ", 0);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btn_left = (Button) findViewById(R.id.titleLeft);

		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.content_button);
		// 隐藏右边按钮
		btn_right.setVisibility(View.INVISIBLE);

		btnCheckinDiscussSend = (Button) findViewById(R.id.btnCheckinDiscussSend);
		btnCheckinDiscussSend.setOnClickListener(this);
		etCheckinDiscussContent = (EditText) findViewById(R.id.etCheckinDiscussContent);

		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		rlDesContent = (RelativeLayout) findViewById(R.id.rlDesContent);
		rlSendMsg = (RelativeLayout) findViewById(R.id.rlSendMsg);

		// 获取需要添加的list
		llContent = (LinearLayout) findViewById(R.id.llContent);
		svDiscussContent = (CustomScrollView) findViewById(R.id.scDisscuss);
		svDiscussContent.getView();
		// 滚动监听
		svDiscussContent.setOnScrollListener(new CustomScrollView.OnScrollListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// 下一页数据大于等于10,才继续请求
				if (nextPageItems.size() >= 10) {
					getData(false, false);
				}
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
			}
		});
	}

	// 加载下一页吐槽；isLoadFirstPage 为 true 时先清空已有数据
	private void getData(boolean isShowDialog, final boolean isLoadFirstPage) {
		pageloaded++;
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.service.example/v2_comment/getcomment?discuss_id=")
				.append(cDetail.getDiscuss_id()).append("&limit=10")
				.append("&page=" + pageloaded)
				.append(UserUtil.getComParm(this));
		TLog.d(TAG, "--吐槽请求URl地址:" + sb.toString());

		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RCheckinDiscuss rCheckinDiscuss = JSON.parseObject(response,
						RCheckinDiscuss.class);
				updateDiscussContentUi(rCheckinDiscuss, isLoadFirstPage);
			}
		};
		MgqRestClient.get(sb.toString(), null, ahrHandler);
	}

	// 更新吐槽内容加载
	protected void updateDiscussContentUi(RCheckinDiscuss rCheckinDiscuss,
			boolean isLoadFirstPage) {

		TLog.i(TAG, "吐槽主题:" + rCheckinDiscuss.getData().info.title);
		// An empty or missing discussion title falls back to a fixed heading.
		if (rCheckinDiscuss.getData().info.title != null
				&& !rCheckinDiscuss.getData().info.title.equals("")) {
			tvTitle.setText(rCheckinDiscuss.getData().info.title);
		} else {
			tvTitle.setText("栏目吐槽");
		}

		if (rCheckinDiscuss.getData().getComment_list() != null) {

			// 先清除前面的无用View
			if (discussItems.size() > 0) {
				llContent.removeAllViews();

				if (isLoadFirstPage) {
					discussItems.clear();
				}
			}
			if (!nextPageItems.isEmpty()) {
				nextPageItems.clear();
			}
			// The server list replaces the reference, so its size alone tells onBottom whether
			// this page was full.
			nextPageItems = rCheckinDiscuss.getData().getComment_list();
			// 需要用另外一个集合只装载下一个分页的数据来判断是否已经到完全部的末尾了
			discussItems.addAll(nextPageItems);
			if (timeSet == null) {
				timeSet = new HashSet<String>();
			}
			for (CheckinDiscussItem discussItem : discussItems) {
				// 转换
				String time = Utils.toTime2((long) discussItem.getCreate_time() * 1000);
				timeSet.add(time);
			}

			// 得到有序的时间集合
			TreeSet<String> ts = new TreeSet<String>(timeSet);
			ts.comparator();
			// 生成有序的时间集合
			List<String> timeList = new ArrayList<String>();
			// 添加数据
			timeList.addAll(ts);

			// 倒序遍历所有时间段
			for (int i = timeList.size() - 1; i >= 0; i--) {
				// 吐槽条目集合
				ArrayList<CheckinDiscussItem> items = new ArrayList<CheckinDiscussItem>();

				// 得到单个时间段
				String timeItem = timeList.get(i);
				// Each group rescans all loaded items, so the work grows with groups times items.
				for (CheckinDiscussItem item : discussItems) {
					String time = Utils.toTime2((long) item.getCreate_time() * 1000);
					if (timeItem.equals(time)) {
						items.add(item);
					}
				}
				// for循环跳过
				if (items.size() == 0) {
					continue;
				}
				View contentView = inflater.inflate(
						R.layout.programdisscuss_content, null);
				TextView tvDiscussTime = (TextView) contentView
						.findViewById(R.id.tvDiscussTime);

				// Drops a single leading zero from the label, e.g. a string starting with "0"
				// loses only that first character.
				if (timeItem.substring(0, 1).equals("0")) {
					timeItem = timeItem.substring(1);
				}
				tvDiscussTime.setText(timeItem);

				CustomListView lvDiscussContent = (CustomListView) contentView
						.findViewById(R.id.lvDisscussList);
				// Each day section gets its own adapter over its own item list; the field keeps
				// only the last one created.
				discussAdapter = new ProgramDiscussAdapter(this, items);
				lvDiscussContent.setAdapter(discussAdapter);

				llContent.addView(contentView);
			}
			// 数据加载完成后显示内容区域
			rlContent.setVisibility(View.VISIBLE);
			rlDesContent.setVisibility(View.VISIBLE);
			rlSendMsg.setVisibility(View.VISIBLE);
		} else {
			// 最后会集合nextPageItem[]=0,防止重复老数据原因
			nextPageItems.clear();
		}
	}

	/**
	 * 从服务器获取数据
	 */
	private void getData() {
		// 吐槽网址
		String url = "http://api.service.example/v2_ckn/get?" + "prog_id="
				+ prog_id + UserUtil.getComParm(this);
		TLog.d(TAG, "吐槽详情页面请求地址：" + url.toString());
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RCheckinDetail rCheckinDetail = JSON.parseObject(
						response.toString(), RCheckinDetail.class);
				updateUI(rCheckinDetail);
				// 获取评论数据用来更新吐槽列表友好用户体验
				getData(true, false);
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * 期待请求数据
	 */
	private void getDataExpect(final CheckinDetail cDetail) {
		String url = "http://api.service.example/v2_ckn/expect?" + "prog_id="
				+ cDetail.getProg_id() + "&is_cancel=" + cDetail.getIs_expect()
				+ UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response.toString(),
						Rresult.class);

				if (isPressed(cDetail.getIs_expect())) {
					cDetail.setIs_expect(0);
				} else {
					cDetail.setIs_expect(1);
				}
				updateUi();
			};
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * 打卡请求数据
	 */
	private void getDataChecker(final CheckinDetail cDetail) {
		String url = "http://api.service.example/v2_ckn/checker?" + "prog_id="
				+ cDetail.getProg_id() + UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response.toString(),
						Rresult.class);
				// If the flag is already 1 the count is left alone, so a repeated success does not
				// count twice.
				if (!isPressed(cDetail.getIs_checker())) {
					cDetail.setIs_checker(1);
					cDetail.setNumckn(cDetail.getNumckn() + 1);
					tvCheckinDetailCheckinNum.setText(getString(R.string.checkin_num_part1) + cDetail.getNumckn() + getString(R.string.checkin_num_part2));
				}

				updateUi();
			};
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * 赞一下请求数据
	 */
	private void getDataUpper(final CheckinDetail cDetail) {
		String url = "http://api.service.example/v2_ckn/upper?" + "prog_id="
				+ cDetail.getProg_id() + UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response.toString(),
						Rresult.class);
				if (!isPressed(cDetail.getIs_upper())) {
					cDetail.setIs_upper(1);
					tvCheckinDetailPraiseNum.setText("("
							+ (cDetail.getNumup() + 1) + ")");
				}

				updateUi();
			};
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * 是否按下
	 * 
	 * @param i
	 * @return
	 */
	private boolean isPressed(int i) {
		return i != 0 && 1 == i;
	}

	/**
	 * 初次更新UI
	 * 
	 * @param rCheckinDetail
	 */
	private void updateUI(RCheckinDetail rCheckinDetail) {
		this.cDetail = rCheckinDetail.getData();
		this.tvTitle.setText(cDetail.getTypename());
		this.tvCheckinDetailTime.setText(cDetail.getTime());
		this.tvCheckinDetailCheckinNum.setText(new StringBuilder(getResources().
				getString(R.string.checkin_num_part1)).append(cDetail.getNumckn()).
				append(getString(R.string.checkin_num_part2)).toString());
		this.tvCheckinDetailColumnName.setText(cDetail.getName());
		this.tvCheckinDetailPraiseNum.setText("(" + cDetail.getNumup() + ")");
		
		imageLoader.displayImage(cDetail.getPic(),
				ivCheckinDetailPic, options);
		updateUi();
	}

	/**
	 * 再次更新UI
	 */
	private void updateUi() {
		if (isPressed(cDetail.getIs_expect())) {
			btnCheckinDetailExpect
					.setBackgroundResource(R.drawable.selector_checkin_btn_expect_red);
		} else {
			btnCheckinDetailExpect
					.setBackgroundResource(R.drawable.selector_checkin_btn_expect_blue);
		}
		if (isPressed(cDetail.getIs_upper())) {
			btnCheckinDetailPraise
					.setBackgroundResource(R.drawable.checkin_btn_praised);
		} else {
			btnCheckinDetailPraise
					.setBackgroundResource(R.drawable.checkin_btn_praise);

		}
		if (isPressed(cDetail.getIs_checker())) {
			btnChekinDetail.setClickable(false);
			btnChekinDetail.setBackgroundResource(R.drawable.ic_checkin_disabled);
		}else{
			// Only clickability is restored here; the background keeps whatever it had.
			btnChekinDetail.setClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送吐槽内容
		case R.id.btnCheckinDiscussSend: {
			// 获取输入内容
			String content = etCheckinDiscussContent.getText().toString()
					.trim();
			// Input is trimmed first, so whitespace-only text is treated as empty and nothing is
			// sent.
			if (TextUtils.isEmpty(content)) {
				showToast("您还没有输入内容！");
				return;
			}
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etCheckinDiscussContent.getWindowToken(),
					0);
			// 开始加载发送网络请求
			sendDiscussContent(content);

		}

			break;
		case R.id.btnCheckinDetailExpect:
			// The three action buttons pass cDetail, which is only set once the detail request has
			// succeeded.
			getDataExpect(cDetail);
			break;
		case R.id.btnChekinDetail:
			getDataChecker(cDetail);
			break;
		case R.id.btnCheckinDetailPraise:
			getDataUpper(cDetail);
			break;
		case R.id.titleLeft:
			setResult(RESULT_BACK_CHECKINACTIVITY);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The comment text is URL-encoded into the query string; after a successful post the list is
	 * reloaded from page one so the new comment appears in its group.
	 */
	private void sendDiscussContent(String inputContent) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("http://api.service.example/v2_comment/add")
				.append("?discuss_id=" + cDetail.getDiscuss_id())
				.append("&content=" + Uri.encode(inputContent))
				.append(UserUtil.getComParm(this));
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// 清除当前子View
				llContent.removeAllViews();
				showToast("操作成功！");
				etCheckinDiscussContent.setText("");
				// Reset before the call because getData increments it first, giving page 1, and
				// isLoadFirstPage true clears the accumulated items.
				pageloaded = 0;
				getData(false, true);
			}
		};
		MgqRestClient.get(stringBuffer.toString(), null, ahrHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the same result code as the title button and finishes; the event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_BACK_CHECKINACTIVITY);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
