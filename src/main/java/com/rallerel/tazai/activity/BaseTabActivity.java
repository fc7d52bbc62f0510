/*
 * Abstract TabActivity base with a protected tabHost for subclasses; its onCreate only calls
 * super.
 */
package com.rallerel.tazai.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

public abstract class BaseTabActivity extends TabActivity {
	
	private String TAG="BaseTabActivity";
	protected TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
}
