/*
 * Describes one payable order item: name, ids, a price, discount values and two discount flags.
 * Price and discount are strings, so arithmetic on them needs parsing. The flags are independent
 * booleans that nothing reconciles with each other or with the discount text.
 */
package com.velravia.evalet.entity;

public class PayOrderData {

    private String orderName;
    /**
     * Its accessors are getmOrderId and setmOrderId, keeping the field's lowercase m.
     */
    private long mOrderId;
    private long orderGoodsid;
    private String orderGoodsPrice;
    /**
     * discount, discountDisplay and discountType are three free strings set independently.
     */
    private String discount;
    private String discountDisplay;
    private String discountType;
    /**
     * ableDiscount and usedDiscount both default to false; nothing prevents usedDiscount being
     * true while ableDiscount is false.
     */
    private boolean ableDiscount;
    private boolean usedDiscount;

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public long getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(long mOrderId) {
        this.mOrderId = mOrderId;
    }

    public long getOrderGoodsid() {
        return orderGoodsid;
    }

    public void setOrderGoodsid(long orderGoodsid) {
        this.orderGoodsid = orderGoodsid;
    }

    public String getOrderGoodsPrice() {
        return orderGoodsPrice;
    }

    public void setOrderGoodsPrice(String orderGoodsPrice) {
        this.orderGoodsPrice = orderGoodsPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountDisplay() {
        return discountDisplay;
    }

    public void setDiscountDisplay(String discountDisplay) {
        this.discountDisplay = discountDisplay;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public boolean isAbleDiscount() {
        return ableDiscount;
    }

    public void setAbleDiscount(boolean ableDiscount) {
        this.ableDiscount = ableDiscount;
    }

    public boolean isUsedDiscount() {
        return usedDiscount;
    }

    public void setUsedDiscount(boolean usedDiscount) {
        this.usedDiscount = usedDiscount;
    }
}
