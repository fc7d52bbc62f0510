/*
 * Screen built on BaseActivity whose onCreate and findViews only call the superclass versions.
 */
package com.rallerel.tazai.activity;

import android.os.Bundle;

/**
 * 兑换礼品
 */
public class ChangeGiftActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void findViews() {
		super.findViews();
	}

}
