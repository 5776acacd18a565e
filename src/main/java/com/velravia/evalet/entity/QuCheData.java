/*
 * Pairs an order's DetailData with a DaiBoDianItem point, both held by reference and null until
 * set. toString embeds each one's own toString, or the word null.
 */
package com.velravia.evalet.entity;

/**
 * Des：取车
 */
public class QuCheData {
	private DetailData order;	//订单状态
	private DaiBoDianItem point;	//代泊点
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
	@Override
	public String toString() {
		return "QuCheData [order=" + order + ", point=" + point + "]";
	}
	
	
	
	

}
