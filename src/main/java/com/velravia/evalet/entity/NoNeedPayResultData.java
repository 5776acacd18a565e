/*
 * Result of a payment needing no online step; holds only the business order id.
 */
package com.velravia.evalet.entity;

/**
 * 零元/余额支付结果.
 */
public class NoNeedPayResultData {
    private String bizOrderId;//paymentId

    public String getBizOrderId() {
        return bizOrderId;
    }
}
