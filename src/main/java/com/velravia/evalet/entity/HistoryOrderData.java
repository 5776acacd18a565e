package com.velravia.evalet.entity;

import java.util.List;

/**
 * One page of finished payments.
 */
public class HistoryOrderData {
    private List<PaymentOrderData> objects;

    public List<PaymentOrderData> getObjects() {
        return objects;
    }
}
