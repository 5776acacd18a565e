/*
 * Holds a wallet summary: the balance as a String, plus coupon, redbag and score counts as longs.
 * The counts default to 0 and the balance to null, so a missing balance and a zero count read
 * differently.
 */
package com.velravia.evalet.entity;

public class WalletInfoData {
	 private String balance ;
	 private long couponNum;
	 private long redbagNum;
	 private long score;
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public long getCouponNum() {
		return couponNum;
	}
	public void setCouponNum(long couponNum) {
		this.couponNum = couponNum;
	}
	public long getRedbagNum() {
		return redbagNum;
	}
	public void setRedbagNum(long redbagNum) {
		this.redbagNum = redbagNum;
	}
	public long getScore() {
		return score;
	}
	public void setScore(long score) {
		this.score = score;
	}
}
