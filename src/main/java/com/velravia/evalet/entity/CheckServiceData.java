/*
 * Describes two optional checks, beauty and mechanic, that can be added to an order. Each check
 * has an on/off flag, a display description and a detail page URL, all handled by plain accessors.
 */
package com.velravia.evalet.entity;

public class CheckServiceData {

	/**
	 * Boolean flags default to false. Nothing here ties a flag to its description or URL, so a
	 * description can be present while its flag is false, and a caller must read each flag before
	 * showing the matching text.
	 */
	private boolean beautyCheck;
	private boolean mechanicCheck;
	private String beautyCheckDescription;// e.g. 99元 交车前检查
	private String mechanicCheckDescription;// e.g. 99元 交车前检查
	private String beautyCheckDetailUrl;
	private String mechanicCheckDetailUrl;
	
	public String getBeautyCheckDescription() {
		return beautyCheckDescription;
	}
	public void setBeautyCheckDescription(String beautyCheckDescription) {
		this.beautyCheckDescription = beautyCheckDescription;
	}
	public String getMechanicCheckDescription() {
		return mechanicCheckDescription;
	}
	public void setMechanicCheckDescription(String mechanicCheckDescription) {
		this.mechanicCheckDescription = mechanicCheckDescription;
	}
	public String getBeautyCheckDetailUrl() {
		return beautyCheckDetailUrl;
	}
	public void setBeautyCheckDetailUrl(String beautyCheckDetailUrl) {
		this.beautyCheckDetailUrl = beautyCheckDetailUrl;
	}
	public boolean isBeautyCheck() {
		return beautyCheck;
	}
	public void setBeautyCheck(boolean beautyCheck) {
		this.beautyCheck = beautyCheck;
	}
	public String getMechanicCheckDetailUrl() {
		return mechanicCheckDetailUrl;
	}
	public void setMechanicCheckDetailUrl(String mechanicCheckDetailUrl) {
		this.mechanicCheckDetailUrl = mechanicCheckDetailUrl;
	}
	public boolean isMechanicCheck() {
		return mechanicCheck;
	}
	public void setMechanicCheck(boolean mechanicCheck) {
		this.mechanicCheck = mechanicCheck;
	}
	
	
	
}
