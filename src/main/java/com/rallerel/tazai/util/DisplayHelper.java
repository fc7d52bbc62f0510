/*
 * Caches the screen's pixel width, height and density in static fields. They read 0 until
 * initMetrics has run with some activity.
 */
package com.rallerel.tazai.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayHelper {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static void initMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}
