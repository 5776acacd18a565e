/*
 * Bundles a FlightInfoData, one DaiBoDianItem valet point, and lists of MeetingPointData and
 * CarParkData. The list setters keep the caller's list reference and the getters return that same
 * reference, so a change made through either side shows up in the other. Both lists start as null
 * rather than empty.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class SearchValetPointByFlightData {
	private FlightInfoData flightInfoVo;//航班信息
	private DaiBoDianItem valetPoint;//代泊点
	private List<MeetingPointData> meetingAddressList;//会面点列表
	private List<CarParkData> valetParkList;//车场列表
	public FlightInfoData getFlightInfoVo() {
		return flightInfoVo;
	}
	public void setFlightInfoVo(FlightInfoData flightInfoVo) {
		this.flightInfoVo = flightInfoVo;
	}
	public DaiBoDianItem getValetPoint() {
		return valetPoint;
	}
	public void setValetPoint(DaiBoDianItem valetPoint) {
		this.valetPoint = valetPoint;
	}
	public List<MeetingPointData> getMeetingAddressList() {
		return meetingAddressList;
	}
	public void setMeetingAddressList(List<MeetingPointData> meetingAddressList) {
		this.meetingAddressList = meetingAddressList;
	}
	public List<CarParkData> getValetParkList() {
		return valetParkList;
	}
	public void setValetParkList(List<CarParkData> valetParkList) {
		this.valetParkList = valetParkList;
	}
	
}
