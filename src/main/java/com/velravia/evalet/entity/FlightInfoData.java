/*
 * Holds one flight record as a mutable bean: flight number, departure and arrival airport codes
 * and terminals, their times as longs, a business date and a stop flag. Each has a plain getter
 * and setter.
 */
package com.velravia.evalet.entity;

public class FlightInfoData {
	private long id;
	/**
	 * A separate long from deptDateTime; it is not derived from it.
	 */
	private long bizDate;
	/**
	 * Departure and arrival times are separate longs. Nothing checks that arrDateTime comes after
	 * deptDateTime, and an unset time reads as 0.
	 */
	private long deptDateTime;
	private String flightNo;
	private String depAirPortCode;
	private String depTerminal;
	private long arrDateTime;
	private String arrAirPortCode;
	private String arrTerminal;
	/**
	 * Defaults to false, and its getter is isStopFlag rather than getStopFlag.
	 */
	private boolean stopFlag;
	public String getArrAirPortCode() {
		return arrAirPortCode;
	}
	public void setArrAirPortCode(String arrAirPortCode) {
		this.arrAirPortCode = arrAirPortCode;
	}
	public String getArrTerminal() {
		return arrTerminal;
	}
	public void setArrTerminal(String arrTerminal) {
		this.arrTerminal = arrTerminal;
	}
	public long getArrDateTime() {
		return arrDateTime;
	}
	public void setArrDateTime(long arrDateTime) {
		this.arrDateTime = arrDateTime;
	}
	public long getBizDate() {
		return bizDate;
	}
	public void setBizDate(long bizDate) {
		this.bizDate = bizDate;
	}
	public String getDepAirPortCode() {
		return depAirPortCode;
	}
	public void setDepAirPortCode(String depAirPortCode) {
		this.depAirPortCode = depAirPortCode;
	}
	public long getDeptDateTime() {
		return deptDateTime;
	}
	public void setDeptDateTime(long deptDateTime) {
		this.deptDateTime = deptDateTime;
	}
	public String getDepTerminal() {
		return depTerminal;
	}
	public void setDepTerminal(String depTerminal) {
		this.depTerminal = depTerminal;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isStopFlag() {
		return stopFlag;
	}
	public void setStopFlag(boolean stopFlag) {
		this.stopFlag = stopFlag;
	}
	
	
}
