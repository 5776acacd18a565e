/*
 * Holds two BookTripData reservation details, one for the go way and one for the back way. Each
 * stays null until set, and nothing here requires both to be present.
 */
package com.velravia.evalet.entity;

public class SearchBookOrderData {
	private BookTripData backWayReserveDetail;
	private BookTripData goWayReserveDetail;
	public BookTripData getBackWayReserveDetail() {
		return backWayReserveDetail;
	}
	public void setBackWayReserveDetail(BookTripData backWayReserveDetail) {
		this.backWayReserveDetail = backWayReserveDetail;
	}
	public BookTripData getGoWayReserveDetail() {
		return goWayReserveDetail;
	}
	public void setGoWayReserveDetail(BookTripData goWayReserveDetail) {
		this.goWayReserveDetail = goWayReserveDetail;
	}
	
}
