// Stand-in for the Sina Weibo Android SDK: a sign-in dialog error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
