/*
 * Plays a video full screen from a URL and title passed in the launching Intent, rendering an
 * Android MediaPlayer onto a SurfaceView with a control panel that appears on touch. onCreate
 * builds the views and shows a loading overlay; creating the surface calls PlayVideo, which
 * prepares the player asynchronously. onPrepared and onVideoSizeChanged each set a readiness flag,
 * and playback starts once both hold. It then sizes the surface and starts a once-per-second
 * Handler task that moves the seek bar, updates the time label and hides the panel when idle.
 * play_status is shared by the play button, completion and error callbacks; onPause, onDestroy and
 * surface destruction tear playback down.
 */
package com.rallerel.tazai.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.TLog;

public class DbPlayerActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private static final String TAG = "PlayControl";

	public static final int PLAY_STATUS_PREPARE = 0;

	public static final int PLAY_STATUS_PLAY = 1;

	public static final int PLAY_STATUS_PAUSE = 2;

	public static final int PLAY_STATUS_COMPLETED = 3;

	public static final int PLAY_STATUS_ERROR = -1;

	/**
	 * Holds one of the PLAY_STATUS_* constants. PlayOrPause acts only in PLAY, PAUSE or COMPLETED,
	 * so a press during PREPARE or ERROR changes nothing but the button refresh.
	 */
	private int play_status = PLAY_STATUS_PREPARE;

	/**
	 * Filled from the player in startVideoPlayback and set back to 0 by resetPlayPars; getDuration
	 * returns it, not the live player value.
	 */
	private int mDuration = 0;
	/**
	 * The two readiness flags below gate playback: whichever of onPrepared or onVideoSizeChanged
	 * runs second sees both set and starts the video.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean isExit = false;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private MediaPlayer mPlayer;
	private SurfaceHolder holder;
	private SurfaceView mSurface;
	private TextView tvTitle;

	private int historyPos = 0;

	/**
	 * isLive is never changed in this class, so each startVideoPlayback records livestarttime.
	 */
	private boolean isLive = true;// 是否直播

	private long livestarttime = 0;// 直播开始时间

	/**
	 * Default source only; initVideoView replaces it with the Intent's "mp4" extra before the
	 * surface exists.
	 */
	private String vurl = "http://v.aiao.cn/uploadfile/flvmedia/2012/201205/20120525tssz.mp4";// 测试视频
	private String title = "正在播放：";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android requires requestWindowFeature before setContentView, and initVideoView must
		// follow setContentView because it looks up views in that layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dbplayer);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置常亮
		// model and sdk are read once here and checked in startVideoPlayback to decide whether the
		// loading overlay closes before start.
		model = android.os.Build.MODEL;// 获取手机的型号设置的名称（String）
		sdk = Integer.valueOf(android.os.Build.VERSION.SDK);// 获取手机的版本（String）
		initVideoView();
	}

	public int deviceWidth, deviceHeight;
	private ImageButton btnPlay;
	private ImageButton btnVoice;
	private ProgressBar loadProgress;
	private ImageView playerbg;
	private SeekBar playSeekBar;
	private ImageButton btnBack;
	private ImageView btnScreen;
	private TextView tv_playtime;
	private TextView tv_duration;
	LinearLayout controlPanel;
	LinearLayout panTop;
	String model;
	int sdk;
	/**
	 * controlPanelShowTime counts updatesb ticks since the panel was shown or last touched; touch,
	 * showControlPanel, changePlayButton and changeScreenButton reset it to 0.
	 */
	public boolean controlPanelIsHide;
	public int controlPanelShowTime;

	/**
	 * 取消进度条更新线程
	 */
	public void cancelSeekbarRefresh() {
		// Removes the pending updatesb post; because updatesb reposts itself, it would keep
		// running without this.
		handler.removeCallbacks(updatesb);
	}

	Handler handler = new Handler();
	boolean loadCanClose = false;

	/**
	 * 更新播放时间
	 */
	public void refreshPlayTime() {
		tv_playtime.setText(calcTimeStr(curPosition));
	}

	/**
	 * 拼接包含时间分秒的字符串
	 * 
	 * @param timeMs
	 * @return
	 */
	private String calcTimeStr(int timeMs) {
		int sec, min;
		// Whole minutes and seconds, each padded to two digits: 125000 ms gives min 2, sec 5 and
		// "02:05". Minutes are not wrapped at 60, so 3900000 ms gives "65:00".
		min = timeMs / 1000 / 60;
		sec = timeMs / 1000 % 60;
		String smin, ssec;
		if (min < 10) {
			smin = "0" + String.valueOf(min);
		} else {
			smin = String.valueOf(min);
		}
		if (sec < 10) {
			ssec = "0" + String.valueOf(sec);
		} else {
			ssec = String.valueOf(sec);
		}
		return smin + ":" + ssec;
	}

	private final Runnable updatesb = new Runnable() {
		public void run() {
			if (mPlayer != null) {
				duration = mPlayer.getDuration();
				curPosition = mPlayer.getCurrentPosition();
				if (duration > 0) {
					// The long cast keeps max times position from overflowing int. With max 100,
					// position 30000 and duration 120000, the bar goes to 25.
					long pos = (long) playSeekBar.getMax() * curPosition / duration;
					playSeekBar.setProgress((int) pos);
				} else {
					playSeekBar.setProgress(0);
				}
				refreshPlayTime();
				if (!controlPanelIsHide) {
					controlPanelShowTime++;
					// The panel hides when the counter reaches 11, about eleven seconds after the
					// last reset at one tick per second.
					if (controlPanelShowTime > 10) {
						closeControlPanel();
					}
				}
			}
			// Reposted even when mPlayer is null, so the loop runs until cancelSeekbarRefresh
			// removes it.
			handler.postDelayed(updatesb, 1000);
		}
	};
	private int duration = 0;
	private int curPosition = 0;

	@Override
	protected void onStart() {
		TLog.i(TAG, "=======onStart=======");
		super.onStart();
	}

	@Override
	protected void onPause() {
		TLog.i(TAG, "=======onPause=======");
		super.onPause();
		// Releasing here frees the player whenever the activity leaves the foreground; the timer
		// is cancelled too so it stops polling.
		releaseStreamer();
		resetPlayPars();
		cancelSeekbarRefresh();
		TLog.i(TAG, "====end===onPause=======");
	}

	@Override
	protected void onDestroy() {
		TLog.i(TAG, "=======onDestroy=======");
		super.onDestroy();
		// Same teardown as onPause; releaseStreamer checks for null, so running it a second time
		// does nothing.
		releaseStreamer();
		resetPlayPars();
		cancelSeekbarRefresh();
		TLog.i(TAG, "====end===onDestroy=======");
	}

	public void initVideoView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceWidth = metric.widthPixels; // 屏幕宽度（像素）
		deviceHeight = metric.heightPixels; // 屏幕高度（像素）
		controlPanelIsHide = true;
		// Any touch resets the idle counter, but the panel is shown only when hidden. Returning
		// false leaves the event unconsumed.
		videoVwTouchListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				TLog.i(TAG, "=======in videoVwTouchListener========"
						+ controlPanelIsHide);
				if (controlPanelIsHide) {
					showControlPanel();
				}
				controlPanelShowTime = 0;
				return false;
			}
		};
		mSurface = (SurfaceView) findViewById(R.id.surfaceView1);

		mSurface.setOnTouchListener(videoVwTouchListener);
		holder = mSurface.getHolder();
		holder.addCallback(this);
		// Older Android versions need the push-buffers type for MediaPlayer output on a
		// SurfaceView.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		controlPanel = (LinearLayout) this.findViewById(R.id.control_panel);
		panTop = (LinearLayout) this.findViewById(R.id.panTop);
		btnPlay = (ImageButton) this.findViewById(R.id.btnPlay);
		btnVoice = (ImageButton) this.findViewById(R.id.btnVoice);
		btnPlay.setOnClickListener(playClickListener);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(backClickListener);
		playSeekBar = (SeekBar) this.findViewById(R.id.playSeekBar);
		playSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		playerbg = (ImageView) this.findViewById(R.id.playerbg);
		loadProgress = (ProgressBar) this.findViewById(R.id.progress);

		tv_playtime = (TextView) this.findViewById(R.id.tvPlaytime);
		tv_duration = (TextView) this.findViewById(R.id.tvDuration);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);

		Intent externalIntent = getIntent();
		vurl = externalIntent.getStringExtra("mp4");
		// The title extra is appended to the "正在播放：" prefix shown in tvTitle.
		title += externalIntent.getStringExtra("title");
		tvTitle.setText(title);
		showLoading();
	}

	/**
	 * 显示loading等待动画
	 */
	public void showLoading() {
		TLog.i(TAG, "===============in  showLoading======");
		playerbg.setVisibility(View.VISIBLE);
		loadProgress.setVisibility(View.VISIBLE);
		// showControlPanel uses this animation, sliding from one own height below into place, so
		// showLoading must run before the panel is first shown.
		showTranslateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
	}

	/**
	 * 加载完成，关闭等待动画
	 */
	public void closeLoading() {
		TLog.i(TAG, "===============in  closeLoading======");
		playerbg.setVisibility(View.GONE);
		loadProgress.setVisibility(View.GONE);
	}

	/**
	 * 控制面板滑入
	 */
	public void showControlPanel() {
		controlPanel.startAnimation(showTranslateAnimation);
		controlPanel.setVisibility(View.VISIBLE);
		panTop.startAnimation(showTranslateAnimation);
		panTop.setVisibility(View.GONE);
		controlPanelIsHide = false;
		controlPanelShowTime = 0;
	}

	/**
	 * 隐藏控制面板
	 */
	public void closeControlPanel() {
		controlPanel.setVisibility(View.GONE);
		panTop.setVisibility(View.GONE);
		controlPanelIsHide = true;
	}

	/**
	 * 开始播放视频
	 * 
	 * @param url
	 */
	public void PlayVideo(String url) {
		TLog.i(TAG, "==========in  PlayVideo===");
		TLog.i(TAG, "video url:" + url);
		try {
			// Clears the readiness flags and sets PREPARE so the new player's callbacks start from
			// a clean state.
			resetPlayPars();
			mPlayer = new MediaPlayer();
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setDataSource(url);
			// setDisplay needs a live surface, which is why PlayVideo is started from
			// surfaceCreated.
			mPlayer.setDisplay(holder);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			setMediaPlayerOnErrorListener();
			// prepareAsync returns at once; onPrepared follows later. Any exception thrown during
			// setup shows a toast and finishes the activity.
			mPlayer.prepareAsync();
			TLog.i(TAG, "==========end  PlayVideo===");

		} catch (Exception e) {
			TLog.e(TAG, "error: " + e.getMessage(), e);
			Toast.makeText(getApplicationContext(), "视频源有异常",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void resetPlayPars() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		play_status = PLAY_STATUS_PREPARE;
		mDuration = 0;
		isExit = false;
		livestarttime = 0;
	}

	/**
	 * 开始播放视频
	 * 
	 * @param seekpos
	 */
	private void startVideoPlayback(int seekpos) {
		Log.i(TAG, "==========in  startVideoPlayback===");
		// Sizes the surface buffer to the video's reported dimensions.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mDuration = mPlayer.getDuration();
		play_status = PLAY_STATUS_PLAY;

		Log.i(TAG, "======MODEL==" + android.os.Build.MODEL + "="
				+ android.os.Build.VERSION.SDK);
		// Closes the overlay early only when the model string differs from the one named and sdk
		// is 15 or lower; afterVideoStart closes it in every case anyway.
		if (!model.equals("Galaxy Nexus") && sdk <= 15) {
			closeLoading();
		}

		mPlayer.start();
		if (isLive) {
			livestarttime = System.currentTimeMillis();
		}

		/**
		 * 当视频播放顺利进行后，进行一些 页面操作
		 */
		afterVideoStart();

		Log.i(TAG, "==========end  startVideoPlayback===");
	}

	/**
	 * 释放播放器
	 */
	public void releasePlayer() {
		releaseStreamer();
		resetPlayPars();
	}

	/**
	 * 退出
	 */
	public void exit() {
		releasePlayer();
	}

	/**
	 * 播放或暂停
	 */
	public void PlayOrPause() {
		if (play_status == PLAY_STATUS_PLAY) {
			play_status = PLAY_STATUS_PAUSE;
			mPlayer.pause();
		} else if (play_status == PLAY_STATUS_PAUSE) {
			play_status = PLAY_STATUS_PLAY;
			mPlayer.start();
		} else if (play_status == PLAY_STATUS_COMPLETED) {
			play_status = PLAY_STATUS_PLAY;
			// After completion, a play press rewinds to the start before playing again.
			mPlayer.seekTo(0);
			mPlayer.start();
		}
		changePlayButton();
	}

	public void changePlayButton() {
		// Shows the stop icon while playing and the play icon while paused; resetting the counter
		// keeps the panel visible after a press.
		if (play_status == PLAY_STATUS_PLAY) {
			btnPlay.setImageResource(R.drawable.btn_stop);
		} else if (play_status == PLAY_STATUS_PAUSE) {
			btnPlay.setImageResource(R.drawable.btn_play);
		} else if (play_status == PLAY_STATUS_PAUSE) {
			btnPlay.setImageResource(R.drawable.btn_stop);
		}
		controlPanelShowTime = 0;
	}

	public boolean getIsExit() {
		return isExit;
	}

	public int getPlayStatus() {
		return play_status;
	}

	public int getDuration() {
		return mDuration;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public int getSurfaceWidth() {
		// After setSurfaceFullSize this is the FILL_PARENT constant, not a pixel width; the same
		// holds for the height.
		return mSurface.getLayoutParams().width;
	}

	public int getSurfaceHeight() {
		return mSurface.getLayoutParams().height;
	}

	public void setSurfaceSize(int width, int height) {
		// FrameLayout parameters with centre gravity keep the sized surface centred on screen.
		FrameLayout.LayoutParams surfaceparams = new FrameLayout.LayoutParams(
				width, height);
		surfaceparams.gravity = Gravity.CENTER;
		mSurface.setLayoutParams(surfaceparams);
	}

	public int getCurrentPosition() {
		int position = 0;
		if (mPlayer != null) {
			position = mPlayer.getCurrentPosition();
		}
		return position;
	}

	public long getLiveStartTime() {
		return livestarttime;
	}

	public boolean getIsLive() {
		return isLive;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.i(TAG, "==========in  surfaceChanged===");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i(TAG, "==========in  surfaceCreated===");
		PlayVideo(vurl);// 播放直播流
	}

	private View.OnTouchListener videoVwTouchListener;

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.i(TAG, "==========in  surfaceDestroyed===");
		// Without a surface the player has nothing to draw on, so losing it closes the activity.
		finish();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		Log.i(TAG, "==========in  onVideoSizeChanged===");
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// The PREPARE check stops size changes during playback from restarting it; zero dimensions
		// wait for a later callback.
		if (mIsVideoReadyToBePlayed && play_status == PLAY_STATUS_PREPARE && mVideoWidth > 0 && mVideoHeight > 0) {
			startVideoPlayback(historyPos);
		}
		Log.i(TAG, "==========end  onVideoSizeChanged===");
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.i(TAG, "==========in  onPrepared===");
		mIsVideoReadyToBePlayed = true;
		// Playback starts only when the player is prepared and the size is known. If the size
		// arrives later, onVideoSizeChanged starts playback instead of this method.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback(historyPos);
		}
		Log.i(TAG, "==========end  onPrepared===");
	}

	private Animation showTranslateAnimation = null;

	/**
	 * 当视频播放顺利进行后，进行一些页面操作
	 */
	public void afterVideoStart() {
		closeLoading();
		// isScreen starts true, so this first call fits the video to the screen and flips isScreen
		// to false. The listener ignores its view argument.
		screenClickListener.onClick(btnScreen);
		// Starts the once-per-second updatesb loop.
		handler.post(updatesb);
		changePlayButton();
		showControlPanel();
		duration = mPlayer.getDuration();

		tv_duration.setText("" + calcTimeStr(duration));
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Completion only sets the status, so the next play press rewinds via PlayOrPause.
		play_status = PLAY_STATUS_COMPLETED;
		mediaplayer.getCurrentPosition();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
	}

	private void setMediaPlayerOnErrorListener() {
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				String s = "[" + what + "," + extra + "]";
				// Only MEDIA_ERROR_UNKNOWN with extra -1, -11, -17 or 31 sets ERROR; other codes
				// leave the status unchanged.
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					if (extra == -1) {
						play_status = PLAY_STATUS_ERROR;
					} else if (extra == -11 || extra == -17) {
						play_status = PLAY_STATUS_ERROR;
					} else if (extra == 31) {
						play_status = PLAY_STATUS_ERROR;
					}
				}
				// Returning false makes MediaPlayer call the OnCompletionListener next, which sets
				// play_status to COMPLETED after this handler.
				return false;
			}
		});
	}

	/**
	 * 释放播放器
	 */
	private void releaseStreamer() {
		if (mPlayer != null) {
			// Nulling the field makes the timer and getCurrentPosition skip the released player.
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 强制一行
	 */
	public void setFitScreenSurfaceSize() {
		// Scales along the axis whose screen-to-video ratio is smaller, so the whole video fits. For
		// a 1280x720 screen and a 480x360 video, the ratios are 2.67 and 2, so the height wins and
		// the surface becomes 960x720. The player must be non-null here.
		double widthRatio = (double) deviceWidth / mPlayer.getVideoWidth();
		double heightRatio = (double) deviceHeight / mPlayer.getVideoHeight();
		int width, height;
		// A positive difference means the height ratio is smaller, so height fills the screen and
		// width follows the aspect ratio; otherwise width fills it.
		if (widthRatio - heightRatio > 0) {
			width = (int) ((double) mPlayer.getVideoWidth()
					/ mPlayer.getVideoHeight() * deviceHeight);
			height = deviceHeight;
			setSurfaceSize(width, height);
		} else {

			height = (int) ((double) mPlayer.getVideoHeight()
					/ mPlayer.getVideoWidth() * deviceWidth);
			width = deviceWidth;
			setSurfaceSize(width, height);
		}
	}

	/**
	 * 满屏放大
	 */
	public void setSurfaceFullSize() {
		// FILL_PARENT stretches the surface to its parent in both directions, so the video's
		// aspect ratio is not kept.
		FrameLayout.LayoutParams surfaceparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		surfaceparams.gravity = Gravity.CENTER;
		mSurface.setLayoutParams(surfaceparams);
	}

	public void changeScreenButton() {
		controlPanelShowTime = 0;
	}

	/**
	 * true means the next screen-button click fits the video; false means it fills the parent.
	 */
	private boolean isScreen = true;// 是否放大

	View.OnClickListener playClickListener = new View.OnClickListener() {
		// 播放事件
		@Override
		public void onClick(View v) {
			PlayOrPause();
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		// 退出
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	View.OnClickListener screenClickListener = new View.OnClickListener() {
		// 切换放大屏
		@Override
		public void onClick(View v) {
			if (isScreen) {
				// 强制一行
				setFitScreenSurfaceSize();
				isScreen = false;
			} else {
				// 满屏放大
				setSurfaceFullSize();
				isScreen = true;
			}
			changeScreenButton();
		}
	};

	/**
	 * 进度条状态改变事件
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target time in milliseconds derived from the bar position, applied only when the touch
		 * ends.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Converts bar position to milliseconds: position 50 of max 100 with duration
				// 200000 gives 100000. This also runs when updatesb moves the bar, so the value
				// follows playback. An exception finishes the activity.
				this.progress = (int) ((long) progress * mPlayer.getDuration()
						/ seekBar.getMax());
			} catch (Exception e) {
				e.printStackTrace();
				DbPlayerActivity.this.finish();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens once, on release of the thumb, not on every drag step.
			mPlayer.seekTo(progress);
		}

	}
}
