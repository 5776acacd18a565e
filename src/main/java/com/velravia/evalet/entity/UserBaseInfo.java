/*
 * Holds a user's base profile: the carPcoinValue and personInfoPcoinValue ints, years and service
 * counts, two show flags, an age-bracket option list, and nested UserPersonInfo and UserCarInfo
 * objects. Every member is a plain field behind a getter and setter with no checks. The ints
 * default to 0, the booleans to false and the object fields to null.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class UserBaseInfo {
	/**
	 * Stored apart from userCar and userCarIsShow; setting one of them never changes the others.
	 */
	private int carPcoinValue;
	/**
	 * 开车许多年
	 */
	private int yearsAago;
	
	/**
	 * 服务几次
	 */

	private int serviceTimes;
	/**
	 * Kept apart from userPersonInfo and personInfoIsShow; the class never derives it from them.
	 */
	private int personInfoPcoinValue;
	/**
	 * 个人照片信息是否显示
	 */
	private boolean personInfoIsShow;
	/**
	 * 车辆照片信息是否显示
	 */
	private boolean userCarIsShow;
	
	
	/**
	 * Stored by reference, so a caller that changes the list it passed in, or the list it got
	 * back, changes this object's contents too; it is null, not empty, until set.
	 */
	private ArrayList<SimpleSelectedData> ageBracketList;
	public ArrayList<SimpleSelectedData> getAgeBracketList() {
		return ageBracketList;
	}
	public void setAgeBracketList(ArrayList<SimpleSelectedData> ageBracketList) {
		this.ageBracketList = ageBracketList;
	}
	/**
	 * 个人信息基本信息
	 */
	private UserPersonInfo userPersonInfo;
	/**
	 * 车辆信息
	 */
	private UserCarInfo userCar;
	
	
	public int getCarPcoinValue() {
		return carPcoinValue;
	}
	public void setCarPcoinValue(int carPcoinValue) {
		this.carPcoinValue = carPcoinValue;
	}
	public int getPersonInfoPcoinValue() {
		return personInfoPcoinValue;
	}
	public void setPersonInfoPcoinValue(int personInfoPcoinValue) {
		this.personInfoPcoinValue = personInfoPcoinValue;
	}
	public int getServiceTimes() {
		return serviceTimes;
	}
	public void setServiceTimes(int serviceTimes) {
		this.serviceTimes = serviceTimes;
	}
	public int getYearsAago() {
		return yearsAago;
	}
	public void setYearsAago(int yearsAago) {
		this.yearsAago = yearsAago;
	}
	
	
	public boolean isPersonInfoIsShow() {
		return personInfoIsShow;
	}
	public void setPersonInfoIsShow(boolean personInfoIsShow) {
		this.personInfoIsShow = personInfoIsShow;
	}
	public boolean isUserCarIsShow() {
		return userCarIsShow;
	}
	public void setUserCarIsShow(boolean userCarIsShow) {
		this.userCarIsShow = userCarIsShow;
	}
	public UserPersonInfo getUserPersonInfo() {
		return userPersonInfo;
	}
	public void setUserPersonInfo(UserPersonInfo userPersonInfo) {
		this.userPersonInfo = userPersonInfo;
	}
	public UserCarInfo getUserCar() {
		return userCar;
	}
	public void setUserCar(UserCarInfo userCar) {
		this.userCar = userCar;
	}
	
}
