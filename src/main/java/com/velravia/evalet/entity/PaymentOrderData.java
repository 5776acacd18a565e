/*
 * Finished payment with its order items. The server fields are read-only, and needEvaluate is the
 * only value the client sets here.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

/**
 * 已完成的支付单 with its order items.
 */
public class PaymentOrderData {
    private long id;//paymentId
    private String orderNo;
    private String feeDisplay;
    private String payTime;
    private ArrayList<PaymentItemData> items;
    private boolean needEvaluate;//client side

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getFeeDisplay() {
        return feeDisplay;
    }

    public String getPayTime() {
        return payTime;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this payment.
     */
    public ArrayList<PaymentItemData> getItems() {
        return items;
    }

    public boolean isNeedEvaluate() {
        return needEvaluate;
    }

    /**
     * Defaults to false until this setter runs.
     */
    public void setNeedEvaluate(boolean needEvaluate) {
        this.needEvaluate = needEvaluate;
    }
}
