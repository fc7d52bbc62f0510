/*
 * Parses a reply into an Rresult and leaves it in rresult, to be read after syncConnect returns.
 */
package com.rallerel.tazai.util;

import com.alibaba.fastjson.JSON;
import com.rallerel.tazai.vo.Rresult;

public class DataCall implements HttpConnectionCallback {
	public Rresult rresult;

	@Override
	public void execute(String response) {
		rresult = JSON.parseObject(response, Rresult.class);
	}
}
