// Stand-in for the WeChat SDK: the message a request carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
}
