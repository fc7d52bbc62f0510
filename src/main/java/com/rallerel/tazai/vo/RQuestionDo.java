/*
 * Rresult subclass carrying one QuestionDo in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * 乾龙降凰
 * 
 *
 */
public class RQuestionDo extends Rresult{

	private QuestionDo data;

	public QuestionDo getData() {
		return data;
	}

	public void setData(QuestionDo data) {
		this.data = data;
	}	
	
}
