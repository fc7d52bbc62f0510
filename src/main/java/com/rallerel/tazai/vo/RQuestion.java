/*
 * Rresult subclass carrying one QuestionComd in data, which is null until set.
 */
package com.rallerel.tazai.vo;

public class RQuestion extends Rresult{

	private QuestionComd data;

	public QuestionComd getData() {
		return data;
	}

	public void setData(QuestionComd data) {
		this.data = data;
	}	
	
}
