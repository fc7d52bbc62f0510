/*
 * Two update prompts for a WelcomeActivity. The optional one either opens the version's link or
 * continues with wa.toAd(). The forced one cannot be dismissed with back or an outside touch, and
 * offers only opening the link or wa.quit().
 */
package com.rallerel.tazai.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallerel.tazai.WelcomeActivity;
import com.rallerel.tazai.vo.AppVersion;

/**
 * 版本更新提示
 */
public class AppUpdate {

	public static void showUpdateDialog(final Context context, final WelcomeActivity wa, final AppVersion version) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("有新版本可以更新，是否现在更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLink(context, version);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wa.toAd();
					}
				}).show();
	}

	public static void showForceUpdateDialog(final Context context, final WelcomeActivity wa, final AppVersion version) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("当前版本已停用，请更新后使用")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLink(context, version);
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wa.quit();
					}
				}).show();
	}

	private static void openLink(Context context, AppVersion version) {
		// ACTION_VIEW hands the link to whatever app handles that URL. When no app matches,
		// startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getLink())));
	}
}
