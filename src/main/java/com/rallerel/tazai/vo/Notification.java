/*
 * Extends Rresult with a list of Data entries. Each entry holds an info id, an int type, a boolean
 * has_tips flag, and link, title and content strings. The list and its entries are plain holders
 * with no checks, and the list is null until set.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 消息通知
 */
public class Notification extends Rresult {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public static class Data {
		private int info_id;
		/**
		 * An int type with no constants defined here, so callers decide how each value is handled.
		 */
		private int type;
		/**
		 * A boolean here, while Game stores has_tips as an int.
		 */
		private boolean has_tips;
		private String link;
		private String title;
		private String content;

		public int getInfo_id() {
			return info_id;
		}

		public void setInfo_id(int info_id) {
			this.info_id = info_id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public boolean isHas_tips() {
			return has_tips;
		}

		public void setHas_tips(boolean has_tips) {
			this.has_tips = has_tips;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
