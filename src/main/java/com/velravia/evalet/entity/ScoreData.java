/*
 * Holds a score summary: an icon URL, a production text, three link URLs and two int score
 * counters, all behind plain accessors. Each setter stores its argument as given, so the strings
 * may be null and the counters start at 0.
 */
package com.velravia.evalet.entity;

public class ScoreData {
	/**
	 * 会员等级图标
	 */
	private String iconUrl;
	/**
	 * 会员权益
	 */
	private String production;
	private String scoreDetailUrl;
	private String welfareUrl;
	private String scorerulUrl;
	/**
	 * currentScore and usedScore are independent ints: no code here ties one to the other or keeps
	 * either non-negative, so a total such as currentScore plus usedScore must be worked out by
	 * the caller.
	 */
	private int currentScore;
	private int usedScore;
	
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getProduction() {
		return production;
	}
	public void setProduction(String production) {
		this.production = production;
	}
	public String getScoreDetailUrl() {
		return scoreDetailUrl;
	}
	public void setScoreDetailUrl(String scoreDetailUrl) {
		this.scoreDetailUrl = scoreDetailUrl;
	}
	public String getWelfareUrl() {
		return welfareUrl;
	}
	public void setWelfareUrl(String welfareUrl) {
		this.welfareUrl = welfareUrl;
	}
	public String getScorerulUrl() {
		return scorerulUrl;
	}
	public void setScorerulUrl(String scorerulUrl) {
		this.scorerulUrl = scorerulUrl;
	}
	public int getCurrentScore() {
		return currentScore;
	}
	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}
	public int getUsedScore() {
		return usedScore;
	}
	public void setUsedScore(int usedScore) {
		this.usedScore = usedScore;
	}
	
}
