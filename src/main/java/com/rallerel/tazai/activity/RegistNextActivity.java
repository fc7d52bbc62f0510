/*
 * Second registration step. It takes the phone number passed in the intent, starts a resend
 * cooldown, and fetches server flags that decide whether the verification-code and invite-code
 * inputs are shown. The register button gets its click listener only after that fetch returns
 * data; the listener builds a GET URL from the form and the flags and runs RegisterTask, which
 * saves the user and opens the main page when err_code is 0. The resend button runs SendKeyTask,
 * which restarts the cooldown on success. Each task calls HttpConnectionUtil.syncConnect on a
 * background thread with a callback that parses JSON through fastjson, then reads the parsed value
 * after the call returns.
 */
package com.rallerel.tazai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.MainActivity;
import com.rallerel.tazai.R;
import com.rallerel.tazai.util.DataCall;
import com.rallerel.tazai.util.HttpConnectionCallback;
import com.rallerel.tazai.util.HttpConnectionUtil;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.util.UserUtil;
import com.rallerel.tazai.vo.RUser;
import com.rallerel.tazai.vo.Rresult;

public class RegistNextActivity extends BaseActivity {
    Button btnRegister;
    EditText etPhone, etKey, etNick, etPasswd;
    /**
     * Shared by the initial flag fetch and SendKeyTask: init and SendKeyTask.onPreExecute each
     * assign a new dialog here, and whichever task finishes dismisses the current one after a null
     * check.
     */
    private ProgressDialog progressDialog;
    Button btnRsendkey;
    /**
     * Read from the "rPhone" intent extra; if the extra is absent, the concatenation on the phone
     * field shows the text "null".
     */
    String rPhone;
    Button test;
    private MyCount mc; // 倒计时

    private static final String TAG = "RegistActivity";
    EditText etInvite;
    private TextView tvTip;

