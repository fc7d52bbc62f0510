/*
 * App-wide strings: the package name, the version, the intent extra read by LoginActivity, and the
 * URLs of the payment success and failure pages.
 */
package com.rallerel.tazai.sys;

public class Constants {
	public static final String PACKAGE_NAME = "com.rallerel.tazai";
	public static final String VERSION = "1.0";
	public static final String EXTRA_FINISH_SELF = "finish_self";
	public static final String URL_WEB_PAY_OK = "http://api.service.example/v2_pay/success";
	public static final String URL_WEB_PAY_NG = "http://api.service.example/v2_pay/fail";
}
