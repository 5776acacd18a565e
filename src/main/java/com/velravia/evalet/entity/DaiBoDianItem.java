package com.velravia.evalet.entity;

/**
 * 代泊点 (valet point). slogn keeps the server's spelling.
 */
public class DaiBoDianItem {
    private long id;
    private String pointName;
    private String slogn;//红色提示, empty when none
    private boolean daibo;//false = 车位已满
    private String activePriceDesc;

    public long getId() {
        return id;
    }

    public String getPointName() {
        return pointName;
    }

    public String getSlogn() {
        return slogn;
    }

    public boolean isDaibo() {
        return daibo;
    }

    public String getActivePriceDesc() {
        return activePriceDesc;
    }
}
