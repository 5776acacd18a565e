/*
 * Carries a shop name, a createResult flag that is false until set, and an int dayLimit that is 0
 * until set. Each has a plain getter and setter, with no checks.
 */
package com.velravia.evalet.entity;

public class FreeServiceData {

	private String shopName;
	private boolean createResult;
	private int dayLimit;

	public int getDayLimit() {
		return dayLimit;
	}

	public void setDayLimit(int dayLimit) {
		this.dayLimit = dayLimit;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public boolean isCreateResult() {
		return createResult;
	}

	public void setCreateResult(boolean createResult) {
		this.createResult = createResult;
	}

}
