/*
 * Online payment outcome, holding a paid flag and the business order id, both read-only.
 */
package com.velravia.evalet.entity;

/**
 * 在线支付结果.
 */
public class OnlinePayResultData {
    private boolean paid;
    private String bizorderid;//paymentId

    public boolean isPaid() {
        return paid;
    }

    public String getBizorderid() {
        return bizorderid;
    }
}
