/*
 * Wraps one ArrayList of DoingOrderData. getOrderList returns that list itself, or null until
 * setOrderList is called.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class DoingOrderListData {
	
	private ArrayList<DoingOrderData> orderList;

	public ArrayList<DoingOrderData> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<DoingOrderData> orderList) {
		this.orderList = orderList;
	}
	
}
