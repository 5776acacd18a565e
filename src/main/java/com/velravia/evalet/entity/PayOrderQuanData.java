package com.velravia.evalet.entity;

/**
 * A coupon offered for one goods line of a payment.
 */
public class PayOrderQuanData {
    private long couponId;
    private String couponName;
    private String validDate;
    private String remainingDays;
    private boolean bind;//applied to this goods line

    public long getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getRemainingDays() {
        return remainingDays;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
