package com.velravia.evalet.entity;

/**
 * 商圈 (trade area) entry of the home page.
 */
public class TradeAreaData {
    private String pointName;
    private String pointType;//empty means not clickable
    private String logoUrl;
    private String activeUrl;

    public String getPointName() {
        return pointName;
    }

    public String getPointType() {
        return pointType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getActiveUrl() {
        return activeUrl;
    }
}
