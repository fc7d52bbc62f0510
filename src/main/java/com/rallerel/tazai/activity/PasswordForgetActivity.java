/*
 * Starts password recovery: the user enters a phone number, the server is asked to check it, and
 * on a successful reply the next recovery step opens with the number passed as rPhone. It reuses
 * the registration layout, retitled and with its action button hidden.
 */
package com.rallerel.tazai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.util.MgqDataHandler;
import com.rallerel.tazai.util.MgqRestClient;
import com.rallerel.tazai.util.UserUtil;

public class PasswordForgetActivity extends BaseActivity {
	private static final String TAG = "ForgetActivity";
    private Button titleLeft;
    private Button btnSendKey;
    private TextView tvTitle;
    private EditText etPhone;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist);
        init();
	}
	
    private void init(){
    	TextView tvTitle = (TextView)findViewById(R.id.tv_title);
    	tvTitle.setText(getResources().getString(R.string.forget_password));
    	
    	Button btnBack = (Button)findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	
    	Button btn_action = (Button)findViewById(R.id.btn_action);
    	btn_action.setVisibility(View.INVISIBLE);

        btnSendKey = (Button) findViewById(R.id.btn_send_key);
        btnSendKey.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the length is checked, so any 11-character input is sent; anything else
				// shows a toast instead.
				if(etPhone.getText().toString().length() == 11) {
					sendKey();
				} else {
					myToast(PasswordForgetActivity.this,"请输入正确的手机号",TIP_TYPE_CRY);
				}
			}
        });
        // etPhone is assigned after the listener is set, which works because the listener reads it
        // only on click.
        etPhone = (EditText) findViewById(R.id.et_phone);
    }

	public void sendKey() {
		String url = "http://api.service.example/v2_user/pwdcheck"
				+ "?phone=" + etPhone.getText().toString()
				+ UserUtil.getComParm(this);
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			public void onSuccess(String response) {
				super.onSuccess(response);
				// Runs only on a successful reply; the phone text is read again when the intent is
				// built, so any edits made while the request was running are what get passed on.
				toForgetPw();
			}
		};
		MgqRestClient.get(url, null, ahrHandler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void toForgetPw() {
		Intent intent = new Intent(this, PasswordForgetNextActivity.class);
		intent.putExtra("rPhone", etPhone.getText().toString());
		startActivity(intent);
	}
}
