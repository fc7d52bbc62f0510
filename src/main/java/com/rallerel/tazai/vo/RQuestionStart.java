/*
 * Rresult subclass carrying one QuestionStart in data, which is null until setData runs.
 */
package com.rallerel.tazai.vo;

/**
 * 答题开始
 * 
 * 
 */
public class RQuestionStart extends Rresult{

	private QuestionStart data;

	public QuestionStart getData() {
		return data;
	}

	public void setData(QuestionStart data) {
		this.data = data;
	}
	
}
