/*
 * Parameters for one online payment, all read-only strings. The group from appid to sign matches
 * the fields of a WeChat PayReq, while payInfo serves Alipay on its own.
 */
package com.velravia.evalet.entity;

/**
 * 在线支付参数: the WeChat PayReq fields, or the Alipay payInfo.
 */
public class OnlinePayParameData {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as a string, so no numeric conversion happens before it is handed on.
     */
    private String timestamp;
    /**
     * Named packageValue because package is a reserved word in Java and cannot be a field name.
     */
    private String packageValue;
    private String sign;
    private String extData;
    private String payInfo;//Alipay order string
    private String tradeNo;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
