/*
 * Base for the result types here, holding an int err_code and an err_msg string. Each subclass
 * shown adds its own data field.
 */
package com.rallerel.tazai.vo;

/**
 * 返回结果
 */
public class Rresult {
	private int err_code;
	private String err_msg;

	public int getErr_code() {
		return err_code;
	}

	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
}
