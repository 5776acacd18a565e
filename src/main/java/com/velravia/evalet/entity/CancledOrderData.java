/*
 * Read-only row of the cancelled-order list, holding the name, position, icon and both timestamps
 * as strings.
 */
package com.velravia.evalet.entity;

/**
 * 已取消的订单 (one row of the cancelled-order list).
 */
public class CancledOrderData {
    private String name;
    private String position;
    /**
     * Both times stay as text and nothing here parses them, so the format shown is whatever was
     * received.
     */
    private String createTime;
    private String cancelTime;
    private String icon;

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getIcon() {
        return icon;
    }
}
