/*
 * Groups an order's detail data with a valet point item and an integer pcoin value.
 */
package com.velravia.evalet.entity;

public class CreateOrderData {

	private DetailData order;
	private DaiBoDianItem point;
	/**
	 * As a primitive int it reads 0 when never set.
	 */
	private int pcoin;
	
	public DetailData getOrder() {
		return order;
	}
	public void setOrder(DetailData order) {
		this.order = order;
	}
	public DaiBoDianItem getPoint() {
		return point;
	}
	public void setPoint(DaiBoDianItem point) {
		this.point = point;
	}
	public int getPcoin() {
		return pcoin;
	}
	public void setPcoin(int pcoin) {
		this.pcoin = pcoin;
	}
	
}
