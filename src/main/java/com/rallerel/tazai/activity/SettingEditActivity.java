/*
 * The delivery-details form is prefilled from the stored user and saved with a GET to the profile
 * edit endpoint. On err_code 0 the user returned by the server replaces the stored one, RESULT_OK
 * is set and the screen closes. Other codes go to BaseActivity.showCommError with the code and
 * message. No field is checked before sending, so an empty field goes as an empty value such as
 * "name=".
 */
package com.rallerel.tazai.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.RUser;
import com.rallerel.tazai.vo.User;

public class SettingEditActivity extends BaseActivity {
	private EditText etName;
	private EditText etPhone;
	private EditText etAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_edit);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("填写收货信息");
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.INVISIBLE);

		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAddress = (EditText) findViewById(R.id.et_address);
		User user = UserUtil.getUser(this);
		if (user != null) {
			etName.setText(user.getName());
			etPhone.setText(user.getPhone());
			etAddress.setText(user.getAddress());
		}
		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	public void save() {
		// Uri.encode percent-encodes spaces and non-ASCII text as UTF-8, so an address containing
		// Chinese characters or a space travels as a single value.
		String url = "http://api.service.example/v2_profile/edit"
				+ "?name=" + Uri.encode(etName.getText().toString())
				+ "&phone=" + Uri.encode(etPhone.getText().toString())
				+ "&address=" + Uri.encode(etAddress.getText().toString())
				+ UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				RUser ruser = JSON.parseObject(response, RUser.class);
				if (ruser.getErr_code() == 0) {
					// The stored copy is taken from the reply, not from the form, so
					// SettingActivity shows the server's values when it resumes.
					UserUtil.saveMyUser(SettingEditActivity.this, ruser.getData());
					// The result matters only to a caller using startActivityForResult.
					// SettingActivity uses startActivity and rereads the user in onResume instead.
					setResult(RESULT_OK);
					finish();
				} else {
					showCommError(ruser.getErr_code(), ruser.getErr_msg());
				}
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}
}
