/*
 * Holds a user's total and available scores as longs, plus scoreAmount kept as a String. The
 * setters do not check that availableScore stays at or below totalScore.
 */
package com.velravia.evalet.entity;

public class UserScoreData {
    

	private String scoreAmount;//抵扣金额
	private long totalScore;
	private long availableScore;
	
	public long getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}
	public long getAvailableScore() {
		return availableScore;
	}
	public void setAvailableScore(long availableScore) {
		this.availableScore = availableScore;
	}
	public String getScoreAmount() {
		return scoreAmount;
	}
	public void setScoreAmount(String scoreAmount) {
		this.scoreAmount = scoreAmount;
	}

}
