/*
 * Groups payable order items with list-level values: text totals and discount, a long paymet, two
 * pay flags and an order-id string. The items list is held by reference, and the totals are stored
 * as given rather than computed from the items.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class PayOrderListData {
    private String totalFee;
    private String discountPrice;
    /**
     * A long, while the totals beside it are strings; nothing converts between them.
     */
    private long paymet;
    private boolean payAble;
    private boolean balancePayAble;
    /**
     * A single String rather than a list, so splitting it into separate ids is up to the caller.
     */
    private String orderIds;
    private ArrayList<PayOrderData> items;
    private String totalReceipt;

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public long getPaymet() {
        return paymet;
    }

    public void setPaymet(long paymet) {
        this.paymet = paymet;
    }

    public boolean isPayAble() {
        return payAble;
    }

    public void setPayAble(boolean payAble) {
        this.payAble = payAble;
    }

    public boolean isBalancePayAble() {
        return balancePayAble;
    }

    public void setBalancePayAble(boolean balancePayAble) {
        this.balancePayAble = balancePayAble;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public ArrayList<PayOrderData> getItems() {
        return items;
    }

    /**
     * Stores the caller's ArrayList itself, so later changes to it show here; an empty or null
     * list is accepted as is.
     */
    public void setItems(ArrayList<PayOrderData> items) {
        this.items = items;
    }

    public String getTotalReceipt() {
        return totalReceipt;
    }

    public void setTotalReceipt(String totalReceipt) {
        this.totalReceipt = totalReceipt;
    }
}
