/*
 * Runs a PK vote screen for the object passed in the "obj_id" extra, and only when a stored user
 * exists. init fetches the PK data, and updateUI lays the options out two per ViewPager page with
 * one indicator dot per page. Tapping an option image records it in the activity-wide checkOption
 * and checkImage. The plus and minus icons keep a count between 1 and 99 and show integral times
 * that count. OK sends the vote; on success it saves the user's new integral and opens
 * PKResultPage. The nested static classes are the fastjson targets for the two responses.
 */
package com.rallerel.tazai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.NotificationAdapter;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PkActivity extends BaseActivity {
	public static final String TAG = "Notification";
	private NotificationAdapter adapter;
	private ViewPager mPager;// 页卡内容
	private LinearLayout llDot;
	private List<View> recViews;// 页卡视图集合
	private List<ImageView> listIvs;
	/**
	 * Read from the "obj_id" extra with 0 as the default; sent in both requests and forwarded to
	 * the result page.
	 */
	private int objId; 
	
	private User user;
	/**
	 * Per-vote cost taken from the loaded data in updateUI; it stays 0 until that response
	 * arrives, so earlier plus or minus taps display 0.
	 */
	private int integral;
	private ImageView checkImage;
	private TextView tvPkTitle;
	/**
	 * The chosen option, null until an image is tapped; OK refuses to vote while it is null.
	 */
	private Option checkOption;
	
	private TextView tvIntegral;
	private TextView tvNum;
	private ImageView ivAdd;
	private ImageView ivMinus;
	private Button btnOK;
	private ProgressDialog progressDialog;
	private int cfg_type_id;
	private int cfg_obj_id;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();// 初始化图片加载对象
	/**
	 * Pictures use a default drawable while loading, when the URI is empty and on failure, are
	 * cached in memory and on disk, and are drawn with corner radius 10.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.pk_img_default)
			.showImageForEmptyUri(R.drawable.pk_img_default)
			.showImageOnFail(R.drawable.pk_img_default).cacheInMemory()
			.cacheOnDisc().displayer(new RoundedBitmapDisplayer(10)).build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk);
		
		user = UserUtil.getUser(this);
		// Without a stored user no listeners are set and no request is made, so the layout stays
		// unfilled.
		if (user != null) {
			objId = this.getIntent().getIntExtra("obj_id", 0);
			
			TLog.d(TAG, "OBJ_ID_JSON==" + objId);
			Button btnLeft = (Button) findViewById(R.id.titleLeft);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			tvPkTitle = (TextView) findViewById(R.id.tvPkTitle);
			mPager = (ViewPager) findViewById(R.id.vPager);
			llDot = (LinearLayout) findViewById(R.id.llDot);
			llDot.removeAllViews();
			recViews = new ArrayList<View>();
			recViews.clear();
			listIvs = new ArrayList<ImageView>();
			listIvs.clear();
			tvIntegral = (TextView) findViewById(R.id.tv_integral);
			tvNum = (TextView) findViewById(R.id.tv_num);
			
			ivAdd = (ImageView) findViewById(R.id.pk_add);
			ivAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count is read back from tvNum each time, so that text is the only store
					// of the count. Example: integral 5 and count 3 become 4 and show 20; at 99
					// nothing changes.
					int num = Integer.parseInt(tvNum.getText().toString());
					if (num < 99) {
						num++;
						tvNum.setText("" + num);
						tvIntegral.setText("" + integral * num);
					}
				}
			});

			ivMinus = (ImageView) findViewById(R.id.pk_minus);
			ivMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(tvNum.getText().toString());
					// The count never drops below 1, so the num <= 0 check on OK only trips on a
					// count set from the server's default_number.
					if (num > 1) {
						num--;
						tvNum.setText("" + num);
						tvIntegral.setText("" + integral * num);
					}
				}
			});
			
			btnOK  = (Button) findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkOption == null) {
						myToast(PkActivity.this, "请选择您支持的队伍。", TIP_TYPE_SMILE);
						return;
					}

					// pk
					int num = Integer.valueOf(tvNum.getText().toString());
					if (num <= 0) {
						myToast(PkActivity.this, "请投出你的票数", TIP_TYPE_SMILE);
						return;
					}

					String mongodb_id = user.getMongodb_id();
					int user_id = user.getUser_id();
					int objId = PkActivity.this.objId;
					// Local copies are captured by the anonymous handler; the per-vote integral
					// and the count go to the server as separate parameters.
					int integral = PkActivity.this.integral;
					int image_id = checkOption.getImage_id();
					String param = UserUtil.getComParm(PkActivity.this);

					MgqDataHandler ahrHandler = new MgqDataHandler(PkActivity.this, false, false) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							VoteResult voteResult = JSON.parseObject(response, VoteResult.class);
							// A non-null data object means the vote succeeded. The server's
							// user_integral replaces the stored balance before navigating, so
							// later screens read the new value.
							if (voteResult.getData() != null) {
								//更新文件中的user的信息 
								user.setIntegral(voteResult.getData().getUser_integral());
								UserUtil.saveMyUser(PkActivity.this, user);
								Intent intent = new Intent();
								intent.setClass(PkActivity.this, PKResultPage.class);
								// NO_HISTORY keeps the result page out of the back stack once the
								// user leaves it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								
								intent.putExtra("obj_id", objId);
								startActivity(intent);
								finish();
							} else if (voteResult.getErr_code() == 111){
								payPopupWindow(llDot, voteResult.getErr_msg());
							}
						}
					};
					String url = "http://api.quizapp.example/v2_pk/pk"
							+ ("?_id=" + mongodb_id)
							+ ("&user_id=" + user_id)
							+ ("&obj_id=" + objId)
							+ ("&integral=" + integral)
							+ ("&count=" + num)
							+ ("&image_id=" + image_id)
							+ param;
					MgqRestClient.get(url, null, ahrHandler);

				}
			});
			
			// Runs after every view and listener is set up, so the response can fill them.
			init();
		}
	}
	
	private void init(){
		//请求数据，填充界面数据
		String mongodb_id = user.getMongodb_id();
		int user_id = user.getUser_id();
		int objId = this.objId;
		String param = UserUtil.getComParm(this);
		
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				PkResult pkResult = JSON.parseObject(response,PkResult.class);
				// A null data object is reported through showCommError with the server's code and
				// message instead of building the pages.
				if (pkResult.getData() != null)
					updateUI(pkResult);
				else
					showCommError(pkResult.getErr_code(), pkResult.getErr_msg());
			}
		};
		String url = "http://api.quizapp.example/v2_pk"
				+"?_id="+mongodb_id
				+"&user_id="+user_id
				+"&obj_id="+objId
				+param;
		MgqRestClient.get(url, null, ahrHandler);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Requires non-null data, config and option list. Example: integral 10 and default_number 2
	 * show a count of 2 and a cost of 20. Pages and dots are appended to recViews and listIvs.
	 */
	private void updateUI(PkResult pkResult) {
		//配置信息

		integral = pkResult.getData().getIntegral();
		tvPkTitle.setText(pkResult.getData().getTitle());
		tvNum.setText(""+pkResult.getData().getConfig().getDefault_number());
		tvIntegral.setText(""+integral*pkResult.getData().getConfig().getDefault_number());
		cfg_obj_id = pkResult.getData().getConfig().getObj_id();
		cfg_type_id = pkResult.getData().getConfig().getType_id();
		
		//布局
		LayoutInflater mInflater = getLayoutInflater();
		int size = pkResult.getData().getOption().size();
		// two options per page
		int pageCount = (size+1)/2;
		FrameLayout ffRecItem;
		LinearLayout llLeft,llRight;
		Option optionLeft;
		for (int i = 0; i < pageCount; i++) {
			ffRecItem = (FrameLayout) mInflater.inflate(R.layout.pk_item, null);
			ffRecItem.setTag(Integer.valueOf(i));
			llLeft = (LinearLayout)ffRecItem.findViewById(R.id.ll_left);
			llRight = (LinearLayout)ffRecItem.findViewById(R.id.ll_right);
			optionLeft  = pkResult.getData().getOption().get(i*2);
			initPageViewItem(llLeft, optionLeft);
			if ((i*2+1)<size ) {
				Option optionRight  = pkResult.getData().getOption().get(i*2+1);
				initPageViewItem(llRight, optionRight);
			} else {
				// INVISIBLE rather than GONE keeps the right half's space, so a lone option stays
				// in the left position.
				llRight.setVisibility(View.INVISIBLE);
			}
			recViews.add(ffRecItem);
			// 小圆点图片
			ImageView ivDot = new ImageView(this);
			// The first dot starts as current to match setCurrentItem(0) below.
			if (i == 0) {
				ivDot.setImageResource(R.drawable.pk_dot_current_page);
			} else {
				ivDot.setImageResource(R.drawable.pk_dot_notcurrent_page);
			}
			ivDot.setPadding(5, 5, 5, 5);
			listIvs.add(ivDot);
			llDot.addView(ivDot);
		}	
		
		mPager.setAdapter(new PkPagerAdapter(recViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Fills one half of a page with an option's picture, name and description. Tapping the picture
	 * clears the previous check mark and marks this one; because checkImage is activity-wide, only
	 * one option across all pages is checked at a time.
	 */
	private void initPageViewItem(LinearLayout ll, final Option opt) { 
		ImageView rivImg;
		final ImageView ivCheck;
		TextView tvName;
		TextView tvDesc;
		
		rivImg = (ImageView)ll.findViewById(R.id.riv_img);
		ivCheck = (ImageView)ll.findViewById(R.id.iv_check);
		
		tvName = (TextView)ll.findViewById(R.id.tv_name);
		tvDesc = (TextView)ll.findViewById(R.id.tv_desc);
		imageLoader.displayImage(opt.getPic(), rivImg, options);
		
		rivImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择具体的项目
				
				if(checkImage!= null) {
					checkImage.setBackgroundResource(R.drawable.pk_img_uncheck);
				}
				
				ivCheck.setBackgroundResource(R.drawable.pk_img_check);
				checkOption = opt;
				checkImage = ivCheck;
			}
		});
		
		tvName.setText(opt.getName());
		tvDesc.setText(opt.getDesc());
	}
	
	/**
	 * 页卡切换监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every dot and then marks the selected one; this relies on dot i having been
			// added with page i in updateUI.
			for (int i = 0; i < listIvs.size(); i++) {
				listIvs.get(i).setImageResource(
						R.drawable.pk_dot_notcurrent_page);
			}
			listIvs.get(position).setImageResource(R.drawable.pk_dot_current_page);
		}
	}

	/**
	 * ViewPager适配器
	 */
	static class PkPagerAdapter extends PagerAdapter {
		/**
		 * Holds the prebuilt page views; the adapter never creates views itself.
		 */
		public List<View> mListViews;

		public PkPagerAdapter(List<View> views) {
			this.mListViews = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the stored view at index 0 and returns the view itself as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/**
	 * Parses a vote response in two steps: first as Result to read err_code, then, only for code
	 * 0, as the full VoteResult. Otherwise it builds a VoteResult with the code and message and
	 * null data, so callers can test data for null. getResult returns null before execute runs.
	 */
	class VotePkCall implements HttpConnectionCallback {
		private VoteResult result;

		@Override
		public void execute(String response) {
			Log.d("ywb", "json:" + response);
			// 先解析结果码
			Result tmpResult = JSON.parseObject(response, Result.class);
			// 正式解析数据
			if (tmpResult.getErr_code() == 0) {
				result = JSON.parseObject(response, VoteResult.class);
			} else {
				result = new VoteResult();
				result.setErr_code(tmpResult.getErr_code());
				result.setErr_msg(tmpResult.getErr_msg());
				result.setData(null);
			}
		}

		public VoteResult getResult() {
			return result;
		}
	}
	
	// ------------------------------------------------------------------------
	// for PK
	public static class PkResult {
		private int err_code;
		private String err_msg;
		private Data data;

		public int getErr_code() {
			return err_code;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public String getErr_msg() {
			return err_msg;
		}

		public void setErr_msg(String err_msg) {
			this.err_msg = err_msg;
		}

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}
	}
	
	/**
	 * PK content; this screen reads integral, title, option and config.
	 */
	public static class Data {
		private int join_number;
		private int obj_id;
		private String title;
		private int type_id;
		private String typename;
		private int vote_number;
		private boolean is_expired;
		private int integral;
		private int expired_time;
		private List<Option> option;
		private Config config;
		private String join_desc;
		public int getIntegral() {
			return integral;
		}
		public Config getConfig() {
			return config;
		}
		public void setConfig(Config config) {
			this.config = config;
		}
		public void setIntegral(int integral) {
			this.integral = integral;
		}
		public int getJoin_number() {
			return join_number;
		}
		public void setJoin_number(int join_number) {
			this.join_number = join_number;
		}
		public int getObj_id() {
			return obj_id;
		}
		public void setObj_id(int obj_id) {
			this.obj_id = obj_id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int getType_id() {
			return type_id;
		}
		public void setType_id(int type_id) {
			this.type_id = type_id;
		}
		public String getTypename() {
			return typename;
		}
		public void setTypename(String typename) {
			this.typename = typename;
		}
		public int getVote_number() {
			return vote_number;
		}
		public void setVote_number(int vote_number) {
			this.vote_number = vote_number;
		}
		public boolean isIs_expired() {
			return is_expired;
		}
		public void setIs_expired(boolean is_expired) {
			this.is_expired = is_expired;
		}
		public int getExpired_time() {
			return expired_time;
		}
		public void setExpired_time(int expired_time) {
			this.expired_time = expired_time;
		}
		public List<Option> getOption() {
			return option;
		}
		public void setOption(List<Option> option) {
			this.option = option;
		}
		public String getJoin_desc() {
			return join_desc;
		}
		public void setJoin_desc(String join_desc) {
			this.join_desc = join_desc;
		}
	}

	/**
	 * default_number sets the initial count; obj_id and type_id are copied into cfg_obj_id and
	 * cfg_type_id.
	 */
	public static class Config {
		private int default_number;
		private int obj_id;
		private int type_id;
		
		public int getDefault_number() {
			return default_number;
		}
		public void setDefault_number(int default_number) {
			this.default_number = default_number;
		}
		public int getObj_id() {
			return obj_id;
		}
		public void setObj_id(int obj_id) {
			this.obj_id = obj_id;
		}
		public int getType_id() {
			return type_id;
		}
		public void setType_id(int type_id) {
			this.type_id = type_id;
		}
	}
	
	/**
	 * One selectable side; pic is the image URL for the loader and image_id is sent as image_id
	 * when voting.
	 */
	public static class Option {
		private String desc;
		private int image_id;
		private int join_number;
		private String name;
		private String pic;
		private int rate;
		
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public int getImage_id() {
			return image_id;
		}
		public void setImage_id(int image_id) {
			this.image_id = image_id;
		}
		public int getJoin_number() {
			return join_number;
		}
		public void setJoin_number(int join_number) {
			this.join_number = join_number;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public int getRate() {
			return rate;
		}
		public void setRate(int rate) {
			this.rate = rate;
		}
	}
	
	/**
	 * Code-and-message envelope used by VotePkCall to read the result code before the full parse.
	 */
	public static class Result {
		private int err_code;
		private String err_msg;

		public int getErr_code() {
			return err_code;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public String getErr_msg() {
			return err_msg;
		}

		public void setErr_msg(String err_msg) {
			this.err_msg = err_msg;
		}
	}

	/**
	 * Vote response; data is null when the vote fails, and err_code 111 triggers the payment
	 * popup.
	 */
	public static class VoteResult {
		private int err_code;
		private String err_msg;
		private VoteData data;

		public int getErr_code() {
			return err_code;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public String getErr_msg() {
			return err_msg;
		}

		public void setErr_msg(String err_msg) {
			this.err_msg = err_msg;
		}

		public VoteData getData() {
			return data;
		}

		public void setData(VoteData data) {
			this.data = data;
		}
	}

	/**
	 * Carries the user's integral balance after the vote, which replaces the stored value.
	 */
	public static class VoteData {
		private int user_integral;

		public int getUser_integral() {
			return user_integral;
		}

		public void setUser_integral(int user_integral) {
			this.user_integral = user_integral;
		}
	}
}
