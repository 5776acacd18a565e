/*
 * Mall payment reply, holding a paid flag and a url, both read-only.
 */
package com.velravia.evalet.entity;

/**
 * 商城支付结果.
 */
public class EMallPayResultData {
    private boolean tradePaid;
    private String url;

    public boolean isTradePaid() {
        return tradePaid;
    }

    public String getUrl() {
        return url;
    }
}
