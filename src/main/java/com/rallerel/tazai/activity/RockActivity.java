/*
 * The shake screen belongs to one event, taken from the obj_id extra (0 when absent). On creation
 * it loads the event's title, description and join count. Between onResume and onPause it listens
 * to the accelerometer, and a reading whose magnitude passes the threshold sends a join request.
 * The sensor callbacks and the handler callbacks all run on the main thread, so isJoining needs no
 * locking. The join result branches on err_code: 0 updates the stored user's points, 110 opens the
 * login screen, 111 shows the pay popup, and any other code shows a toast.
 */
package com.rallerel.tazai.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Rresult;
import com.rallerel.tazai.vo.User;

/**
 * 摇一摇: a shake of the phone joins the event.
 */
public class RockActivity extends BaseActivity implements SensorEventListener {
	// 摇动阈值 (m/s^2), about twice gravity
	private static final float SHAKE_THRESHOLD = 19f;
	private int objId;
	private boolean isJoining = false;
	private SensorManager sensorManager;
	private TextView tvRockTitle;
	private TextView tvRockDesc;
	private TextView tvJoinNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rock);
		objId = getIntent().getIntExtra("obj_id", 0);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("摇一摇");
		Button titleLeft = (Button) findViewById(R.id.titleLeft);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button contentButton = (Button) findViewById(R.id.content_button);
		contentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RockActivity.this, LuckyRockResultActivity.class);
				intent.putExtra("obj_id", objId);
				startActivity(intent);
			}
		});
		tvRockTitle = (TextView) findViewById(R.id.tv_rock_title);
		tvRockDesc = (TextView) findViewById(R.id.tv_rock_desc);
		tvJoinNumber = (TextView) findViewById(R.id.tv_join_number);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause means no readings, and so no joins,
		// arrive while the screen is not in front.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Squared magnitudes are compared to avoid a square root: 19 squared is 361. At rest,
		// gravity gives about 9.8 squared, or 96, which stays below. A shake reading of 12, 12, 10
		// gives 144 + 144 + 100 = 388, which is over 361 and joins.
		if (!isJoining && x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD) {
			join();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void getData() {
		String url = "http://api.mediaservice.example/v2_rock/index?obj_id=" + objId + UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RockIndex r = JSON.parseObject(response, RockIndex.class);
				// Without a data object, the three labels keep their layout text.
				if (r.getData() != null) {
					tvRockTitle.setText(r.getData().getTitle());
					tvRockDesc.setText(r.getData().getDesc());
					// A join_number of 25 shows as "25人参与".
					tvJoinNumber.setText(r.getData().getJoin_number() + "人参与");
				}
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	private void join() {
		// The flag is set before the request, so the readings that keep arriving many times a
		// second do not start a second join.
		isJoining = true;
		String url = "http://api.mediaservice.example/v2_rock/join?obj_id=" + objId + UserUtil.getComParm(this);
		// No progress dialog and not cancelable. A failure still shows a toast, because showError
		// defaults to true.
		MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The flag is cleared before the branches, so every outcome below allows another
				// shake.
				isJoining = false;
				RockJoin r = JSON.parseObject(response, RockJoin.class);
				if (r.getErr_code() == 0) {
					User user = UserUtil.getUser(RockActivity.this);
					// The point total from the server replaces the integral in the stored user,
					// which is then saved back.
					user.setIntegral(r.getData().getUser_integral());
					UserUtil.saveMyUser(RockActivity.this, user);
					myToast(RockActivity.this, r.getData().getMsg(), TIP_TYPE_SMILE);
				} else if (r.getErr_code() == 110) {
					Intent intent = new Intent(RockActivity.this, LoginActivity.class);
					// The extra makes LoginActivity finish after a successful login without
					// opening MainActivity, so control comes back here.
					intent.putExtra(Constants.EXTRA_FINISH_SELF, true);
					startActivity(intent);
				} else if (r.getErr_code() == 111) {
					// The server's message and tvRockDesc are passed to BaseActivity's pay popup.
					payPopupWindow(tvRockDesc, r.getErr_msg());
				} else {
					myToast(RockActivity.this, r.getErr_msg(), TIP_TYPE_CRY);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// Without this reset, a failed request would leave isJoining true and block every
				// later shake.
				isJoining = false;
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	/**
	 * Rresult supplies err_code and err_msg. RockJoin calls getErr_code and getErr_msg without
	 * declaring them, so they come from that base class.
	 */
	public static class RockIndex extends Rresult {
		private Rock data;

		public Rock getData() {
			return data;
		}

		public void setData(Rock data) {
			this.data = data;
		}
	}

	public static class Rock {
		private String title;
		private String desc;
		private int join_number;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public int getJoin_number() {
			return join_number;
		}

		public void setJoin_number(int join_number) {
			this.join_number = join_number;
		}
	}

	public static class RockJoin extends Rresult {
		private Join data;

		public Join getData() {
			return data;
		}

		public void setData(Join data) {
			this.data = data;
		}
	}

	public static class Join {
		private String msg;
		/**
		 * The value is a long and goes straight into User.setIntegral on a successful join.
		 */
		private long user_integral;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public long getUser_integral() {
			return user_integral;
		}

		public void setUser_integral(long user_integral) {
			this.user_integral = user_integral;
		}
	}
}
