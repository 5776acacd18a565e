/*
 * Carries a driver's task count and good-evaluation count as ints, beside a good-evaluation rate
 * held as a String. Nothing computes the rate from the counts, so it matches them only if the
 * caller sets all three.
 */
package com.velravia.evalet.entity;

public class DriverTaskAndEvaluData {

	private int taskCount;
	private int goodEvaluation;
	private String goodEvaluationRate;

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public int getGoodEvaluation() {
		return goodEvaluation;
	}

	public void setGoodEvaluation(int goodEvaluation) {
		this.goodEvaluation = goodEvaluation;
	}

	public String getGoodEvaluationRate() {
		return goodEvaluationRate;
	}

	public void setGoodEvaluationRate(String goodEvaluationRate) {
		this.goodEvaluationRate = goodEvaluationRate;
	}
}
