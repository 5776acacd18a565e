/*
 * Wraps one page of cancelled-order rows; getObjects hands back the stored list itself, null if
 * never set.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

/**
 * One page of cancelled orders.
 */
public class CancledOrderListData {
    private ArrayList<CancledOrderData> objects;

    public ArrayList<CancledOrderData> getObjects() {
        return objects;
    }
}
