/*
 * Extends Rresult with a nested Data holding a list of AppRec recommendations, plus remark,
 * newfunc and weibo strings.
 */
package com.rallerel.tazai.vo;

import java.util.List;

/**
 * 关于
 */
public class RAbout extends Rresult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * A static nested type, so it can be created independently of RAbout.
	 */
	public static class Data {
		/**
		 * A list of AppRec. The getter hands back the stored list, so changes made through it
		 * affect this object.
		 */
		private List<AppRec> recommend;
		private String remark;
		private String newfunc;
		private String weibo;

		public List<AppRec> getRecommend() {
			return recommend;
		}

		public void setRecommend(List<AppRec> recommend) {
			this.recommend = recommend;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getNewfunc() {
			return newfunc;
		}

		public void setNewfunc(String newfunc) {
			this.newfunc = newfunc;
		}

		public String getWeibo() {
			return weibo;
		}

		public void setWeibo(String weibo) {
			this.weibo = weibo;
		}
	}
}
