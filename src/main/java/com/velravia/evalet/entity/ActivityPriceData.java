/*
 * Plain holder for activity pricing: a standard price with its duration, an extra charge with its
 * extra duration unit, and separate price and duration pairs for the activity period and for other
 * periods; every member is a direct getter or setter.
 */
package com.velravia.evalet.entity;

public class ActivityPriceData {
	private long price; // 标准价格
	private long duration; // 标准价格对应的时长
	private long extracharge; // 每小时的加价
	private long extraduration; // 加价几小时 1为一小时，2为半小时
	/**
	 * Activity and other-period prices are strings while the standard price and extra charge are
	 * longs, so a caller must parse these two before doing arithmetic with the numeric fields.
	 */
	private String activityPrice; // 活动时段价格
	private long activityDuration; // 活动时长

	private String otherActivityPrice; // 其它时段价格
	private long otherActivityDuration; // 其它时段时长
	
	public long getPrice() {
		return price;
	}
	public void setPrice(long price) {
		this.price = price;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public long getExtracharge() {
		return extracharge;
	}
	public void setExtracharge(long extracharge) {
		this.extracharge = extracharge;
	}
	public long getExtraduration() {
		return extraduration;
	}
	public void setExtraduration(long extraduration) {
		this.extraduration = extraduration;
	}
	public String getActivityPrice() {
		return activityPrice;
	}
	public void setActivityPrice(String activityPrice) {
		this.activityPrice = activityPrice;
	}
	public long getActivityDuration() {
		return activityDuration;
	}
	public void setActivityDuration(long activityDuration) {
		this.activityDuration = activityDuration;
	}
	public String getOtherActivityPrice() {
		return otherActivityPrice;
	}
	public void setOtherActivityPrice(String otherActivityPrice) {
		this.otherActivityPrice = otherActivityPrice;
	}
	public long getOtherActivityDuration() {
		return otherActivityDuration;
	}
	public void setOtherActivityDuration(long otherActivityDuration) {
		this.otherActivityDuration = otherActivityDuration;
	}
	
}
