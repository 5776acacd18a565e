package com.velravia.evalet.entity;

/**
 * 城市: id and cityName; also cached as JSON in SUtil cityList.
 */
public class CityData {
    private long id;
    private String cityName;

    public long getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }
}
