/*
 * Read-only message record. type is an int code, and url matters only for types outside the listed
 * codes. createTimeDisplay is text that is already formatted and never parsed here.
 */
package com.velravia.evalet.entity;

/**
 * 消息 (one message).
 */
public class NotificationData {
    private String title;
    private String content;
    private String createTimeDisplay;
    private String url;
    private int type;//1 coupons, 7 personal info, 8 points, else open url

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTimeDisplay() {
        return createTimeDisplay;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
