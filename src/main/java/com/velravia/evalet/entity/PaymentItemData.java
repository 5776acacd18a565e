package com.velravia.evalet.entity;

/**
 * One item of a finished payment.
 */
public class PaymentItemData {
    private String name;
    private String icon;
    private String evaluate;//NONE, INIT, GOOD or BAD

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getEvaluate() {
        return evaluate;
    }
}
