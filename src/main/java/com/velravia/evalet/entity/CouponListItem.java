/*
 * Holds one page of CouponListData rows; getObjects returns the stored list, not a copy.
 */
package com.velravia.evalet.entity;

import java.util.List;

/**
 * One page of coupons.
 */
public class CouponListItem {
    private List<CouponListData> objects;

    public List<CouponListData> getObjects() {
        return objects;
    }
}
