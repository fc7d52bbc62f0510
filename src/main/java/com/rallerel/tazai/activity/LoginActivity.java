/*
 * The login screen sends the phone and password as query parameters of a GET through
 * MgqRestClient. On err_code 0 it saves the returned user via UserUtil and closes; any other code
 * shows the server's message as a toast. A caller that passes EXTRA_FINISH_SELF as true, as
 * RockActivity does on err_code 110, gets control back instead of MainActivity.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.RUser;

public class LoginActivity extends BaseActivity {
	private EditText etPhone;
	private EditText etPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("登录");
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.INVISIBLE);

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, counted in characters: a 10-character entry is
				// refused with a toast, and any 11 characters pass, digits or not.
				if (etPhone.getText().toString().length() == 11) {
					login();
				} else {
					myToast(LoginActivity.this, "请输入正确的手机号", TIP_TYPE_CRY);
				}
			}
		});
		Button btnRegist = (Button) findViewById(R.id.btn_regist);
		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			}
		});
		TextView tvForget = (TextView) findViewById(R.id.tv_forget);
		tvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, PasswordForgetActivity.class));
			}
		});
	}

	public void login() {
		// Uri.encode escapes reserved characters, so a password such as "a&b" reaches the server
		// as one value instead of starting a second parameter.
		String url = "http://api.service.example/v2_user/login"
				+ "?phone=" + Uri.encode(etPhone.getText().toString())
				+ "&password=" + Uri.encode(etPassword.getText().toString())
				+ UserUtil.getComParm(this);
		// true shows a progress dialog for the whole request and false makes it non-cancelable;
		// onFinish dismisses it before onSuccess runs.
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RUser ruser = JSON.parseObject(response, RUser.class);
				if (ruser.getErr_code() == 0) {
					UserUtil.saveMyUser(LoginActivity.this, ruser.getData());
					// With the extra set, finish() alone returns to the screen that asked for the
					// login; otherwise MainActivity is opened first.
					if (!getIntent().getBooleanExtra(Constants.EXTRA_FINISH_SELF, false)) {
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
					}
					finish();
				} else {
					myToast(LoginActivity.this, ruser.getErr_msg(), TIP_TYPE_CRY);
				}
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
}
