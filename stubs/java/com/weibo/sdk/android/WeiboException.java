// Stand-in for the Sina Weibo Android SDK: a service error.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
