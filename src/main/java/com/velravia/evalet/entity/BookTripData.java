/*
 * Collects the trip booking choices: flight time and number, the chosen airport meeting point, the
 * valet point, the parked car data and the planned supply time.
 */
package com.velravia.evalet.entity;

public class BookTripData {
	
	/**
	 * Both flightTime and planTime start at 0, so a 0 read back means either never set or
	 * explicitly set to zero.
	 */
	private long flightTime = 0;
	private String flightNo;
	/**
	 * The three nested objects stay null until their setters run, so readers should check them
	 * before dereferencing.
	 */
	private MeetingPointData meetingAddress;//乘客选择的机场集合地点
	private DaiBoDianItem valetpointInfo;//服务份的代泊点信息
	private CarParkData parkinfo;//乘客车辆和取车证件
	private long planTime = 0;//供车时间（乘客选择）

	public long getFlightTime() {
		return flightTime;
	}
	public void setFlightTime(long flightTime) {
		this.flightTime = flightTime;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public MeetingPointData getMeetingAddress() {
		return meetingAddress;
	}
	public void setMeetingAddress(MeetingPointData meetingAddress) {
		this.meetingAddress = meetingAddress;
	}
	public DaiBoDianItem getValetpointInfo() {
		return valetpointInfo;
	}
	public void setValetpointInfo(DaiBoDianItem valetpointInfo) {
		this.valetpointInfo = valetpointInfo;
	}
	public CarParkData getParkinfo() {
		return parkinfo;
	}
	public void setParkinfo(CarParkData parkinfo) {
		this.parkinfo = parkinfo;
	}
	public long getPlanTime() {
		return planTime;
	}
	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}
	


	
}
