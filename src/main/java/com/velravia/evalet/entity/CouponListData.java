/*
 * Holds one coupon: identity, owner, face price, validity window as timestamps and display
 * strings, status, naming, and transfer counters. Three derived checks read those fields: canXfer
 * combines the transfer counters with the status string, isBind compares the status string, and
 * isExpiring compares the end of validity against the current clock. All other members are plain
 * getters and setters.
 */
package com.velravia.evalet.entity;

public class CouponListData {
	private String nameColor;
	private String detailUrl;
	private String iconUrl;
	private int facePrice;
	/**
	 * bingeValidityTime and endValidityTime are kept both as long timestamps and as display
	 * strings. The setters do not keep each pair in sync, and only endValidityTime feeds
	 * isExpiring.
	 */
	private long bingeValidityTime;
	private long id;
	private long ownerId;
	private String sceneNo;
	private String usescene;
	private long endValidityTime;
	private String bingeValidityTimeDisplay;
	private String endValidityTimeDisplay;
	private long createTime;
	private long updateTime;
	/**
	 * canXfer and isBind compare this as an exact, case-sensitive string, so only VALID and BIND
	 * match; a null status makes both return false.
	 */
	private String status;// ALL(0), VALID(1), BIND(2), INVALID(3);
	private String couponName;
	private String couponType;
	private String couponTypeDisplay;
	private String couponNameExtra;
	private String description;
	private String shortCode;
	private String pointType;
	
	private String remainingDays;//有效期还有几天，我的钱包有效期用

	/**
	 * canXfer allows a transfer only while maxXferTimes exceeds xferTimes. For example, a maximum
	 * of 3 with 2 used leaves 1 and passes, while 3 used leaves 0 and fails.
	 */
	private long maxXferTimes;
	private long xferTimes;
	/**
	 * The order id is held as a string here, not as a long.
	 */
	private String vorderId;

	public String getNameColor() {
		return nameColor;
	}

	public void setNameColor(String nameColor) {
		this.nameColor = nameColor;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getFacePrice() {
		return facePrice;
	}

	public void setFacePrice(int facePrice) {
		this.facePrice = facePrice;
	}

	public long getBingeValidityTime() {
		return bingeValidityTime;
	}

	public void setBingeValidityTime(long bingeValidityTime) {
		this.bingeValidityTime = bingeValidityTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getSceneNo() {
		return sceneNo;
	}

	public void setSceneNo(String sceneNo) {
		this.sceneNo = sceneNo;
	}

	public String getUsescene() {
		return usescene;
	}

	public void setUsescene(String usescene) {
		this.usescene = usescene;
	}

	public long getEndValidityTime() {
		return endValidityTime;
	}

	public void setEndValidityTime(long endValidityTime) {
		this.endValidityTime = endValidityTime;
	}

	public String getBingeValidityTimeDisplay() {
		return bingeValidityTimeDisplay;
	}

	public void setBingeValidityTimeDisplay(String bingeValidityTimeDisplay) {
		this.bingeValidityTimeDisplay = bingeValidityTimeDisplay;
	}

	public String getEndValidityTimeDisplay() {
		return endValidityTimeDisplay;
	}

	public void setEndValidityTimeDisplay(String endValidityTimeDisplay) {
		this.endValidityTimeDisplay = endValidityTimeDisplay;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getCouponTypeDisplay() {
		return couponTypeDisplay;
	}

	public void setCouponTypeDisplay(String couponTypeDisplay) {
		this.couponTypeDisplay = couponTypeDisplay;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortCode() {
		return shortCode;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public long getMaxXferTimes() {
		return maxXferTimes;
	}

	public void setMaxXferTimes(long maxXferTimes) {
		this.maxXferTimes = maxXferTimes;
	}

	public long getXferTimes() {
		return xferTimes;
	}

	public void setXferTimes(long xferTimes) {
		this.xferTimes = xferTimes;
	}
	
	/**
	 * Requires both a positive remaining count and a status of exactly VALID, so a BIND or INVALID
	 * coupon with transfers left still returns false.
	 */
	public boolean canXfer(){
		return getMaxXferTimes() - getXferTimes() > 0 && "VALID".equals(getStatus());
	}
	
	public boolean isBind(){
		return "BIND".equals(getStatus());
	}
	
	/**
	 * Subtracts the current time from endValidityTime, so that value must be in epoch
	 * milliseconds. The difference becomes whole seconds by integer division and is compared with
	 * 30 days, which is 2,592,000 seconds. A coupon ending in 10 days gives about 864,000 and
	 * returns true, and one ending in 40 days returns false. An already expired coupon, or an
	 * unset end time of 0, gives a negative difference and also returns true.
	 */
	public boolean isExpiring(){
		long validTime = getEndValidityTime() - System.currentTimeMillis();
		return validTime / 1000 < 30 * 24 * 3600;
	}

	public String getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public String getVorderId() {
		return vorderId;
	}

	public void setVorderId(String vorderId) {
		this.vorderId = vorderId;
	}

	public String getCouponNameExtra() {
		return couponNameExtra;
	}

	public void setCouponNameExtra(String couponNameExtra) {
		this.couponNameExtra = couponNameExtra;
	}
	
	
	


}