    private RelativeLayout rlVerify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_next);
        init();

    }

    Button titleLeft;

    /**
     * Order matters here: btnRsendkey must be looked up before startCountdown runs, because
     * startCountdown and the timer callbacks use it directly.
     */
    private void init() {

        // Shown before the flag fetch starts and dismissed in GetVerifyDataTask.onPostExecute, on
        // success or failure.
        progressDialog = ProgressDialog.show(RegistNextActivity.this,
                getString(R.string.common_remind),
                getString(R.string.common_loading_wait), true, false);
        progressDialog.setCancelable(true);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.regist));

        Button back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button titleAction = (Button) findViewById(R.id.btn_action);
        titleAction.setVisibility(View.INVISIBLE);
        btnRsendkey = (Button) findViewById(R.id.btn_rsend_key);
        btnRsendkey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey();

            }
        });
        btnRegister = (Button) findViewById(R.id.btn_regist);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etKey = (EditText) findViewById(R.id.et_key);
        etNick = (EditText) findViewById(R.id.et_nickname);
        etPasswd = (EditText) findViewById(R.id.et_password);
        rPhone = this.getIntent().getStringExtra("rPhone");
        TLog.i(TAG, "========rphone:" + rPhone);
        etPhone.setText("" + rPhone);

        rlVerify = (RelativeLayout) findViewById(R.id.rl_verify);
        etInvite = (EditText) findViewById(R.id.et_invit_code);
        tvTip = (TextView) findViewById(R.id.tv_tip);

        // Resend stays unclickable for the cooldown from the moment the screen opens, not only
        // after a manual resend.
        startCountdown();
        String url = "http://api.registry.example/v2_invite/inviting";
        GetVerifyDataTask task = new GetVerifyDataTask();
        // Until this task delivers non-null data, the register button has no click listener and
        // tapping it does nothing.
        task.execute(url);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 发送验证码倒计时
    public void startCountdown() {
        // 50000 ms total with a tick every 1000 ms; onTick divides with integer division, so 49800
        // ms remaining shows as 49.
        mc = new MyCount(50000, 1000);
        mc.start();// 开始计时
        // setClickable(false) is undone only by MyCount.onFinish.
        btnRsendkey.setClickable(false);
    }

    /**
     * Sends whatever is currently in the phone field, URI-encoded, followed by the common
     * parameters from UserUtil.
     */
    public void sendKey() {
        SendKeyTask task = new SendKeyTask();
        String url = "http://api.registry.example/v2_user/check?phone="
                + Uri.encode(etPhone.getText().toString()) + UserUtil.getComParm(this);
        task.execute(url);
    }

    public void toMainPage() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

    }

    class GetVerifyDataTask extends
            AsyncTask<Object, Integer, VerifyData> {
        @Override
        protected VerifyData doInBackground(Object... params) {
            // Created outside the try so that a thrown request still returns the callback's value,
            // which stays null and leads to the network-error toast.
            GetVerifyCall call = new GetVerifyCall();
            try {
                String url = (String) params[0];
                HttpConnectionUtil httpUtil = new HttpConnectionUtil();
                TLog.d("dbg", "url:" + url);
                httpUtil.syncConnect(url, HttpConnectionUtil.HttpMethod.GET, call);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return call.getVerifyData();
        }

        @Override
        protected void onPostExecute(final VerifyData r) {

            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            // r is null when the request failed or the JSON did not parse; getData is null when
            // the response had no data object. Both cases show the same toast.
            if (r == null || r.getData() == null) {
                myToast(RegistNextActivity.this,
                        getString(R.string.error_neterror_checknet),
                        TIP_TYPE_CRY);
            } else {
                // The code section is hidden only when verifing is false; a true value leaves the
                // layout as inflated.
                if (!r.getData().isVerifing()) {
                    rlVerify.setVisibility(View.GONE);
                }
                if (!r.getData().isInviting()) {
                    tvTip.setVisibility(View.GONE);
                    etInvite.setVisibility(View.GONE);
                } else {
                    tvTip.setText(r.getData().getReg_desc());
                }

                // The listener captures r, so the flags fixed at fetch time decide which
                // parameters every later tap sends.
                btnRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("http://api.registry.example/v2_user/register");
                        sb.append("?phone=");
                        sb.append(Uri.encode(etPhone.getText().toString()));
                        sb.append("&nickname=");
                        sb.append(Uri.encode(etNick.getText().toString()));
                        sb.append("&password=");
                        sb.append(Uri.encode(etPasswd.getText().toString()));
                        // The code field is read only when verification is on, so a hidden field's
                        // stale text is never sent.
                        if (r.getData().isVerifing()) {
                            sb.append("&code=");
                            sb.append(Uri.encode(etKey.getText().toString()));
                        }
                        if (r.getData().isInviting()) {
                            // An empty invite code is left out entirely rather than sent as an
                            // empty parameter.
                            if(!etInvite.getText().toString().equals("")) {
                                sb.append("&invite_code=");
                                sb.append(Uri.encode(etInvite.getText().toString()));
                            }
                        }
                        // Common parameters from UserUtil come last, after all form fields.
                        sb.append(UserUtil.getComParm(RegistNextActivity.this));
                        RegisterTask task = new RegisterTask();
                        task.execute(sb.toString());
                    }
                });
            }
        }
    }

    class GetVerifyCall implements HttpConnectionCallback {
        private VerifyData data = null;

        @Override
        public void execute(String json) {
            TLog.d("dbg", "json:" + json);
            // fastjson fills the object through its public setters, matching JSON keys such as
            // err_code and data by name.
            data = JSON.parseObject(json, VerifyData.class);
        }

        public VerifyData getVerifyData() {
            return data;
        }
    }

    /**
     * Response shape for the flag fetch: err_code plus a nested data object. onPostExecute checks
     * only whether data is present.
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

    /**
     * Field names match the JSON keys inviting, reg_desc and verifing; verifing toggles the code
     * section, inviting toggles the invite field and tip, and reg_desc becomes the tip text.
     */
    private static class VerifyChildData {

        private boolean inviting;
        private String reg_desc;
        private boolean verifing;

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

    /**
     * Cooldown for the resend button: each tick shows the whole seconds left after the label, and
     * finishing restores the plain label and clickability.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnRsendkey.setText("重发验证码");
            btnRsendkey.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnRsendkey.setText("重发验证码 " + millisUntilFinished / 1000);
        }
    }

    /**
     * Sends the registration URL built by the register button's listener and turns the parsed
     * RUser into navigation or an error toast.
     */
    class RegisterTask extends AsyncTask<Object, Integer, RUser> {

        @Override
        protected RUser doInBackground(Object... params) {

            RUser ruser = null;
            try {
                String url = (String) params[0];

                // keep the password out of the log
                TLog.i(TAG, "=url:" + url.replaceAll("password=[^&]*", "password=***"));
                HttpConnectionUtil httpUtil = new HttpConnectionUtil();
                RegisterCall call = new RegisterCall();
                httpUtil.syncConnect(url, HttpConnectionUtil.HttpMethod.GET, call);

                // syncConnect is synchronous, so the callback has already run here; if it was
                // never invoked, ruser stays null.
                ruser = call.ruser;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ruser;
        }

        @Override
        protected void onPostExecute(final RUser ruser) {
            // Null means a failed request or unparseable JSON; a non-zero err_code means the
            // server refused and supplied its own message.
            if (ruser == null) {
                myToast(RegistNextActivity.this,
                        getString(R.string.error_neterror_checknet),
                        TIP_TYPE_CRY);
            } else {
                if (0 == ruser.getErr_code()) {

                    // The returned user data is saved before the main page is started.
                    UserUtil.saveMyUser(RegistNextActivity.this,
                            ruser.getData());
                    toMainPage();
                    super.onPostExecute(ruser);
                } else {
                    myToast(RegistNextActivity.this, ruser.getErr_msg(),
                            TIP_TYPE_CRY);
                }
            }

        }
    }

    /**
     * Holds the parsed RUser in a public field that RegisterTask reads directly after the request.
     */
    class RegisterCall implements HttpConnectionCallback {
        public RUser ruser;

        @Override
        public void execute(String json) {
            TLog.i("DataCall", "json:" + json);
            ruser = JSON.parseObject(json, RUser.class);

        }
    }

    /**
     * Asks the server to send a new code, showing a fresh progress dialog for the duration of the
     * request.
     */
    class SendKeyTask extends AsyncTask<Object, Integer, Rresult> {

        @Override
        protected void onPreExecute() {
            // dialogs must be created on the UI thread
            progressDialog = ProgressDialog.show(
                    RegistNextActivity.this,
                    "",
                    getString(R.string.common_loading_wait),
                    true, false);
            progressDialog.setCancelable(true);
        }

        @Override
        protected Rresult doInBackground(Object... params) {

            // Stays null if the request throws; DataCall exposes its parsed Rresult through the
            // rresult field.
            Rresult rresult = null;
            try {
                String url = (String) params[0];

                TLog.i(TAG, "=url:" + url);
                HttpConnectionUtil httpUtil = new HttpConnectionUtil();
                DataCall call = new DataCall();
                httpUtil.syncConnect(url, HttpConnectionUtil.HttpMethod.GET, call);
                rresult = call.rresult;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rresult;
        }

        @Override
        protected void onPostExecute(final Rresult rresult) {
            if (rresult == null) {
                myToast(RegistNextActivity.this,
                        getString(R.string.error_neterror_checknet),
                        TIP_TYPE_CRY);
            } else {
                // On success a new MyCount starts and resend becomes unclickable again for another
                // 50 seconds.
                if (0 == rresult.getErr_code()) {
                    startCountdown();
                } else {
                    myToast(RegistNextActivity.this, rresult.getErr_msg(),
                            TIP_TYPE_CRY);
                }
            }

            // Dismissed on every path, including a network failure, after any toast has been
            // shown.
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            super.onPostExecute(rresult);
        }
    }

}
