package com.velravia.evalet.entity;

/**
 * 首页 banner; also cached as JSON.
 */
public class ADBannerData {
    private String url;//click target, may be empty
    private String newphoto;//image url

    public String getUrl() {
        return url;
    }

    public String getNewphoto() {
        return newphoto;
    }
}
