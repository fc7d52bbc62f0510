package com.rallerel.tazai.vo;

/**
 * 四个时间
 * 剩余答题次数： 日  周 月 推荐
 * 
 *
 */
public class RQTimeResult {
	/**
	 * Unlike its siblings, this class does not extend Rresult, so it has none of those fields.
	 */
	private QTime data;

	public QTime getData() {
		return data;
	}

	public void setData(QTime data) {
		this.data = data;
	}
	
	
}
