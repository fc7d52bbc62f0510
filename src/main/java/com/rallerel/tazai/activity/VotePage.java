/*
 * Shows the options of one guess (type 2) or vote (type 8), identified by the obj_id and type_id
 * intent extras, and submits the one the user picks. getData fetches the options, and showUI
 * splits them into pages of four. Each page is a GridView inside a ViewPager, with a row of dots
 * marking the current page. All grid adapters share mSelection and lastCheckbox, so only one
 * option across all pages can be selected at a time. The confirm button calls checkLogin, which
 * either opens the login screen or sends the answer or vote and opens GuessResultPage.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.GuessResult;
import com.rallerel.tazai.vo.Option;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.vo.Vote;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class VotePage extends BaseActivity{
	public static final String TAG = "VotePage";
	/**
	 * Both ids come from the intent extras, and -1 means the extra was absent; onCreate finishes
	 * the activity in that case.
	 */
	private int mObjId = -1;
	private int mTypeId = -1;
	private TextView mTxtTitle;
	private Button mBtnShare;
	private Button mBtnBack;
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private LinearLayout mScrollDots;
	/**
	 * Replaced by the option list from the server response before showUI reads it.
	 */
	private ArrayList<Option> data;
	private ArrayList<View> viewList;
	private ArrayList<ImageView> imageList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mDrawnId = -1;
	/**
	 * mSelection is the option whose checkbox was tapped last; it stays null until the user taps
	 * one, and the confirm button refuses to proceed while it is null.
	 */
	private Option mSelection;
	private CheckBox lastCheckbox;
	private boolean mHasSelection = false;
	/**
	 * Integral value from the fetch response, sent back as the integral parameter when voting
	 * (type 8); it stays 0 if reading it fails.
	 */
	private int mIntegral = 0;
	private User mUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTypeId = getIntent().getIntExtra("type_id", -1);
		this.mObjId = getIntent().getIntExtra("obj_id", -1);
		// Without both ids no request URL can be built, so the layout is never inflated and the
		// activity closes straight away.
		if(mObjId == -1 || mTypeId == -1){
			showNetErrorToast();
			finish();
		}else{
			setContentView(R.layout.vote_page);
			bindControls();
			getData();
		}
	}
	
	public void bindControls(){
		TextView title = (TextView)findViewById(R.id.txt_title_subpage);
		mBtnBack = (Button)findViewById(R.id.btn_left_subpage);
		mBtnShare = (Button)findViewById(R.id.btn_right_subpage);
		// The share button of the shared sub-page header is not used on this screen.
		mBtnShare.setVisibility(View.INVISIBLE);
		mInflater = LayoutInflater.from(this);
		mTxtTitle = (TextView)findViewById(R.id.txt_title_votepage);
		mViewPager = (ViewPager)findViewById(R.id.viewpager_votepage);
		mScrollDots = (LinearLayout)findViewById(R.id.scroll_dot_votepage);
		Button btnConfirm = (Button)findViewById(R.id.btn_confirm_votepage);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mSelection == null){
					myToast(VotePage.this,getString(R.string.notice_no_choice),TIP_TYPE_SURPRISED);
				}else{
					checkLogin();
				}
			}
		});
		
		// Only types 2 and 8 set a header title; any other type keeps the layout's default text.
		if(mTypeId == 2){
			title.setText(getString(R.string.title_guess_page));
		}else if(mTypeId == 8){
			title.setText(getString(R.string.title_vote_page));
		}
	}
	
	public void getData(){
		data = new ArrayList<Option>();
		viewList = new ArrayList<View>();
		imageList = new ArrayList<ImageView>();
		
		imageLoader = ImageLoader.getInstance();
		// The same placeholder icon is shown while loading, for an empty URI and on failure;
		// images are cached in memory and on disc and drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.about_recommend_icon)
				.showImageForEmptyUri(R.drawable.about_recommend_icon)
				.showImageOnFail(R.drawable.about_recommend_icon)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();
		
		StringBuffer url = new StringBuffer();
		// Type 2 reads options from the guess endpoint and type 8 from the vote endpoint; both
		// take obj_id as the first query parameter.
		if(mTypeId == 2){
			url.append("http://qapi.app.example/v2_prize/guess");
			url.append("?");
			url.append("obj_id");
		}else if(mTypeId == 8){
			url.append("http://qapi.app.example/v2_vote");
			url.append("?");
			url.append("obj_id");
		}
		url.append("=");
		url.append(mObjId);
		// The string returned by UserUtil.getComParm is appended after obj_id, so it must start
		// with its own separator.
		url.append(UserUtil.getComParm(this));
		MgqDataHandler ahrHandler = new MgqDataHandler(this,true, false){

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Vote vote = JSON.parseObject(response, Vote.class);
				if(vote.getErr_code() == 0){
					// Any exception while reading the integral leaves 0, and loading continues.
					try {
						mIntegral = vote.getData().getIntegral();
					} catch (Exception e) {
						mIntegral = 0;
					}
					// The option list must be stored in the data field before showUI runs, because
					// showUI pages through that field rather than through the vote it is given.
					data = vote.getData().getOption();
					showUI(vote);
				}else{
					showCommError(vote.getErr_code(), vote.getErr_msg());
				}
			}
			
		};
		MgqRestClient.get(url.toString(), null, ahrHandler);
	}
	
	private void showUI(Vote vote){
		Vote.Data dataVote = vote.getData();
		mDrawnId = dataVote.getDrawn_id();
		mTxtTitle.setText(dataVote.getTitle());
		int size = data.size();
		TLog.d(TAG, "size="+size);	
		// four options per page; the last page holds the remainder
		int pageCount = 0;
		// Example: 10 options give 10/4 = 2 full pages plus remainder 2, so there are 3 pages and
		// the last holds indexes 8 and 9.
		int remainder = size %4;
		if(size > 0){
			pageCount = size/4;
			if(remainder != 0){
				pageCount++;
			}
		}else{
			// With no options the activity finishes; pageCount stays 0, so the loop below builds
			// no pages.
			showNetErrorToast();
			finish();
		}

		TLog.d(TAG, "pageCount="+pageCount + " temp=" + remainder);
		for(int i =0; i < pageCount; i++){
			TLog.d(TAG, "i="+i);
			View itemLayout = mInflater.inflate(R.layout.single_screen, null);
			GridView grid = (GridView)itemLayout.findViewById(R.id.grid_vote_item);
			itemLayout.setTag(i);
			ArrayList<Option> pageOptions = new ArrayList<Option>();
			// Every page but the last takes four consecutive options starting at i*4.
			if(i != pageCount-1){
				pageOptions.add(data.get(i*4));
				pageOptions.add(data.get(i*4+1));
				pageOptions.add(data.get(i*4+2));
				pageOptions.add(data.get(i*4+3));
			}else{
				// On the last page, remainder 0 means the list divides evenly and that page is
				// also full; otherwise it takes just the remainder.
				switch (remainder) {
				case 0:
					pageOptions.add(data.get(i*4));
					pageOptions.add(data.get(i*4+1));
					pageOptions.add(data.get(i*4+2));
					pageOptions.add(data.get(i*4+3));
					break;
				case 1:
					pageOptions.add(data.get(i*4));
					break;
				case 2:
					pageOptions.add(data.get(i*4));
					pageOptions.add(data.get(i*4+1));
					break;
				case 3:
					pageOptions.add(data.get(i*4));
					pageOptions.add(data.get(i*4+1));
					pageOptions.add(data.get(i*4+2));
					break;

				default:
					break;
				}
			}
			GV4VotePage adapter = new GV4VotePage(pageOptions);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
				}
				
			});
			// One dot per page is built in the same loop, so imageList index i always matches page
			// i; the first dot starts selected because the pager opens at page 0.
			ImageView imageDot = new ImageView(this);
			if(i == 0){
				imageDot.setImageResource(R.drawable.dot_select);
			}else{
				imageDot.setImageResource(R.drawable.dot);
			}
			viewList.add(itemLayout);
			imageDot.setPadding(5, 5, 5, 5);
			imageList.add(imageDot);
			mScrollDots.addView(imageDot);
		}
		// The pager adapter receives the same viewList that was filled above; it holds views that
		// are already built, so pages are never inflated later.
		mViewPager.setAdapter(new VotePagerAdapter(viewList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Grid adapter for a single page; it holds at most four options.
	 */
	class GV4VotePage extends BaseAdapter{
		public static final String TAG = "GV4VotePage";
		private ArrayList<Option> data;
		/**
		 * Cell edge in pixels: 35% of getsWidth(), but never less than 80. For example, a
		 * getsWidth() of 720 gives 252, while 200 gives 70, so 80 is kept.
		 */
		private int size = 80;
		public GV4VotePage(ArrayList<Option> data){
			this.data = data;
			int sizetemp = (int) (getsWidth()*0.35);
			if(sizetemp > 80) size = sizetemp;
		}
		@Override
		public final int getCount() {
			return data.size();
		}

		@Override
		public final Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
	        ViewHolder holder = null;    
			if(convertView == null){
				view = mInflater.inflate(R.layout.category_icon, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout)view.findViewById(R.id.layout_round_item_votepage);
				holder.image = (ImageView)view.findViewById(R.id.image_round_item_votepage);
				holder.text = (TextView)view.findViewById(R.id.txt_round_item_votepage);
				holder.checkBox = (CheckBox)view.findViewById(R.id.cbox_round_item_votepage);
				// The checkbox ignores touches, so a tap anywhere on the cell reaches the view's
				// click listener below, which keeps the single selection in step.
				holder.checkBox.setClickable(false);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			
			// Cells are forced square at the computed size on every bind, including recycled
			// views.
			holder.layout.getLayoutParams().width = size;
			holder.layout.getLayoutParams().height = size;
			final Option op = data.get(position);
			holder.text.setText(op.getName());
			// The holder's option is refreshed on each bind, so the click handler, which reads the
			// holder from the view tag, always gets the option currently shown in that cell.
			holder.option = op;
			holder.checkBox.setTag(holder);
			view.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ViewHolder holdertemp = (ViewHolder)v.getTag();
					// Unchecks the previously chosen box, which may sit on another page, before
					// checking this one; on the first tap there is nothing to uncheck.
					if(lastCheckbox != null){
						lastCheckbox.setChecked(false);
						holdertemp.checkBox.setChecked(true);
						mSelection = holdertemp.option;
						lastCheckbox = holdertemp.checkBox;
					}else{
						holdertemp.checkBox.setChecked(true);
						mSelection = holdertemp.option;
						lastCheckbox = holdertemp.checkBox;
					}
				}
			});
			
			// The picture loads asynchronously into the cell using the shared display options set
			// in getData.
			imageLoader.displayImage(op.getPic(), holder.image, options);
			return view;
		}
	}
	
	class ViewHolder{
		RelativeLayout layout;
		ImageView image;
		TextView text;
		ImageView divider;
		CheckBox checkBox;
		Option option;
	}
	
	/**
	 * Pager adapter over prebuilt page views: each view is itself the key object, so
	 * isViewFromObject is a plain identity check.
	 */
	class VotePagerAdapter extends PagerAdapter {
		public List<View> localViewList;

		public VotePagerAdapter(List<View> views) {
			localViewList = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(localViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return localViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(localViewList.get(position), 0);
			return localViewList.get(position);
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
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
	
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int pos) {
			// Resets every dot and then highlights the one for the selected page; this relies on
			// dots and pages sharing indexes.
			for (int i = 0; i < imageList.size(); i++) {
				imageList.get(i).setImageResource(R.drawable.dot);
			}
			imageList.get(pos).setImageResource(R.drawable.dot_select);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	/**
	 * Called only from the confirm button, once mSelection is non-null.
	 */
	public void checkLogin(){
		mUser = UserUtil.getUser(this);
		// With no saved user the login screen opens and nothing is sent; the user has to press
		// confirm again after logging in.
		if(mUser == null){
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
			startActivity(intent);
		}else{
			StringBuffer url = new StringBuffer();
			// Type 2 sends the chosen option's image_id as an answer to the guess; type 8 sends it
			// as a vote together with mIntegral.
			if(mTypeId == 2){
				url.append("http://qapi.app.example/v2_prize/answer");
				url.append("?");
				url.append("obj_id");
				url.append("=");
				url.append(mObjId);
				url.append("&");
				url.append("image_id");
				url.append("=");
				url.append(mSelection.getImage_id());
				url.append(UserUtil.getComParm(this));
				MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false){
	
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						GuessResult guess = JSON.parseObject(response, GuessResult.class);
						// The result screen opens only when the response parses and carries data;
						// otherwise this page stays open and nothing is shown.
						if(guess != null){
							if(guess.getData() != null){
								Intent intent = new Intent(VotePage.this,GuessResultPage.class);
								intent.putExtra("obj_id",mObjId);
								intent.putExtra("type_id", mTypeId);
								intent.putExtra("guess_result",guess.getData());
								intent.putExtra("SELECT",guess.getData().getName());
								intent.putExtra("typename", guess.getData().getTypename());
								startActivity(intent);
								finish();
							}
						}
					}
					
				};
				MgqRestClient.get(url.toString(), null, ahrHandler);
			}else if(mTypeId == 8){
				url.append("http://qapi.app.example/v2_vote/vote");
				url.append("?");
				url.append("obj_id");
				url.append("=");
				url.append(mObjId);
				url.append("&");
				url.append("image_id");
				url.append("=");
				url.append(mSelection.getImage_id());
				url.append("&");
				url.append("integral");
				url.append("=");
				url.append(mIntegral);
				url.append(UserUtil.getComParm(this));
				// The name is copied before the request starts, so the result screen shows the
				// option that was actually submitted even if the user taps another option while
				// the request is pending.
				final String selectedName = mSelection.getName();
				MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false){

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Vote vote = JSON.parseObject(response, Vote.class);
						if(vote.getErr_code() == 0){
							// The locally stored user gets the integral total from the response
							// before the result screen opens.
							mUser.setIntegral(vote.getData().getUser_integral());
							UserUtil.saveMyUser(VotePage.this, mUser);
							Intent intent = new Intent(VotePage.this,GuessResultPage.class);
							intent.putExtra("obj_id",mObjId);
							intent.putExtra("type_id", mTypeId);
							intent.putExtra("SELECT",selectedName);
							startActivity(intent);
							finish();
						}else{
							showCommError(vote.getErr_code(), vote.getErr_msg());
						}
					}
					
				};
				MgqRestClient.get(url.toString(), null, ahrHandler);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
}
