/*
 * Rresult subclass carrying one QuestionContent, the same type that QuestionStart uses for its
 * next question.
 */
package com.rallerel.tazai.vo;

/**
 * 答题下一题
 * 
 *
 */
public class RQuestionNext extends Rresult{
	private QuestionContent data;

	public QuestionContent getData() {
		return data;
	}

	public void setData(QuestionContent data) {
		this.data = data;
	}
	
}
