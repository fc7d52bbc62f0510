/*
 * Extends Rresult with a nested Data holding a name and a type name, and data stays null until
 * set.
 */
package com.rallerel.tazai.vo;

import java.io.Serializable;

/**
 * 竞猜结果
 */
public class GuessResult extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Only the nested Data implements Serializable, with serialVersionUID fixed at 1. Neither
	 * GuessResult nor Rresult implements it, so only Data can be passed where serialization is
	 * required.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String typename;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTypename() {
			return typename;
		}

		public void setTypename(String typename) {
			this.typename = typename;
		}
	}
}
