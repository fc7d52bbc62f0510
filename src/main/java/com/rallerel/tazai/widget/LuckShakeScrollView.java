/*
 * A vertical scroll view that shows a column of draw rows, each with a number text, a prize image,
 * a background image and a marker image. Callers set data through the chained setters, then call
 * init, which builds one row per draw and creates the handler that applies every view change.
 * After that, beforeLuckShake keeps refilling the rows with random numbers every 500 ms until it
 * is stopped. startLuckShake runs a background thread that posts messages to cycle numbers, scroll
 * and reveal the winners row by row, then sends what 1 to the caller's handler.
 */
package com.rallerel.tazai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class LuckShakeScrollView extends ScrollView {
	
	private static final String TAG = "LuckShakeScrollView";
	
	/**
	 * Delay in milliseconds between passes of the pre-draw cycle, and before its first pass.
	 */
	private static final int INTERVAL_BEFORE_SHAKE = 500;
	
	private Handler handler;
	
	/**
	 * Rows in display order; row number n, as carried in msg.arg1, is at index n-1.
	 */
	private List<RelativeLayout> rList;
	
	//摇奖次数
	private int shakeTimes = 4;
	
	//每次摇奖的时间
	private int singleShakeTimeCount = 0;
	
	//摇奖过程中的时间间隔
	private int singleShakeTimeInterval = 0;
	
	//手机号
	private List<String> firstPhoneNumberList, phoneNumberList, winPhoneNumberList;
	
	//中奖和未中奖的图片
	private List<Integer> winImageList, loseImageList;
	
	private int joinCount;
	
	//随机数
	private Random random = new Random();
	
	//自己的号码
	private String myPhoneNumber;
	
	//是否响应触摸事件
	private boolean enableTouchEvent = true;
	
	/**
	 * Set by the draw thread; once true, the pre-draw runnable returns without rescheduling
	 * itself.
	 */
	private boolean isBeginShake = false;
	
	/**
	 * Set by stopBeforeLuckShake and cleared by beforeLuckShake.
	 */
	private boolean isBeginShakeResume = false;
	
	private boolean isMyselfJoin = false;
	
	/**
	 * Counts row updates while the user has joined; the update where it equals thisTimeRandom
	 * shows the user's own number. With count -1 and thisTimeRandom 0, row 1 gets a random number,
	 * then count becomes 0, so row 2 shows the user's number.
	 */
	private int count = -1;
	
	private int thisTimeRandom = 0;
	
	/**
	 * One pre-draw pass: posts a random number for every row, or the user's own number on the
	 * chosen update, then reschedules itself.
	 */
	private Runnable beforeLuckShakeRun = new Runnable() {
		@Override
		public void run() {
			if (isBeginShake || isBeginShakeResume) return;
			for(int i=1;i<=rList.size();i++){
				Message msg=new Message();
				if(count == thisTimeRandom && isMyselfJoin){
					msg.what = 4;
					if(joinCount==0) joinCount=1;
					TLog.i(TAG, "===joinCount:"+joinCount+"=="+loseImageList.size());
					// Picks the next slot in [0, n) with n = joinCount × win image count; adding n
					// before the second modulo keeps negative draws in range, e.g. n 6 and nextInt
					// -7 give (-1 + 6) % 6 = 5.
					thisTimeRandom = (random.nextInt() % (joinCount * winImageList.size()) + joinCount*winImageList.size()) % (joinCount*winImageList.size());
					msg.obj = myPhoneNumber;
					// Resets the counter; the increment below brings it back to 0 for the count
					// that follows.
					count = -1;
				}else{
					msg.what=1;
					// Same non-negative modulo, here used to pick an index into phoneNumberList.
					msg.obj = phoneNumberList.get((random.nextInt() % phoneNumberList.size() + phoneNumberList.size()) % phoneNumberList.size());
				}
				msg.arg1 = i;
				handler.sendMessage(msg);
				if(isMyselfJoin){
					count++;
				}
			}
			handler.postDelayed(this, INTERVAL_BEFORE_SHAKE);
		}
	};
	
	public LuckShakeScrollView(Context context) {
		super(context);
	}
	
	public LuckShakeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LuckShakeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LuckShakeScrollView setShakeTimes(int shakeTimes){
		this.shakeTimes = shakeTimes;
		return this;
	}
	
	public LuckShakeScrollView setFirstPhoneNumberList(List<String> firstPhoneNumberList) {
		this.firstPhoneNumberList = firstPhoneNumberList;
		return this;
	}

	public LuckShakeScrollView setPhoneNumberList(List<String> phoneNumberList) {
		this.phoneNumberList = phoneNumberList;
		return this;
	}

	public LuckShakeScrollView setWinPhoneNumberList(List<String> winPhoneNumberList) {
		this.winPhoneNumberList = winPhoneNumberList;
		return this;
	}

	public LuckShakeScrollView setSingleShakeTimeCount(int singleShakeTimeCount) {
		this.singleShakeTimeCount = singleShakeTimeCount;
		return this;
	}

	public LuckShakeScrollView setSingleShakeTimeInterval(int singleShakeTimeInterval) {
		this.singleShakeTimeInterval = singleShakeTimeInterval;
		return this;
	}

	public LuckShakeScrollView setWinImageList(List<Integer> winImageList) {
		this.winImageList = winImageList;
		return this;
	}

	public LuckShakeScrollView setLoseImageList(List<Integer> loseImageList) {
		this.loseImageList = loseImageList;
		return this;
	}

	public LuckShakeScrollView setMyPhoneNumber(String phoneNumber){
		// Keeps the first three characters and everything from index 7 onward, with four asterisks
		// in between, so "abcdefghijk" becomes "abc****hijk"; input shorter than 7 characters
		// throws.
		this.myPhoneNumber = phoneNumber.substring(0, 3)+"****"+phoneNumber.substring(7);
		return this;
	}
	
	public LuckShakeScrollView setJoinCount(int joinCount){
		this.joinCount = joinCount;
		return this;
	}
	
	public LuckShakeScrollView setMyselfJoin(boolean isMyselfJoin){
		this.isMyselfJoin = isMyselfJoin;
		return this;
	}
	
	/**
	 * isFinished picks the winner data (win list, win images, win background) or the initial data
	 * (first list, lose images, loss background). Each list used must hold at least shakeTimes
	 * entries. When shakeTimes is not positive this returns before any handler exists, so the
	 * later calls do nothing.
	 */
	public void init(boolean isFinished, Handler pHandler){
		try{
			if(shakeTimes<=0) return;
			removeAllViews();
			rList = new ArrayList<RelativeLayout>();
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.luck_shake_scroll_content, null);
			addView(linearLayout);
			
			RelativeLayout line1 = (RelativeLayout)findViewById(R.id.item_line_1);
			RelativeLayout line2 = (RelativeLayout)findViewById(R.id.item_line_2);
			RelativeLayout line3 = (RelativeLayout)findViewById(R.id.item_line_3);
			if(shakeTimes==1){
				line1.setVisibility(View.INVISIBLE);
				rList.add(line2);
				line3.setVisibility(View.INVISIBLE);
			}else if(shakeTimes==2){
				line1.setVisibility(View.INVISIBLE);
				rList.add(line2);
				rList.add(line3);
			}else{
				rList.add(line1);
				rList.add(line2);
				rList.add(line3);
				for(int pos=3;pos<shakeTimes;pos++){
					RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.luck_shake_scroll_content_item, null);
					linearLayout.addView(rl);
					rList.add(rl);
				}
			}
			
			for(int i=0;i<shakeTimes;i++){
				if(!isFinished){
					((ImageView)rList.get(i).findViewById(R.id.img_shkae_bg)).setBackgroundResource(R.drawable.shake_loss_bg);
					((TextView)rList.get(i).findViewById(R.id.txt_number)).setText(firstPhoneNumberList.get(i));
					((ImageView)rList.get(i).findViewById(R.id.img_prize)).setBackgroundResource(loseImageList.get(i));
				}else{
					((ImageView)rList.get(i).findViewById(R.id.img_shkae_bg)).setBackgroundResource(R.drawable.shake_win_bg);
					((TextView)rList.get(i).findViewById(R.id.txt_number)).setText(winPhoneNumberList.get(i));
					((ImageView)rList.get(i).findViewById(R.id.img_prize)).setBackgroundResource(winImageList.get(i));
				}
			}
			
		}catch(Exception ex){
			// On any failure, such as a list shorter than shakeTimes, a toast is shown and what 0
			// goes to pHandler; the handler below is still created.
			ex.printStackTrace();
			Toast.makeText(getContext(), "数据错误", Toast.LENGTH_SHORT).show();
			pHandler.sendEmptyMessage(0);
		}
		
		// Bound to the looper of the thread that calls init. Codes: 0 scrolls to top, 1 shows a
		// cycling number, 2 scrolls by arg1 pixels, 3 reveals a winner, 4 shows the user's own
		// number with the marker.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					scrollTo(0, 0);
					break;
				case 1:
					oneChange(msg.arg1, (String)msg.obj, false, false);
					break;
				case 2:
					scrollBy(0, msg.arg1);
					break;
				case 3:
					oneChange(msg.arg1, (String)msg.obj, true, false);
					break;
				case 4:
					oneChange(msg.arg1, (String)msg.obj, false, true);
					break;
				}
			}
		};
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while a draw runs stops the user from scrolling during the animation.
		return enableTouchEvent ? super.onTouchEvent(ev) : false;
	}
	
	public void beforeLuckShake(){
		isBeginShakeResume = false;
		if(handler!=null){
			// Removing first keeps only one pending copy of the runnable in the queue.
			handler.removeCallbacks(beforeLuckShakeRun);
			handler.postDelayed(beforeLuckShakeRun, INTERVAL_BEFORE_SHAKE);
		}
	}
	
	public void stopBeforeLuckShake(){
		if(!isBeginShakeResume){
			isBeginShakeResume = true;
			if(handler!=null)
				handler.removeCallbacks(beforeLuckShakeRun);
		}
	}
	
	/**
	 * Rows 1 to beginNum-1 are revealed as winners at once; rows from beginNum to shakeTimes are
	 * animated. Nothing happens if a list, the rows or a timing value is missing or not positive.
	 */
	public void startLuckShake(final int beginNum, final Handler finishHandler){
		if(phoneNumberList==null || winPhoneNumberList==null || rList==null || singleShakeTimeCount<=0 || singleShakeTimeInterval<=0) return;
		new Thread(){
			@Override
			public void run() {
				isBeginShake = true;
				enableTouchEvent = false;
				handler.removeCallbacks(beforeLuckShakeRun);
				try {
					TimeUnit.MILLISECONDS.sleep(10);
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(beginNum>1){
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = 1;
					msg.obj = winPhoneNumberList.get(0);
					handler.sendMessage(msg);
				}
				
				// Scroll step of 125 pixels per row.
				int heightMax = 5*25;
				// Restores the position for rows already drawn: a 125-pixel scroll before each
				// reveal of row 2 up to beginNum-1.
				for(int i=2;i<beginNum;i++){
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = heightMax;
					TLog.d("test", "95");
					handler.sendMessage(msg);
					
					Message msg2 = new Message();
					msg2.what = 3;
					msg2.arg1 = i;
					msg2.obj = winPhoneNumberList.get(i-1);
					handler.sendMessage(msg2);
				}
				
				for(int i=beginNum;i<=shakeTimes;i++){
					int j = singleShakeTimeCount;
					// Runs ceil(count / interval) random updates, e.g. count 1000 and interval 100
					// give 10 updates over about one second.
					while(j > 0){
						try {
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = i;
							msg.obj = phoneNumberList.get((random.nextInt() % phoneNumberList.size() + phoneNumberList.size()) % phoneNumberList.size());
							handler.sendMessage(msg);
							TimeUnit.MILLISECONDS.sleep(singleShakeTimeInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						j -= singleShakeTimeInterval;
					}
					
					// For middle rows only, a separate thread scrolls 125 pixels in 25 steps of 5
					// pixels every 50 ms. It runs alongside the next row's cycling, so the first
					// and last rows never start a scroll.
					if(i>1 && i<shakeTimes){
						new Thread(){
							@Override
							public void run() {
								int move = heightMax;
								while(move > 0){
									Message msg = new Message();
									msg.what = 2;
									msg.arg1 = 5;
									handler.sendMessage(msg);
									
									try {
										TimeUnit.MILLISECONDS.sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									move -= 5;
								}
							}
						}.start();
					}
					
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = i;
					msg.obj = winPhoneNumberList.get(i-1);
					handler.sendMessage(msg);
				}
				// Touch is restored and the caller is told the draw has ended.
				enableTouchEvent = true;
				Message msg = new Message();
				msg.what = 1;
				finishHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * number is the 1-based row index, matching msg.arg1.
	 */
	private void oneChange(int number, String phoneString, boolean isFinished, boolean isMyself){
		TextView tv = (TextView)rList.get(number-1).findViewById(R.id.txt_number);
		tv.setText(phoneString);
		if(isFinished){
			((ImageView)rList.get(number-1).findViewById(R.id.img_prize)).setBackgroundResource(winImageList.get(number-1));
			((ImageView)rList.get(number-1).findViewById(R.id.img_shkae_bg)).setBackgroundResource(R.drawable.shake_win_bg);
		}
		// Any update that is not the user's own hides the marker, so it clears on that row's next
		// update.
		if(isMyself){
			((ImageView)rList.get(number-1).findViewById(R.id.img_me)).setVisibility(View.VISIBLE);
		}else{
			((ImageView)rList.get(number-1).findViewById(R.id.img_me)).setVisibility(View.INVISIBLE);
		}
	}
	
}
