/*
 * The profile screen shows the stored user's name, phone and address, and its edit button opens
 * SettingEditActivity. The fields are filled in onResume rather than onCreate. Coming back from
 * the edit screen, which saves the user on success, therefore shows the new values without another
 * request.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.User;

public class SettingActivity extends BaseActivity {
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("个人资料");
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnAction = (Button) findViewById(R.id.btn_action);
		btnAction.setVisibility(View.INVISIBLE);

		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		Button btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SettingEditActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = UserUtil.getUser(this);
		// Without a stored user, the three views keep their layout text.
		if (user != null) {
			tvName.setText(user.getName());
			tvPhone.setText(user.getPhone());
			tvAddress.setText(user.getAddress());
		}
	}
}
