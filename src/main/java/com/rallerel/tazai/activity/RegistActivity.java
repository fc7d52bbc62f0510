/*
 * Handles the first registration step: collecting a phone number. On creation it asks the server
 * whether verification is on and chooses the send button's click behaviour from the reply. If data
 * is present and verifing is false, the button reads "下一步" and goes straight to RegistNextActivity
 * once the phone is 11 characters long. Otherwise a tap first calls the check endpoint, and the
 * flow continues only on err_code 0. Either path ends in toRegister, which hands the phone number
 * over as the "rPhone" extra.
 */
package com.rallerel.tazai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.Rresult;

public class RegistActivity extends BaseActivity {
	private static final String TAG = "SendKeyActivity";
	private EditText etPhone;
	private Button btnSendKey;
	private TextView tvTip;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.regist));
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnRight = (Button) findViewById(R.id.btn_action);
		btnRight.setVisibility(View.INVISIBLE);

		init();

	}

	private void init() {
		btnSendKey = (Button) findViewById(R.id.btn_send_key);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		etPhone = (EditText) findViewById(R.id.et_phone);

		// This class sets no click listener on btnSendKey before this reply arrives.
		String url = "http://api.service.example/v2_invite/verifing";

		MgqDataHandler ahrHandler = new MgqDataHandler(RegistActivity.this, true, false) {


			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				VerifyData r = JSON.parseObject(response, VerifyData.class);
				// The direct path needs both a data object and verifing equal to false. A missing
				// data object falls through to the checking path.
				if (r.getData() != null && !r.getData().isVerifing()) {
					// 不需要验证时隐藏提示信息，直接显示下一步
					tvTip.setVisibility(View.GONE);
					btnSendKey.setText("下一步");
					btnSendKey.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the length is checked: any 11 characters pass, digits or not,
							// and the text is not trimmed.
							if (etPhone.getText().toString().length() == 11) {
								toRegister();
							} else {
								myToast(RegistActivity.this, "请输入正确的手机号", TIP_TYPE_CRY);
							}
						}
					});
				} else {
					btnSendKey.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (etPhone.getText().toString().length() == 11) {
								sendKey();

							} else {
								myToast(RegistActivity.this, "请输入正确的手机号", TIP_TYPE_CRY);
							}
						}
					});

				}
			}

		};
		MgqRestClient.get(url, null, ahrHandler);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Asks the server to check the entered phone. toRegister follows only on err_code 0, otherwise
	 * the server message is shown.
	 */
	public void sendKey() {
		String url = "http://api.service.example/v2_user/check?phone=" + etPhone.getText().toString()
				+ UserUtil.getComParm(this);

		MgqDataHandler ahrHandler = new MgqDataHandler(RegistActivity.this, true, false) {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Rresult rresult = JSON.parseObject(response, Rresult.class);
				if (rresult.getErr_code() == 0) {
					// 校验通过，进入下一个页面
					toRegister();
				} else {
					myToast(RegistActivity.this, rresult.getErr_msg(), TIP_TYPE_CRY);
				}
			}

		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	public void toRegister() {
		Intent i = new Intent(RegistActivity.this, RegistNextActivity.class);
		i.putExtra("rPhone", etPhone.getText().toString());
		TLog.i(TAG, "========rphone:" + etPhone.getText().toString());
		startActivity(i);
	}

	/**
	 * Keeps the VerifyData parsed by the last execute call. getVerifyData returns null until
	 * execute has run.
	 */
	class GetVerifyCall implements HttpConnectionCallback {
		private VerifyData data = null;

		@Override
		public void execute(String response) {
			TLog.d("jdoe", "json:" + response);

			data = JSON.parseObject(response, VerifyData.class);
		}

		public VerifyData getVerifyData() {
			return data;
		}
	}

	/**
	 * fastjson target for the verification reply: err_code plus a data object holding verifing,
	 * inviting and reg_desc.
	 */
	private static class VerifyData {
		private int err_code;
		private VerifyChildData data;

		private int getErr_code() {
			return err_code;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public VerifyChildData getData() {
			return data;
		}

		public void setData(VerifyChildData data) {
			this.data = data;
		}
	}

	private static class VerifyChildData {
		private boolean verifing;
		private boolean inviting;
		private String reg_desc;

		public boolean isInviting() {
			return inviting;
		}

		public void setInviting(boolean inviting) {
			this.inviting = inviting;
		}

		public String getReg_desc() {
			return reg_desc;
		}

		public void setReg_desc(String reg_desc) {
			this.reg_desc = reg_desc;
		}

		public boolean isVerifing() {
			return verifing;
		}

		public void setVerifing(boolean verifing) {
			this.verifing = verifing;
		}
	}
}
