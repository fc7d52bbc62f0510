/*
 * Holds a default number with the type_id and obj_id it applies to; PKResultVO keeps one of these
 * in its config field.
 */
package com.rallerel.tazai.vo;

public class PKReSultConfig {
	private int default_number;
	private int type_id;
	private int obj_id;

	public int getDefault_number() {
		return default_number;
	}

	public void setDefault_number(int default_number) {
		this.default_number = default_number;
	}

	public int getObj_id() {
		return obj_id;
	}

	public void setObj_id(int obj_id) {
		this.obj_id = obj_id;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

}
