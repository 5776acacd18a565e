/*
 * Read-only holder for a launch advert's image url, target url and an int times count, with no
 * setters.
 */
package com.velravia.evalet.entity;

/**
 * 启动广告 (launch advert).
 */
public class ActiveAdviceData {
    private String imageUrl;
    private String targetUrl;
    private int times;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getTimes() {
        return times;
    }
}
