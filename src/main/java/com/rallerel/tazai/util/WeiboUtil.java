/*
 * Each Tencent weibo token is stored in private preferences under "token_" plus the user id, so
 * different users on one device keep separate bindings; an empty string means unbound. qqWeiboAuth
 * fills that entry from the sign-in activity's result, and shareQQ posts using a token. The WeChat
 * helpers build a text message whose transaction tag ends in the current time in milliseconds.
 */
package com.rallerel.tazai.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.R;
import com.rallerel.tazai.vo.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.weibo.api.PostAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Activity;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Tencent weibo bind and share (the token is kept per user), WeChat share and invite.
 */
public class WeiboUtil {
	private static final String QQ_PREFS = "QQ_WEIBO";

	private static SharedPreferences qqPrefs(Context ctx) {
		return ctx.getSharedPreferences(QQ_PREFS, Context.MODE_PRIVATE);
	}

	public static String getQQData(Context ctx, User user) {
		// User 42 maps to the key "token_42". A missing key returns "", which isBindQQWeibo reads
		// as unbound.
		return qqPrefs(ctx).getString("token_" + user.getUser_id(), "");
	}

	public static boolean isBindQQWeibo(Context ctx, User user) {
		return !getQQData(ctx, user).equals("");
	}

	public static void removeQQData(Context ctx, User user) {
		qqPrefs(ctx).edit().remove("token_" + user.getUser_id()).commit();
	}

	/** Opens the Tencent weibo sign-in screen; once it has signed in, the token is kept for the logged-in user. */
	public static void qqWeiboAuth(final Context ctx) {
		// The user is read once, before the sign-in screen opens, so the token is stored under
		// whoever was logged in at that moment.
		final User user = UserUtil.getUser(ctx);
		Intent intent = new Intent(ctx, OAuthV2Activity.class);
		intent.putExtra(OAuthV2Activity.EXTRA_OAUTH, new OAuthV2("http://www.service.example/program/callback"));
		intent.putExtra(OAuthV2Activity.EXTRA_RECEIVER, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				OAuthV2 oAuth = (OAuthV2) data.getSerializable(OAuthV2Activity.EXTRA_OAUTH);
				// The token comes from the OAuthV2 object that the sign-in activity returns under
				// EXTRA_OAUTH, and commit writes it before the toast.
				qqPrefs(ctx).edit().putString("token_" + user.getUser_id(), oAuth.getAccessToken()).commit();
				Toast.makeText(ctx, "认证成功", Toast.LENGTH_SHORT).show();
			}
		});
		ctx.startActivity(intent);
	}

	/** Posts desc to Tencent weibo with the token; a refusal reaches the listener as an error. */
	public static void shareQQ(String token, String desc, RequestListener listener) {
		String reply = new PostAPI().add(token, desc);
		// The reply is parsed as JSON. A ret of 0 means success; any other value goes to onError
		// as a WeiboException with no message.
		if (JSON.parseObject(reply).getIntValue("ret") == 0)
			listener.onComplete(reply);
		else
			listener.onError(new WeiboException());
	}

	public static void sendShareWX(Context ctx, IWXAPI api, int userId, int mId, int typeId, String title, String desc) {
		// For example, type 2, item 15 and user 7 give "share_2_15_7"; send then appends "_" and
		// the time.
		send(api, "share_" + typeId + "_" + mId + "_" + userId, title, desc);
	}

	public static void sendInviteWX(Context ctx, IWXAPI api, int reqType, User user, Handler handler) {
		// The message text is the share message and net message strings joined by one space.
		// reqType and the user id appear only in the transaction tag.
		send(api, "invite_" + reqType + "_" + user.getUser_id(), ctx.getString(R.string.app_name),
				ctx.getString(R.string.share_qq_msg) + " " + ctx.getString(R.string.share_net_msg));
	}

	private static void send(IWXAPI api, String transaction, String title, String desc) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond suffix keeps the tags distinct when the same item is sent more than
		// once.
		req.transaction = transaction + "_" + System.currentTimeMillis();
		req.message = msg;
		api.sendReq(req);
	}
}
