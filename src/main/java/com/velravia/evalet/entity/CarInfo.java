/*
 * Holds either a full user car record or just the number of years since the car was bought.
 */
package com.velravia.evalet.entity;

public class CarInfo {
	private UserCarInfo userCar;
	private int yearsAago; //购车多长时间，只有这个有值，userCar会 null
	

	public UserCarInfo getUserCar() {
		return userCar;
	}

	public void setUserCar(UserCarInfo userCar) {
		this.userCar = userCar;
	}

	public int getYearsAago() {
		return yearsAago;
	}

	public void setYearsAago(int yearsAago) {
		this.yearsAago = yearsAago;
	}
	
	
}
