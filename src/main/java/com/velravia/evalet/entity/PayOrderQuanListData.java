package com.velravia.evalet.entity;

import java.util.List;

/**
 * The coupons a goods line can use, with their total count.
 */
public class PayOrderQuanListData {
    private List<PayOrderQuanData> objects;
    private int totalCount;

    public List<PayOrderQuanData> getObjects() {
        return objects;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
