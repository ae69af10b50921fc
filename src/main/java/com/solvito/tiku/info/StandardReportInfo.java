/*
 * Carries a report's counts, ranks, date and ratio as private fields with one getter and setter
 * each; nothing is computed or checked here.
 */
package com.solvito.tiku.info;

/** The figures of a standard report. */
public class StandardReportInfo {

	/**
	 * Every int starts at 0, so an unset rank or count reads the same as a real 0.
	 */
	private int answerQuestionRank;
	private int answerRightQuestionRank;
	private int answerQuestions;
	private int avgAnswerQuestions;
	/**
	 * createDate and rightRatio are strings stored as given; nothing here parses or formats them,
	 * and each is null until set.
	 */
	private String createDate;
	private int rightQuestions;
	/**
	 * rightQuestions and avgRightrQuestions are separate fields; no method derives the average or
	 * the ratio from the counts.
	 */
	private int avgRightrQuestions;
	private String rightRatio;

	public int getAnswerQuestionRank() {
		return answerQuestionRank;
	}

	public void setAnswerQuestionRank(int answerQuestionRank) {
		this.answerQuestionRank = answerQuestionRank;
	}

	public int getAnswerRightQuestionRank() {
		return answerRightQuestionRank;
	}

	public void setAnswerRightQuestionRank(int answerRightQuestionRank) {
		this.answerRightQuestionRank = answerRightQuestionRank;
	}

	public int getAnswerQuestions() {
		return answerQuestions;
	}

	public void setAnswerQuestions(int answerQuestions) {
		this.answerQuestions = answerQuestions;
	}

	public int getAvgAnswerQuestions() {
		return avgAnswerQuestions;
	}

	public void setAvgAnswerQuestions(int avgAnswerQuestions) {
		this.avgAnswerQuestions = avgAnswerQuestions;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getRightQuestions() {
		return rightQuestions;
	}

	public void setRightQuestions(int rightQuestions) {
		this.rightQuestions = rightQuestions;
	}

	public int getAvgRightrQuestions() {
		return avgRightrQuestions;
	}

	public void setAvgRightrQuestions(int avgRightrQuestions) {
		this.avgRightrQuestions = avgRightrQuestions;
	}

	public String getRightRatio() {
		return rightRatio;
	}

	public void setRightRatio(String rightRatio) {
		this.rightRatio = rightRatio;
	}
}
