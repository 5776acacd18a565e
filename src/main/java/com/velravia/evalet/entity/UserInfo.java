/*
 * Holds a member profile: name, phone, portrait URL, membership name and grade, usable score,
 * wallet text, three link URLs and three more text entries. Each field is a plain value with a
 * matching getter and setter. None is checked or derived from another, so the caller must fill in
 * each one.
 */
package com.velravia.evalet.entity;

public class UserInfo{
	/**
	 * name and phone are kept exactly as given; no format check is made on the phone string here.
	 */
	private String name;
	private String phone;
	/**
	 * production is free text with no link in this class to ScoreData's field of the same name.
	 */
	private String production;
	private String portraitUrl;
	private String memberName;
	private String currentGrade;//等级
	/**
	 * The only numeric field: as a long it starts at 0, not null, while the wallet amount is kept
	 * as a String in walletBalanceDisplay.
	 */
	private long enabilescore;//用户可用积分
	private String walletBalanceDisplay;//钱包
	private String memberDetailUrl;//等级详情连接
	private String memberplan;//成长方案连接
	private String memberwelfare;//会员权益连接
	
	/**
	 * These three strings, like the link fields above, stay null until set; the class gives them
	 * no default or fallback value.
	 */
	private String magicStone;//神秘基石
	private String scoreMultiple;//积分加倍
	private String privilege;//会员特权
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProduction() {
		return production;
	}
	public void setProduction(String production) {
		this.production = production;
	}
	public String getPortraitUrl() {
		return portraitUrl;
	}
	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getCurrentGrade() {
		return currentGrade;
	}
	public void setCurrentGrade(String currentGrade) {
		this.currentGrade = currentGrade;
	}
	public long getEnabilescore() {
		return enabilescore;
	}
	public void setEnabilescore(long enabilescore) {
		this.enabilescore = enabilescore;
	}
	public String getWalletBalanceDisplay() {
		return walletBalanceDisplay;
	}
	public void setWalletBalanceDisplay(String walletBalanceDisplay) {
		this.walletBalanceDisplay = walletBalanceDisplay;
	}
	public String getMemberDetailUrl() {
		return memberDetailUrl;
	}
	public void setMemberDetailUrl(String memberDetailUrl) {
		this.memberDetailUrl = memberDetailUrl;
	}
	public String getMemberplan() {
		return memberplan;
	}
	public void setMemberplan(String memberplan) {
		this.memberplan = memberplan;
	}
	public String getMemberwelfare() {
		return memberwelfare;
	}
	public void setMemberwelfare(String memberwelfare) {
		this.memberwelfare = memberwelfare;
	}
	public String getMagicStone() {
		return magicStone;
	}
	public void setMagicStone(String magicStone) {
		this.magicStone = magicStone;
	}
	public String getScoreMultiple() {
		return scoreMultiple;
	}
	public void setScoreMultiple(String scoreMultiple) {
		this.scoreMultiple = scoreMultiple;
	}
	public String getPrivilege() {
		return privilege;
	}
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
	
}
