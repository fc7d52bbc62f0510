/*
 * Runs a timed prize-draw screen for the draw id passed in the intent. On each resume it fetches
 * the draw state and picks one of three modes: open to join, joined and counting down, or ended.
 * Each mode configures the LuckShakeScrollView to match. In the two counting modes a background
 * Runnable ticks an ElapseTimer once a second and posts countdown redraws to the main-thread
 * handler. It also fetches the lot result once fewer than 300 seconds remain, and starts the shake
 * when the timer runs out. The join button sends a join request and feeds its response into the
 * same three-way branch, while onPause stops the loop and cancels running tasks.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.ElapseTimer;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.HttpConnectionUtil;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.LuckShake;
import com.rallerel.tazai.vo.User;
import com.rallerel.tazai.widget.LuckShakeScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LuckShakeActivity extends BaseActivity{
	private static final String TAG = "LuckShakeActivity";
	
	
	private static final int SINGLE_SHAKE_TIME_COUNT = 5000;	//开奖前的晃动持续时间
	private static final int SINGLE_SHAKE_TIME_INTERVAL = 100;//开奖前的晃动速度
	 
	
	private GetShakeTask getShakeTask;
	private GetLotTask getLotTask;
	/**
	 * Read from the drawn_id intent extra, 0 when absent, and sent with the drawn, joindrawn and
	 * lot requests.
	 */
	private int drawnId;
	private LuckShakeScrollView scroll;
	private User user;
	/**
	 * Replaced by each joinShake or timeCounting call; both the counting thread and the
	 * main-thread handler read it.
	 */
	private ElapseTimer timer;
	/**
	 * Built on the main thread in onCreate, so the counting thread changes views only through it:
	 * what 0 redraws the countdown digits and what 1 switches to the ended layout.
	 */
	private Handler handler;
	/**
	 * Passed to scroll.init; any message it receives closes the activity.
	 */
	private Handler errorHandler;
	private PopupWindow popWindow;
	private RelativeLayout rlJoinShake;
	private RelativeLayout rlTimeCounting;
	private RelativeLayout rlShakeEnded;
	private TextView txtHour1;
	private TextView txtHour2;
	private TextView txtTimeDot1;
	private TextView txtMinute1;
	private TextView txtMinute2;
	private TextView txtTimeDot2;
	private TextView txtSecond1;
	private TextView txtSecond2;
	private TextView tvTitle;
	
	private int runState = NORMAL;					//运行状态
	private static final int NORMAL = 0;			//正常
	private static final int DEBUG_SHAKE = 1;		//调试：摇动时
	private static final int DEBUG_JOIN = 2;		//调试：时间计数时
	private static final int DEBUG_END = 3;		//调试：结束时
	
	private volatile boolean isTimeCountThreadRunning = false;		//判断是不是正在运行
	private volatile Thread timeCountThread;				//the counting thread that owns the loop
	private boolean isLotDataGetting = false;
	private boolean isLotDataGotten = false;				//开奖是否成功
	
	private String msg_sina = "";
	private String msg_qq = "";
	private String shakeTitle = "";
	/**
	 * Indexed by level value in changeImageArrayToResource: index i serves level i, and the last
	 * index also serves level 10. loseImageList uses the same layout.
	 */
	private Integer[] winImageList = {R.drawable.win, R.drawable.win1, R.drawable.win2, R.drawable.win3, R.drawable.win4, R.drawable.win5, R.drawable.win0};
	private Integer[] loseImageList = {R.drawable.lose, R.drawable.lose1, R.drawable.lose2, R.drawable.lose3, R.drawable.lose4, R.drawable.lose5, R.drawable.lose0};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_shake);
		
		// Without a stored user the screen opens login and finishes without binding any views.
		user = UserUtil.getUser(this);
		if(user == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			tvTitle = (TextView)findViewById(R.id.tvTitle);
			tvTitle.setText("芒果有礼");
			rlJoinShake = (RelativeLayout)findViewById(R.id.rl_join_shake);
			rlTimeCounting = (RelativeLayout)findViewById(R.id.rl_time_counting);
			rlShakeEnded = (RelativeLayout)findViewById(R.id.rl_shake_ended);
			
			Button titleLeft = (Button)findViewById(R.id.titleLeft);
			titleLeft.setVisibility(View.VISIBLE);
			titleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			Button rightButton = (Button)findViewById(R.id.content_button);
			rightButton.setVisibility(View.INVISIBLE);
			
			rlJoinShake.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String mongodbID = user.getMongodb_id();
					int userID = user.getUser_id();
					String comParm = UserUtil.getComParm(LuckShakeActivity.this);
					// comParm from UserUtil is appended as is, so it must supply its own
					// separators.
					String urlStr= "http://api.prize.example/v2_prize/joindrawn?_id=" + mongodbID + "&user_id=" + userID + "&drawn_id=" + drawnId + comParm;
					MgqDataHandler ahrHandler = new MgqDataHandler(
							LuckShakeActivity.this,false, false) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// The join response is handled the same way as the initial drawn
							// response. It is expired, then not joined, then joined, which selects
							// the ended, join or counting layout.
							LuckShake r = JSON.parseObject(response,LuckShake.class);
							if(r != null && r.getErr_code() == 0){
								if(r.getData().getInfo().isIs_expired()){
									shakeEnded(r);
								}else{
									if(!r.getData().getInfo().isHas_joined()){
										joinShake(r);
									}else{
										timeCounting(r);
										// Only the already-joined branch copies the returned
										// integral into the user and saves it.
										user.setIntegral(r.getData().getUser_integral());
										UserUtil.saveMyUser(LuckShakeActivity.this, user);
									}
								}
							}else{
								// Error code 111 opens the pay popup anchored to the scroll view.
								// Any other failure, or an unparsable response, closes the screen.
								if(r != null && r.getErr_code() == 111){
									payPopupWindow(scroll, r.getErr_msg());
								}else{
									finish();
								}
							}
						};
					};
					MgqRestClient.get(urlStr, null, ahrHandler);
					
					// This runs straight after the request is issued, not in its callback, so the
					// pre-draw animation stops without waiting for the response.
					scroll.stopBeforeLuckShake();
				}
			});
			// Read before init and before any request, so every URL built later carries this id.
			drawnId = getIntent().getIntExtra("drawn_id", 0);
			
			scroll = (LuckShakeScrollView)findViewById(R.id.luck_shake_scroll);
			txtHour1 = (TextView)findViewById(R.id.txt_hour_1);
			txtHour2 = (TextView)findViewById(R.id.txt_hour_2);
			txtTimeDot1 = (TextView)findViewById(R.id.txt_time_dot_1);
			txtMinute1 = (TextView)findViewById(R.id.txt_minute_1);
			txtMinute2 = (TextView)findViewById(R.id.txt_minute_2);
			txtTimeDot2 = (TextView)findViewById(R.id.txt_time_dot_2);
			txtSecond1 = (TextView)findViewById(R.id.txt_second_1);
			txtSecond2 = (TextView)findViewById(R.id.txt_second_2);
			handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					case 0:
						// From 24 hours on, only whole days are shown, e.g. 50 hours gives "2"
						// followed by the day label, and the minute, second and separator cells
						// are hidden.
						if(timer.getHour() > 23){
							txtHour1.setText("" + timer.getHour() / 24);
							txtHour2.setText("天");
							txtMinute1.setText("");
							txtMinute1.setVisibility(View.INVISIBLE);
							txtMinute2.setText("");
							txtMinute2.setVisibility(View.INVISIBLE);
							txtSecond1.setText("");
							txtSecond1.setVisibility(View.INVISIBLE);
							txtSecond2.setText("");
							txtSecond2.setVisibility(View.INVISIBLE);
							txtTimeDot1.setVisibility(View.INVISIBLE);
							txtTimeDot2.setVisibility(View.INVISIBLE);
						}else{
							// Each time string is split into a first character and the rest, one
							// per digit cell. A "07" hour gives "0" and "7".
							txtHour1.setText(timer.getHourString().substring(0, 1));
							txtHour2.setText(timer.getHourString().substring(1));
							txtMinute1.setText(timer.getMinuteString().substring(0, 1));
							txtMinute1.setVisibility(View.VISIBLE);
							txtMinute2.setText(timer.getMinuteString().substring(1));
							txtMinute2.setVisibility(View.VISIBLE);
							txtSecond1.setText(timer.getSecondString().substring(0, 1));
							txtSecond1.setVisibility(View.VISIBLE);
							txtSecond2.setText(timer.getSecondString().substring(1));
							txtSecond2.setVisibility(View.VISIBLE);
							txtTimeDot1.setVisibility(View.VISIBLE);
							txtTimeDot2.setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						// Switches from the join layout to the ended layout.
						rlJoinShake.setVisibility(View.INVISIBLE);
						rlShakeEnded.setVisibility(View.VISIBLE);
						break;
					}
					
				}
				
			};
			errorHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					finish();
				}
				
			};
			
			// Starts on the ended layout until GetShakeTask's result chooses the real mode.
			init();
		}
	
	}
	

	@Override
	public void onBackPressed() {
		// finish is called after the default back handling.
		super.onBackPressed();
		finish();
	}
	
	
	
	@Override
	protected void onPause() {
		// Clearing the flag makes the counting loop exit at its next check. The loop sleeps one
		// second per tick, so it can take up to a second.
		isTimeCountThreadRunning = false;
		TLog.d("devlog", "onPause  __");
		if(getShakeTask.getStatus() == AsyncTask.Status.RUNNING){
			TLog.d("devlog", "onPause");
			getShakeTask.cancel(true);
		}
		if(getLotTask.getStatus() == AsyncTask.Status.RUNNING){
			getLotTask.cancel(true);
			// Reset here because a cancelled task never reaches onPostExecute, which would
			// otherwise clear it. Without this, no new lot request could start after resume.
			isLotDataGetting = false;
		}
		if(scroll != null){
			scroll.stopBeforeLuckShake();
		}
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// An AsyncTask can execute only once, so each resume needs fresh task objects before
		// initGetData runs.
		getShakeTask = new GetShakeTask();
		getLotTask = new GetLotTask();
		initGetData();
	}


	private void joinShake(LuckShake r) {
		tvTitle.setText(r.getData().getInfo().getTypename());
		rlJoinShake.setVisibility(View.VISIBLE);
		rlShakeEnded.setVisibility(View.INVISIBLE);
		// Shake count equals the number of levels. The winning list stays null until GetLotTask
		// supplies it, and init(false) sets up a draw that has not yet happened.
		scroll.setShakeTimes(
				r.getData().getLevel().size())
			.setFirstPhoneNumberList(r.getData().getPhone())
			.setSingleShakeTimeCount(SINGLE_SHAKE_TIME_COUNT)
			.setSingleShakeTimeInterval(SINGLE_SHAKE_TIME_INTERVAL)
			.setWinImageList(changeImageArrayToResource(r.getData().getLevel(), winImageList))
			.setLoseImageList(changeImageArrayToResource(r.getData().getLevel(), loseImageList))
			.setWinPhoneNumberList(null)
			.setPhoneNumberList(r.getData().getPhone_list())
			.setMyPhoneNumber(user.getPhone())
			.setJoinCount(r.getData().getInfo().getJoin_number())
			.setMyselfJoin(r.getData().getInfo().isHas_joined())
			.init(false, errorHandler);
			// The remaining time from the response seeds a new timer. A counting thread is then
			// started, which returns at once if one is already running.
			timer = new ElapseTimer(r.getData().getInfo().getRemain());
			new Thread(timeCountRun).start();
			scroll.beforeLuckShake();
	}

	
	private Runnable timeCountRun = new Runnable(){

		@Override
		public void run() {
			
			// The lock is this Runnable, and every counting thread is started with this same
			// instance, so all of them check and set the ownership fields under one monitor.
			synchronized(this){
			if(isTimeCountThreadRunning == false){
				isTimeCountThreadRunning = true;
				timeCountThread = Thread.currentThread();
			}else{
				return;
			}
			}
			
			// Only one counting thread may run. A second start from joinShake or timeCounting
			// returns here, and onPause clears the flag so the running loop exits; a loop that a
			// newer thread took over after a resume exits too.
			while(isTimeCountThreadRunning && timeCountThread == Thread.currentThread()){
				try {
					// 距开奖不足 300 秒时获取开奖数据
					if(timer.getWholeSecond() < 300 && !isLotDataGotten && !isLotDataGetting){
						// This stays true until GetLotTask.onPostExecute, or onPause cancelling the
						// task, resets it, so the lot request is sent once per fetch, not on every
						// one-second tick.
						isLotDataGetting = true;
						String mongodbID = user.getMongodb_id();
						int userID = user.getUser_id();
						String comParm = UserUtil.getComParm(LuckShakeActivity.this);
						getLotTask.execute("http://api.prize.example/v2_prize/lot?_id=" + mongodbID + "&user_id=" + userID + "&drawn_id=" + drawnId + comParm);
					}
					// desc counts the timer down one step and returns false once it has run out.
					// The shake then starts in place of another countdown tick.
					if(timer.desc()){	//仍在计时
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
						TimeUnit.SECONDS.sleep(1);
					}else{
						// The main-thread handler is given to the scroll view so it can post UI
						// updates when the shake finishes.
						scroll.startLuckShake(1, handler);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized(this){
			// Only the owning thread clears the flag, so a loop that lost ownership after a resume
			// cannot stop the newer thread.
			if(timeCountThread == Thread.currentThread()){
				isTimeCountThreadRunning = false;
			}
			}
		}
		
	};
	

	private void timeCounting(LuckShake r) {
		tvTitle.setText(r.getData().getInfo().getTypename());
		rlJoinShake.setVisibility(View.INVISIBLE);
		rlShakeEnded.setVisibility(View.INVISIBLE);
		// Same setup as joinShake but with the join layout hidden, since the user has already
		// joined.
		scroll.setShakeTimes(
				r.getData().getLevel().size())
				.setFirstPhoneNumberList(r.getData().getPhone())
				.setSingleShakeTimeCount(SINGLE_SHAKE_TIME_COUNT)
				.setSingleShakeTimeInterval(SINGLE_SHAKE_TIME_INTERVAL)
				.setWinImageList(changeImageArrayToResource(r.getData().getLevel(), winImageList))
				.setLoseImageList(changeImageArrayToResource(r.getData().getLevel(), loseImageList))
				.setWinPhoneNumberList(null)
				.setPhoneNumberList(r.getData().getPhone_list())
				.setMyPhoneNumber(user.getPhone())
				.setJoinCount(r.getData().getInfo().getJoin_number())
				.setMyselfJoin(r.getData().getInfo().isHas_joined())
				.init(false, errorHandler);
				timer = new ElapseTimer(r.getData().getInfo().getRemain());
				new Thread(timeCountRun).start();
				scroll.beforeLuckShake();
	}
	
	/**
	 * For an ended draw no timer or thread is started. The winner list comes straight from this
	 * response's phone data and init(true) shows the finished result.
	 */
	private void shakeEnded(LuckShake r) {
		tvTitle.setText(r.getData().getInfo().getTypename());
		rlJoinShake.setVisibility(View.INVISIBLE);
		rlShakeEnded.setVisibility(View.VISIBLE);
		scroll.setShakeTimes(
				r.getData().getLevel().size());
		scroll.setFirstPhoneNumberList(r.getData().getPhone());
		scroll.setSingleShakeTimeCount(SINGLE_SHAKE_TIME_COUNT);
		scroll.setSingleShakeTimeInterval(SINGLE_SHAKE_TIME_INTERVAL);
		scroll.setPhoneNumberList(r.getData().getPhone_list());
		scroll.setMyPhoneNumber(user.getPhone());
		scroll.setJoinCount(r.getData().getInfo().getJoin_number());
		scroll.setWinImageList(changeImageArrayToResource(r.getData().getLevel(), winImageList));
		scroll.setLoseImageList(changeImageArrayToResource(r.getData().getLevel(), loseImageList));
		scroll.setWinPhoneNumberList(r.getData().getPhone()).init(true, errorHandler);
	}
	
	
	/**
	 * Maps each level value to the drawable at that index. For example, levels [1, 10, 0] give
	 * [res[1], res[6], res[0]]. Callers must pass levels 0 to 6 or 10, as other values index
	 * outside the seven-entry arrays.
	 */
	private List<Integer> changeImageArrayToResource(List<Integer> levels, Integer[] res){
		List<Integer> array = new ArrayList<Integer>();
		for(Integer i : levels){
			if(i == 10){
				array.add(res[6]);
			}else{
				array.add(res[i]);
			}
		}
		return array;
	}

	
	private void init() {
		rlJoinShake.setVisibility(View.INVISIBLE);
		rlShakeEnded.setVisibility(View.VISIBLE);
		
	}
	
	private void initGetData(){
		String mongodbID = user.getMongodb_id();
		int userID = user.getUser_id();
		String comParm = UserUtil.getComParm(LuckShakeActivity.this);
		// Requests the current draw state; GetShakeTask.onPostExecute then chooses the screen
		// mode.
		getShakeTask.execute("http://api.prize.example/v2_prize/drawn?_id=" + mongodbID + "&user_id=" + userID + "&drawn_id=" + drawnId + comParm);
	}
	
	
	class GetShakeCall implements HttpConnectionCallback{
		
		/**
		 * Stays null unless execute runs and parses a response, and that null is what
		 * doInBackground returns.
		 */
		private LuckShake shake = null;
		@Override
		public void execute(String response) {
			TLog.i(TAG, "jsonbbbbb:" + response);
			shake = JSON.parseObject(response,LuckShake.class);	
		}
		public LuckShake getShake(){
			return shake;
		}
	}
	
	/**
	 * Loads the drawn state. An exception in the request leaves the result null, and then only the
	 * network error toast is shown.
	 */
	class GetShakeTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			GetShakeCall call = new GetShakeCall();
			try{
				String url = (String)params[0];
				HttpConnectionUtil util = new HttpConnectionUtil();
				util.syncConnect(url, HttpConnectionUtil.HttpMethod.GET , call);
			}catch(Exception e){
				e.printStackTrace();
			}
			return call.getShake();
		}

		@Override
		protected void onPostExecute(Object result) {
			LuckShake r = (LuckShake)result;
			// Only error code 0 leads to a mode change; a server error shows its message and the
			// screen stays on the ended layout.
			if(r != null && r.getErr_code() == 0){
				// runState is a compile-time constant; a non-NORMAL value forces the chosen mode
				// with a 10-second timer, whatever the server said.
				if(runState == DEBUG_SHAKE){
					r.getData().getInfo().setHas_joined(true);
					r.getData().getInfo().setIs_expired(false);
					r.getData().getInfo().setRemain(10);
				}else if(runState == DEBUG_JOIN){
					r.getData().getInfo().setIs_expired(false);
					r.getData().getInfo().setHas_joined(false);
					r.getData().getInfo().setRemain(10);
				}else if(runState  == DEBUG_END){
					r.getData().getInfo().setRemain(0);
					r.getData().getInfo().setIs_expired(true);
				}
				
				
				// The title is kept in shakeTitle, while the header shows the type name.
				shakeTitle = r.getData().getInfo().getTitle();
				tvTitle.setText(r.getData().getInfo().getTypename());
				if(r.getData().getInfo().isIs_expired()){
					shakeEnded(r);
				}else{
					if(!r.getData().getInfo().isHas_joined()){
						joinShake(r);
					}else{
						timeCounting(r);
					}
				}
			}else if(r != null){
				myToast(LuckShakeActivity.this, r.getErr_msg(), TIP_TYPE_CRY);
			}else{
				showNetErrorToast();
			}
		}
		
	}
	class GetLotCall implements HttpConnectionCallback{
		
		private LuckShake.Lot lot = null;
		@Override
		public void execute(String response) {
			TLog.i(TAG, "jsoncccc:" + response);
			lot = JSON.parseObject(response,LuckShake.Lot.class);	
		}
		public LuckShake.Lot getLot(){
			return lot;
		}
	}
	
	class GetLotTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			GetLotCall call = new GetLotCall();
			try{
				String url = (String)params[0];
				HttpConnectionUtil util = new HttpConnectionUtil();
				util.syncConnect(url, HttpConnectionUtil.HttpMethod.GET , call);
			}catch(Exception e){
				e.printStackTrace();
			}
			return call.getLot();
		}
		@Override
		protected void onPostExecute(Object result) {
			LuckShake.Lot r = (LuckShake.Lot)result;
			// Cleared before checking the result, so the counting loop may request again if this
			// attempt did not mark the data as gotten.
			isLotDataGetting = false;
			if(r != null && r.getErr_code() == 0){
				isLotDataGotten = true;
				// On success the drawn participant list, winning numbers and prize images are
				// replaced with the lot result, ready for the shake when the timer ends.
				scroll.setPhoneNumberList(r.getData().getPhone())
				.setWinPhoneNumberList(r.getData().getLot_phone())
				.setWinImageList(changeImageArrayToResource(r.getData().getLot(), winImageList))
				.setLoseImageList(changeImageArrayToResource(r.getData().getLot(), loseImageList));
			}else{
				// A failed or unparsable lot response ends the screen, showing the server's
				// message first when there is one.
				isLotDataGotten = false;
				if(r != null){
					myToast(LuckShakeActivity.this, r.getErr_msg(), TIP_TYPE_CRY);
				}
				finish();	//晃动页面结束
			}
		}
	}
	

	
	class JoinShakeCall implements HttpConnectionCallback{
		
		private LuckShake shake = null;
		@Override
		public void execute(String response) {
			TLog.i("devlog", "jsonaaaaa:" + response);
			shake = JSON.parseObject(response,LuckShake.class);	
		}
		public LuckShake getShake(){
			return shake;
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		int status = super.getmPageStatus();
		
		// 弹窗显示时按返回键只关闭弹窗
		if (keyCode == KeyEvent.KEYCODE_BACK && status == STATUS_HAS_POP ) {

			if(popWindow != null){
				popWindow.dismiss();
			}
			super.setmPageStatus(STATUS_NO_POP);
			done = true;
		}else{
			// Any other key, or back with no popup, falls through to the base activity.
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}
	
}
