/*
 * Rresult subclass whose data wraps a single apply_bg string; the outer class is declared
 * Serializable.
 */
package com.rallerel.tazai.vo;

import java.io.Serializable;

public class SingerForm extends Rresult implements Serializable {
	/**
	 * Fixes the serialization stream version at 1 instead of letting Java compute one from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	private SingerFormBg data;

	public SingerFormBg getData() {
		return data;
	}

	public void setData(SingerFormBg data) {
		this.data = data;
	}
	
	/**
	 * Non-static inner class, so each SingerFormBg holds a reference to an enclosing SingerForm.
	 */
	public class SingerFormBg{
		private String apply_bg;

		public String getApply_bg() {
			return apply_bg;
		}

		public void setApply_bg(String apply_bg) {
			this.apply_bg = apply_bg;
		}
		
	}

}
