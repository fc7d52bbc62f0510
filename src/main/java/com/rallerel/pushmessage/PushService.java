/*
 * Reads the system's ANDROID_ID and, when that is null, falls back to a random id kept in private
 * preferences. The service itself does nothing when started and returns no binder.
 */
package com.rallerel.pushmessage;

import java.util.UUID;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Gives the device id sent with every request; no push server is contacted.
 */
public class PushService extends Service {

	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null) {
			return id;
		}
		SharedPreferences prefs = ctx.getSharedPreferences("PUSH", Context.MODE_PRIVATE);
		id = prefs.getString("DEVICE_ID", null);
		if (id == null) {
			// A UUID minus its four dashes is 32 hex characters. commit writes it before
			// returning, so every later call on this device reads the same value.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("DEVICE_ID", id).commit();
		}
		return id;
	}

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
