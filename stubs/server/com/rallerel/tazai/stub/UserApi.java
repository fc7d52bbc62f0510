/* Part of the backend stand-in (see StubServer): accounts (log in; register and the rest come with their screens). */
package com.rallerel.tazai.stub;

import com.alibaba.fastjson.JSONObject;

final class UserApi {
	UserApi(StubServer s) {
		s.on("/v2_user/login", this::login);
	}

	private Object login(Req r) {
		JSONObject u = r.state.userByPhone(r.require("phone", "请输入手机号"));
		if (u == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该手机号还没有注册");
		if (!u.getString("password").equals(r.get("password")))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "密码错误");
		return StubServer.ok(State.profile(u));
	}
}
