/*
 * Groups a city with three lists of DaiBoDianItem entries, kept as separate airport, city and
 * airportZizhu point lists.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class DaiBoDianData {
	private CityData city;
	/**
	 * The getters return these lists and the setters store them by reference, with no copying.
	 * Each list is null until its setter runs, so callers should check for null before iterating.
	 */
	private ArrayList<DaiBoDianItem> airportPointList;
	private ArrayList<DaiBoDianItem> cityPointList;
	private ArrayList<DaiBoDianItem> airportZizhuPointList;

	public ArrayList<DaiBoDianItem> getAirportZizhuPointList() {
		return airportZizhuPointList;
	}

	public void setAirportZizhuPointList(
			ArrayList<DaiBoDianItem> airportZizhuPointList) {
		this.airportZizhuPointList = airportZizhuPointList;
	}

	public CityData getCity() {
		return city;
	}

	public void setCity(CityData city) {
		this.city = city;
	}

	public ArrayList<DaiBoDianItem> getAirportPointList() {
		return airportPointList;
	}

	public void setAirportPointList(ArrayList<DaiBoDianItem> airportPointList) {
		this.airportPointList = airportPointList;
	}

	public ArrayList<DaiBoDianItem> getCityPointList() {
		return cityPointList;
	}

	public void setCityPointList(ArrayList<DaiBoDianItem> cityPointList) {
		this.cityPointList = cityPointList;
	}

}
