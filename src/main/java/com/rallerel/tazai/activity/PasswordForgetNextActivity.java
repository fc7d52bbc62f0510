/*
 * Lets the user finish a password reset by entering the verification code and a new password; the
 * phone number is prefilled from the "rPhone" intent extra. The finish button builds a GET query
 * with the URI-encoded phone, code and password, followed by UserUtil's common parameters, and
 * sends it through MgqRestClient. A response with err_code 0 saves the returned user and opens
 * MainActivity.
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
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.RUser;

/**
 * forget pwd: enter the verification code and the new password
 *
 */
public class PasswordForgetNextActivity extends BaseActivity {
	private static final String TAG = "PasswordForgetNextActivity";
	
	private String rPhone;
	private EditText etPhone ;
	private EditText etKey;
	private EditText etPasswd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_forget_next);
		init();
	}
	private void init(){
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.forget_password));
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnOK = (Button)findViewById(R.id.btn_action);
		// The shared title bar's action button is hidden because this screen submits through
		// btn_finish instead.
		btnOK.setVisibility(View.INVISIBLE);
		
		etPhone = (EditText)findViewById(R.id.et_phone);
		etKey = (EditText)findViewById(R.id.et_key);
		etPasswd = (EditText)findViewById(R.id.et_password);
		
		rPhone = getIntent().getStringExtra("rPhone");
		etPhone.setText(""+rPhone);
		//finish
		Button btnFinish = (Button)findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	public void changePassword() {
		// Each input is URI-encoded so that characters such as & or = typed by the user stay
		// inside their own parameter value; the phone part carries the leading ? and so must come
		// first in the URL.
		String phone = "?phone=" + Uri.encode(etPhone.getText().toString());
		String code = "&code=" + Uri.encode(etKey.getText().toString());
		String password = "&password=" + Uri.encode(etPasswd.getText().toString());

		String url = "http://api.quizapp.example/v2_user/getPwd" + phone + code + password + UserUtil.getComParm(this);
		
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RUser ruser = JSON.parseObject(response, RUser.class);
				// Only err_code 0 stores the user and leaves the screen; any other code leaves the
				// form open, with nothing more done here than the base handler's onSuccess.
				if (ruser.getErr_code() == 0) {
					UserUtil.saveMyUser(PasswordForgetNextActivity.this, ruser.getData());
					Intent intent = new Intent(PasswordForgetNextActivity.this, MainActivity.class);
					startActivity(intent);
	                // Finishing removes this screen, so pressing back from MainActivity does not
	                // return to the reset form.
	                finish();
				}
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
	
}
