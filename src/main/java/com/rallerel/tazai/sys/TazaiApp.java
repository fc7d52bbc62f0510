/*
 * On start it sets up the shared ImageLoader with default settings, which must happen before any
 * displayImage call. It also keeps a list of activities maintained by addActivity and
 * removeActivity, and exit() finishes all of them.
 */
package com.rallerel.tazai.sys;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TazaiApp extends Application {
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// Iterates over a copy, so removeActivity calls made while activities finish cannot change
		// the list being walked.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// True when at least one activity matches the intent as a default-category launch.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
