// Stand-in for the Tencent Weibo SDK's sign-in screen: signs the OAuthV2 it is given in (a token made on this
// machine), hands it back through the caller's ResultReceiver, and closes.
package com.tencent.weibo.oauthv2;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class OAuthV2Activity extends Activity {
	public static final String EXTRA_OAUTH = "oauth";
	public static final String EXTRA_RECEIVER = "receiver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra(EXTRA_OAUTH);
		oAuth.authorize();
		Bundle result = new Bundle();
		result.putSerializable(EXTRA_OAUTH, oAuth);
		((ResultReceiver) getIntent().getParcelableExtra(EXTRA_RECEIVER)).send(RESULT_OK, result);
		finish();
	}
}
