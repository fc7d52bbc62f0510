/*
 * Runs the launch screen: each time it starts, it checks connectivity, asks the server whether the
 * app is busy and whether a splash advert should be shown, then opens MainActivity and finishes
 * itself. Without a network, a dialog offers only quitting. A busy reply ends in an exit dialog.
 * An advert reply swaps the background image and hands the move to MainActivity to a two-second
 * MyCount timer held in mc. Any other reply, or a failed request, posts a short delayed jump
 * instead, and onStop cancels mc so a stopped screen's timer does not fire.
 */
package com.rallerel.tazai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.activity.BaseActivity;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.AppUpdate;
import com.rallerel.tazai.util.DisplayHelper;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.AppVersion;
import com.rallerel.tazai.vo.AppVersionInfo;
import com.rallerel.tazai.vo.RAdvertisement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {
	private static final String TAG = "WelcomeActivity";

	private ImageView ivLoadbg;

	private FrameLayout mlayout;
	private ProgressBar pbWelcome;
	private ImageView ivAd;
	private int width;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every fallback image is the welcome background, so a missing URL, a load in progress or a
	 * failed download all leave the default splash on screen; loaded adverts are cached in memory
	 * and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.welcome_bg)
			.showImageForEmptyUri(R.drawable.welcome_bg)
			.showImageOnFail(R.drawable.welcome_bg).cacheInMemory()
			.cacheOnDisc().build();
	/**
	 * Set only when an advert is shown and cleared in onStop; toAd's success handler checks it to
	 * decide whether it must schedule the home page itself.
	 */
	private MyCount mc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(BuildConfig.DEBUG);

		DisplayHelper.initMetrics(this);

		setContentView(R.layout.welcome);
		mlayout = (FrameLayout) findViewById(R.id.welcom_maincontainer);
		ivLoadbg = (ImageView) findViewById(R.id.ivLoadbg);
		pbWelcome = (ProgressBar) findViewById(R.id.pbWelcome);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running the check from onStart rather than onCreate repeats it whenever the screen comes
		// back to the foreground.
		startDownloadThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart asks again, and a new reply starts a new timer.
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
	}

	private void startMainPage() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so backing out of MainActivity does not
		// return here.
		finish();

	}

	private void startDownloadThread() {
		TLog.d(TAG, "into startDownloadThread()");

		// With no connection no request is made at all, and the dialog's only button closes the
		// activity.
		if (!checkNetwork()) {
			TLog.d(TAG, "into checkNetwork()");
			showFailedDialog(getString(R.string.dialog_net_connect),
					getString(R.string.error_net_broken));
		} else {
			toAd();
		}
	}

	private boolean checkNetwork() // 检查网络
	{
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		if (info == null)
			return false;
		return info.isConnected();
	}

	public void showFailedDialog(String title, String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage(text);
		dialog.setPositiveButton(getString(R.string.common_quit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		dialog.show();
	}

	public void quit() {

		finish();

	}

	public void versionCheck(AppVersion version) {
		// The fallback of 1 is kept if the package lookup throws, so any server version code above
		// 1 then counts as newer.
		int cVersion = 1;
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					Constants.PACKAGE_NAME, PackageManager.GET_CONFIGURATIONS);

			cVersion = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Example: a server vercode of 5 against an installed 3 shows the optional dialog for
		// level "0" and the forced one for "1"; a newer version with any other level shows neither
		// and does not call toAd, while a null or not-newer version goes straight to toAd.
		if (version != null && version.getVercode() > cVersion) {
			if (version.getLevel().equalsIgnoreCase("0")) {
				TLog.d("WelcomeActivity", "into optional update");
				AppUpdate.showUpdateDialog(this, this, version);
			} else if (version.getLevel().equalsIgnoreCase("1")) {
				TLog.d("WelcomeActivity", "into force update");
				AppUpdate.showForceUpdateDialog(this, this, version);
			}
		} else {
			TLog.d("WelcomeActivity", "no update");
			toAd();
		}

	}

	public void toAd() {
		MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				boolean busy = false;
				try {
					RAdvertisement ad = JSON.parseObject(response,
							RAdvertisement.class);
					// Checked before the advert flag, so a busy reply that also carries an advert
					// shows only the exit dialog.
					if (ad.getData().getSystembusy() == 1) {
						busy = true;
						showExitDialog();
					} else if (ad.getData().getHas_advertise() == 1) {

						String adUrl = ad.getData().getPics().getAndroidurl();
						// The image loads asynchronously into the splash background; until it
						// arrives, the stub image from options stays visible.
						imageLoader.displayImage(adUrl, ivLoadbg, options);
						pbWelcome.setVisibility(View.INVISIBLE);
						// The interval equals the total, so onTick has nothing to do and onFinish
						// opens the home page after about two seconds.
						mc = new MyCount(2 * 1000, 2 * 1000);
						mc.start();
					}

				} catch (Exception e) {
					// a broken ad response still leads to the home page below
				}finally{
					// This is scheduled on every response outcome but the busy one, whose dialog
					// ends the app, and the ad, whose timer opens the home page after it.
					// MainActivity starts about 200 ms after such a reply.
					if (mc == null && !busy) new Handler().postDelayed(new Runnable(){   
					public void run() {   
						toHomePage();
					 }    
					}, 200);
				}

			}

			@Override
			public void onFailure(Throwable error) {

				super.onFailure(error);
				// A failed request skips the advert and opens the home page after 10 ms.
				new Handler().postDelayed(new Runnable(){   
					public void run() {   
						toHomePage();
					 }    
					}, 10);
			}
		};

		String url = "http://qapi.interaction.example/v2_interaction/enter";
		MgqRestClient.get(url, null, ahrHandler);
	}

	public void toHomePage() {
		
		startMainPage();
	}

	public void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage(getString(R.string.error_neterror_quit_retry));
		dialog.setPositiveButton(getString(R.string.common_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		dialog.show();
	}

	protected void showDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.common_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		dialog.show();
	}

	/**
	 * 返回键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole process with System.exit(0) rather than finishing only this
			// activity, so a running advert timer or a delayed post cannot later open
			// MainActivity.
			System.exit(0);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Callback that parses the raw response into AppVersionInfo; getVersion returns null until
	 * execute has run.
	 */
	class VersionCall implements HttpConnectionCallback {

		AppVersionInfo version = null;

		@Override
		public void execute(String response) {
			TLog.d("WelcomeActivity", "response =" + response);

			version = JSON.parseObject(response, AppVersionInfo.class);

		}

		public AppVersionInfo getVersion() {
			return version;
		}

		public void setVersion(AppVersionInfo version) {
			this.version = version;
		}

	}

	/**
	 * Callback that keeps the raw response text unparsed for getScore.
	 */
	class ScoreCall implements HttpConnectionCallback {
		String score;

		@Override
		public void execute(String response) {
			score = response;

		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

	}
	/**
	 * Single-shot timer: only onFinish does any work, opening the home page once the countdown
	 * ends.
	 */
	class MyCount extends CountDownTimer{  
        public MyCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
        @Override  
        public void onFinish() {  
        	toHomePage();
        }  
        @Override  
        public void onTick(long millisUntilFinished) {  
        } 
    }
}
