package com.rallerel.tazai;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
