/*
 * Row of the in-progress order list, mostly read-only values as received. news and check are the
 * only fields with setters, so the client can clear the new-flag and tick rows for combined
 * payment on the same object. Both id and valetOrderId identify orders, and either may be present.
 */
package com.velravia.evalet.entity;

/**
 * 进行中的订单 (one row of the doing-order list).
 */
public class DoingOrderData {
    private long id;//order id
    private String name;
    private String serviceType;//VALET, PARK, TRANSFER, BEAUTY, MAINTENANCE, WASH
    private String status;//e.g. INIT
    private long valetOrderId;//<= 0 means none
    private int valetOrderStatus;
    private String valetPointType;//S = city point
    private String statusDisplay;
    private String position;
    private String createTime;
    /**
     * A double counting fen, e.g. 1250 means 12.50 yuan; paymentDisplay carries the text already
     * formatted.
     */
    private double payment;//fen
    private String paymentDisplay;
    private String icon;
    private String detailUrl;
    /**
     * combinePay and payable are separate flags, and no rule in this class links them to each
     * other or to status.
     */
    private boolean combinePay;
    private boolean payable;
    private boolean news;
    private boolean check;//client side: ticked for combined pay

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getStatus() {
        return status;
    }

    public long getValetOrderId() {
        return valetOrderId;
    }

    public int getValetOrderStatus() {
        return valetOrderStatus;
    }

    public String getValetPointType() {
        return valetPointType;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public String getPosition() {
        return position;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getPayment() {
        return payment;
    }

    public String getPaymentDisplay() {
        return paymentDisplay;
    }

    public String getIcon() {
        return icon;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isCombinePay() {
        return combinePay;
    }

    public boolean isPayable() {
        return payable;
    }

    public boolean isNews() {
        return news;
    }

    /**
     * Changes only this object; every list holding the same row sees the new value at once.
     */
    public void setNews(boolean news) {
        this.news = news;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Same in-place change as setNews; a fresh object starts with check false.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
