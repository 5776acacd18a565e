/*
 * The user's car. The plate region, brand and colour are each held twice, as an id and as display
 * text. A full plate string and a purchase time complete the record.
 */
package com.velravia.evalet.entity;

/**
 * 用户车辆信息.
 */
public class UserCarInfo {
    private long id;
    private long carNoAbbId;
    private String carNo;//full plate, region char first
    private long carBrandId;
    private String carBrand;
    private long carColorId;
    private String carColor;
    /**
     * Epoch milliseconds; e.g. 0 turns into the year 1970 when read in UTC.
     */
    private long purchaseYear;//ms; only the year is read

    public long getId() {
        return id;
    }

    public long getCarNoAbbId() {
        return carNoAbbId;
    }

    public String getCarNo() {
        return carNo;
    }

    public long getCarBrandId() {
        return carBrandId;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public long getCarColorId() {
        return carColorId;
    }

    public String getCarColor() {
        return carColor;
    }

    public long getPurchaseYear() {
        return purchaseYear;
    }
}
