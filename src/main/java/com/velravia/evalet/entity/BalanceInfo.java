/*
 * Holds the user's available balance as a string, together with URLs for the balance details and
 * the balance Q&A pages.
 */
package com.velravia.evalet.entity;

public class BalanceInfo {
	//用户可用余额
	private String availableBanace;
	//余额明细url
	private String balanceDetailUrl;
	//余额问答url
	private String qandaUrl;
	
	public String getQandaUrl() {
		return qandaUrl;
	}
	public void setQandaUrl(String qandaUrl) {
		this.qandaUrl = qandaUrl;
	}
	public String getBalanceDetailUrl() {
		return balanceDetailUrl;
	}
	public void setBalanceDetailUrl(String balanceDetailUrl) {
		this.balanceDetailUrl = balanceDetailUrl;
	}
	/**
	 * Returns the balance exactly as stored, as a string, so callers convert it before any
	 * arithmetic.
	 */
	public String getAvailableBanace() {
		return availableBanace;
	}
	public void setAvailableBanace(String availableBanace) {
		this.availableBanace = availableBanace;
	}
	
}
