/* Part of the backend stand-in (see StubServer): accounts (log in, register, new password, profile, invites, log out). */
package com.rallerel.tazai.stub;

import com.alibaba.fastjson.JSONObject;

public final class UserApi {
	UserApi(StubServer s) {
		s.on("/v2_user/login", this::login);
		s.on("/v2_invite/verifing", this::settings);
		s.on("/v2_invite/inviting", this::settings);
		s.on("/v2_user/check", this::check);
		s.on("/v2_user/register", this::register);
		s.on("/v2_user/pwdcheck", this::pwdcheck);
		s.on("/v2_user/getPwd", this::getPwd);
		s.on("/v2_profile/userinfo", this::userinfo);
		s.on("/v2_invite/sms", this::sms);
		s.on("/v2_user/logout", this::logout);
		s.on("/v2_profile/edit", this::edit);
		s.on("/v2_prize/notice", this::notice);
	}

	/** The code that an SMS to phone would carry; no SMS is sent. */
	public static String codeFor(String phone) {
		return String.format("%04d", Math.floorMod(phone.hashCode() * 31 + 7, 10000));
	}

	private Object login(Req r) {
		JSONObject u = r.state.userByPhone(r.require("phone", "请输入手机号"));
		if (u == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该手机号还没有注册");
		if (!u.getString("password").equals(r.get("password")))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "密码错误");
		r.bind(u);
		return StubServer.ok(State.profile(u));
	}

	/** Whether register asks for a code and an invite code, and the register text (catalogue user_register). */
	private Object settings(Req r) {
		JSONObject c = r.state.catalogue.getJSONObject("user_register"), d = new JSONObject(true);
		for (String k : new String[] { "verifing", "inviting", "reg_desc" })
			d.put(k, c.get(k));
		return StubServer.ok(d);
	}

	private static String phone(Req r) {
		String phone = r.get("phone").trim();
		if (!phone.matches("1\\d{10}"))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "请输入正确的手机号");
		return phone;
	}

	private static String freePhone(Req r) {
		String phone = phone(r);
		if (r.state.userByPhone(phone) != null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该手机号已经注册");
		return phone;
	}

	private static JSONObject registered(Req r) {
		JSONObject u = r.state.userByPhone(phone(r));
		if (u == null)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该手机号还没有注册");
		return u;
	}

	private static void checkCode(Req r, String phone) {
		if (!codeFor(phone).equals(r.get("code").trim()))
			throw new StubServer.Fail(StubServer.BAD_INPUT, "验证码错误");
	}

	/** A free phone gets a code (register). */
	private Object check(Req r) {
		freePhone(r);
		return StubServer.ok(new JSONObject());
	}

	private Object register(Req r) {
		JSONObject c = r.state.catalogue.getJSONObject("user_register");
		String phone = freePhone(r);
		if (c.getBooleanValue("verifing"))
			checkCode(r, phone);
		String nickname = r.require("nickname", "请输入昵称"), password = r.require("password", "请输入密码");
		JSONObject inviter = null;
		if (c.getBooleanValue("inviting") && !r.get("invite_code").isEmpty()) {
			inviter = r.state.userByPhone(r.get("invite_code").trim());
			if (inviter == null)
				throw new StubServer.Fail(StubServer.BAD_INPUT, "邀请码不存在");
		}
		JSONObject u = r.state.addUser(phone, password, nickname);
		r.state.earn(u, c.getLongValue("beans"), "新用户奖励");
		if (inviter != null) {
			r.state.earn(u, c.getLongValue("invite_beans"), "填写邀请码奖励");
			r.state.earn(inviter, c.getLongValue("invite_beans"), "邀请好友" + nickname);
		}
		r.bind(u);
		return StubServer.ok(State.profile(u));
	}

	/** A registered phone gets a code (new password). */
	private Object pwdcheck(Req r) {
		registered(r);
		return StubServer.ok(new JSONObject());
	}

	private Object getPwd(Req r) {
		JSONObject u = registered(r);
		checkCode(r, u.getString("phone"));
		u.put("password", r.require("password", "请输入新密码"));
		return StubServer.ok(State.profile(u));
	}

	private Object userinfo(Req r) {
		JSONObject u = r.needUser(), c = r.state.catalogue.getJSONObject("user_invite"), d = new JSONObject(true);
		d.put("integral", u.getLongValue("integral"));
		d.put("sms_invite_is_show", c.getIntValue("show"));
		d.put("sms_invite_msg", c.getString("msg"));
		return StubServer.ok(d);
	}

	/** The invite SMS: the user's phone is the invite code. */
	private Object sms(Req r) {
		JSONObject u = r.needUser(), c = r.state.catalogue.getJSONObject("user_invite"), d = new JSONObject(true);
		long beans = r.state.catalogue.getJSONObject("user_register").getLongValue("invite_beans");
		d.put("sms_content", String.format(c.getString("content"), u.getString("phone"), beans));
		d.put("invite_desc", c.getString("desc"));
		return StubServer.ok(d);
	}

	/** The stand-in keeps no session: log out only checks who asks. */
	private Object logout(Req r) {
		int id = r.needUser().getIntValue("user_id");
		r.state.sessions.values().removeIf(s -> s == id);
		return StubServer.ok(new JSONObject());
	}

	/** Name, address and phone (the one phone a user has, so also the one to log in with). */
	private Object edit(Req r) {
		JSONObject u = r.needUser();
		String phone = phone(r);
		JSONObject holder = r.state.userByPhone(phone);
		if (holder != null && holder != u)
			throw new StubServer.Fail(StubServer.BAD_INPUT, "该手机号已经注册");
		String name = r.require("name", "请输入姓名"), address = r.require("address", "请输入收货地址");
		u.put("name", name);
		u.put("address", address);
		u.put("phone", phone);
		return StubServer.ok(State.profile(u));
	}

	/** The prize notice: the horn's messages (who won what), newest first. */
	private Object notice(Req r) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>中奖公告</title></head><body><h3>中奖公告</h3><ul>");
		for (Object o : r.state.horn) {
			JSONObject h = (JSONObject) o;
			sb.append("<li>").append(h.getString("time")).append(' ').append(h.getString("nickname")).append(' ')
					.append(h.getString("content")).append("</li>");
		}
		return StubServer.Raw.html(sb.append("</ul></body></html>").toString());
	}
}
