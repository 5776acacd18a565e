/*
 * Holds trip state: a haveRoute flag, an itinerary text with a word to emphasize, and an orderId
 * and pointType kept as Strings. haveRoute defaults to false and the strings to null. No code here
 * checks that emphasisWord actually occurs inside the itinerary.
 */
package com.velravia.evalet.entity;

public class TripInfo {
	private boolean haveRoute;//是否有进行中的行程
	private String emphasisWord;//强调的字
	private String itinerary;//进行中的行程
	private String orderId;
	private String pointType;
	public String getEmphasisWord() {
		return emphasisWord;
	}
	public void setEmphasisWord(String emphasisWord) {
		this.emphasisWord = emphasisWord;
	}
	public boolean isHaveRoute() {
		return haveRoute;
	}
	public void setHaveRoute(boolean haveRoute) {
		this.haveRoute = haveRoute;
	}
	public String getItinerary() {
		return itinerary;
	}
	public void setItinerary(String itinerary) {
		this.itinerary = itinerary;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPointType() {
		return pointType;
	}
	public void setPointType(String pointType) {
		this.pointType = pointType;
	}
	
}
