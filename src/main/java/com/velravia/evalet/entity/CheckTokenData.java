/*
 * Carries the boolean result of a token check together with a device id string.
 */
package com.velravia.evalet.entity;

public class CheckTokenData {
	private boolean checkResult;
	private String deviceId;

	public boolean isCheckResult() {
		return checkResult;
	}

	public void setCheckResult(boolean checkResult) {
		this.checkResult = checkResult;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
