/*
 * Holds three order identifiers, vorderId, morderId and orderNo, all as Strings that start null.
 * The class neither links them nor checks their format.
 */
package com.velravia.evalet.entity;

public class ValetOrderData {
	private String vorderId;
	private String morderId;
	private String orderNo;
	public String getVorderId() {
		return vorderId;
	}
	public void setVorderId(String vorderId) {
		this.vorderId = vorderId;
	}
	public String getMorderId() {
		return morderId;
	}
	public void setMorderId(String morderId) {
		this.morderId = morderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
