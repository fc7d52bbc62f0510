/*
 * Shows a check-in list fetched from the server and opens a detail screen for a tapped entry.
 * onCreate binds the views in init, then getData sends the request; the success handler parses the
 * reply into RCheckin and passes it to updateUI, which installs a new CheckinAdapter and click
 * handler. A tap starts ProgramDiscussDetailActivity for a result, and a result code of 101 makes
 * the screen fetch the list again.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.adapter.CheckinAdapter;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Checkin;
import com.rallerel.tazai.vo.RCheckin;

import java.util.List;

public class CheckinActivity extends BaseActivity implements View.OnClickListener {
	private static final int RESULT = 100;
	private static final int RESULT_BACK_CHECKINACTIVITY = 101;
	private static final String TAG = "CheckinActivity";
	/**
	 * Both extra keys end with a space, so the receiving screen has to read the extras with these
	 * exact constants.
	 */
	public static final String INTEGRAL = "integral ";
	public static final String PRO_ID = "pro_id ";

	private Button btnBack, btnAll;
	private TextView tvTitle;

	private ListView lvCheckin;

	private CheckinAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkin);
		init();
		getData();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAll = (Button) findViewById(R.id.btnAll);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnBack.setOnClickListener(this);

		btnAll.setVisibility(View.INVISIBLE);
		tvTitle.setText(R.string.column_checkin);

		lvCheckin = (ListView) findViewById(R.id.lvCheckin);

	}

	/**
	 * Each call builds the URL afresh, with the common parameters appended straight after the
	 * path, and its response replaces the whole list, so a refetch after returning from the detail
	 * screen discards the old adapter.
	 */
	private void getData() {
		String url = "http://api.service.example/v2_ckn/index"
				+ UserUtil.getWHComParm(CheckinActivity.this);
		TLog.d(TAG, "栏目签到url地址:" + url);

		MgqDataHandler ahrHandler = new MgqDataHandler(CheckinActivity.this,
				true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RCheckin rCheckin = JSON.parseObject(response.toString(),
						RCheckin.class);
				updateUI(rCheckin);
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	private void updateUI(RCheckin rCheckin) {
		final List<Checkin> lists = rCheckin.getData();
		adapter = new CheckinAdapter(CheckinActivity.this, lists);
		lvCheckin.setAdapter(adapter);

		// The listener reads from the list captured for this response, so a position maps into the
		// same data the adapter shows.
		lvCheckin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CheckinActivity.this,
						ProgramDiscussDetailActivity.class);
				int prog_id = lists.get(position).getProg_id();
				int integral = lists.get(position).getIntegral();
				intent.putExtra(PRO_ID, prog_id);
				intent.putExtra(INTEGRAL, integral);
				startActivityForResult(intent, RESULT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, so 101 triggers a reload whatever
		// request it answers.
		switch (resultCode) {
		case RESULT_BACK_CHECKINACTIVITY:
			getData();
			break;

		default:
			break;
		}
	}
}
