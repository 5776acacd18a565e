/*
 * Groups a CityData, a list of DriverData, an order DetailData and a DaiBoDianItem point into one
 * object. Each field starts null and each setter stores the reference it is given, so the driver
 * list stays null, not empty, until set.
 */
package com.velravia.evalet.entity;

import java.util.List;

/**
 * Des：服务点司机推送数据
 */
public class ServiceOrderData {
	private CityData city;//城市信息
	private List<DriverData> desis;//司机列表
	private DetailData order;//订单信息
	private DaiBoDianItem point;//代泊点信息
	
	public CityData getCity() {
		return city;
	}
	public void setCity(CityData city) {
		this.city = city;
	}
	public List<DriverData> getDesis() {
		return desis;
	}
	public void setDesis(List<DriverData> desis) {
		this.desis = desis;
	}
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
	
	
}
