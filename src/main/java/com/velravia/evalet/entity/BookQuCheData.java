/*
 * Holds the pickup booking inputs: time text, meeting point address and id, flight number, baggage
 * flag and bound coupon name and id. All members are plain accessors with no validation.
 */
package com.velravia.evalet.entity;

public class BookQuCheData {
	// 提车时间区间
	private String pickupComment;
	/**
	 * Kept as a string rather than a timestamp; no parsing or validation happens in this class.
	 */
	private String pickupPlanTime;

	// 取车地点信息
	private String pickupMeetingAddress;
	/**
	 * Numeric id of the meeting point whose text is in pickupMeetingAddress; the two are set
	 * separately and never cross-checked.
	 */
	private int pickupMeetingId;
	// 航班号
	private String pickupFlightNo;
	/**
	 * The field is named isBaggage but its accessors are isBaggage and setBaggage, so bean-style
	 * accessor access names the property baggage while field-based access sees isBaggage.
	 */
	private boolean isBaggage;
	// 优惠券信息
	private String bingCouponName;
	/**
	 * Paired with bingCouponName; as a primitive long it reads 0 when never set.
	 */
	private long bingCouponId;

	public String getPickupPlanTime() {
		return pickupPlanTime;
	}

	public void setPickupPlanTime(String pickupPlanTime) {
		this.pickupPlanTime = pickupPlanTime;
	}

	public String getPickupComment() {
		return pickupComment;
	}

	public void setPickupComment(String pickupComment) {
		this.pickupComment = pickupComment;
	}

	public String getPickupMeetingAddress() {
		return pickupMeetingAddress;
	}

	public void setPickupMeetingAddress(String pickupMeetingAddress) {
		this.pickupMeetingAddress = pickupMeetingAddress;
	}

	public int getPickupMeetingId() {
		return pickupMeetingId;
	}

	public void setPickupMeetingId(int pickupMeetingId) {
		this.pickupMeetingId = pickupMeetingId;
	}

	public String getPickupFlightNo() {
		return pickupFlightNo;
	}

	public void setPickupFlightNo(String pickupFlightNo) {
		this.pickupFlightNo = pickupFlightNo;
	}

	public boolean isBaggage() {
		return isBaggage;
	}

	public void setBaggage(boolean isBaggage) {
		this.isBaggage = isBaggage;
	}

	public String getBingCouponName() {
		return bingCouponName;
	}

	public void setBingCouponName(String bingCouponName) {
		this.bingCouponName = bingCouponName;
	}

	public long getBingCouponId() {
		return bingCouponId;
	}

	public void setBingCouponId(long bingCouponId) {
		this.bingCouponId = bingCouponId;
	}

}
