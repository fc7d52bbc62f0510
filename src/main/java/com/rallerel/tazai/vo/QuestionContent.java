/*
 * Holds one question: its id, name, picture, type name and four answer strings in separate fields,
 * each with a plain getter and setter.
 */
package com.rallerel.tazai.vo;

/**
 * 题目内容
 */
public class QuestionContent {
	private int question_id;
	private String question_name;
	private String pic;
	/**
	 * There are exactly four fixed answer slots, with no list or index lookup. A question with
	 * more answers cannot be held, and unused slots stay null.
	 */
	private String answer_1;
	private String answer_2;
	private String answer_3;
	private String answer_4;
	/**
	 * Named type_name with an underscore, while CheckinDetail, GuessResult and others use
	 * typename.
	 */
	private String type_name;

	public int getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(int question_id) {
		this.question_id = question_id;
	}

	public String getQuestion_name() {
		return question_name;
	}

	public void setQuestion_name(String question_name) {
		this.question_name = question_name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAnswer_1() {
		return answer_1;
	}

	public void setAnswer_1(String answer_1) {
		this.answer_1 = answer_1;
	}

	public String getAnswer_2() {
		return answer_2;
	}

	public void setAnswer_2(String answer_2) {
		this.answer_2 = answer_2;
	}

	public String getAnswer_3() {
		return answer_3;
	}

	public void setAnswer_3(String answer_3) {
		this.answer_3 = answer_3;
	}

	public String getAnswer_4() {
		return answer_4;
	}

	public void setAnswer_4(String answer_4) {
		this.answer_4 = answer_4;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
