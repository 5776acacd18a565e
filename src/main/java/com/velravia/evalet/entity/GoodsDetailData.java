/*
 * Holds one goods-and-order detail record as plain mutable fields, each with a getter and a
 * setter. The fields cover goods and shop names, a time range, fees, payment figures, order
 * identity and status, and coupons. Every setter stores its argument and every getter returns the
 * stored value, so keeping related fields consistent is up to whoever fills the object. Fields
 * that are never set keep Java defaults: 0 or false for primitives, null for strings and the
 * coupon list.
 */
package com.velravia.evalet.entity;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one creates an instance with all fields
 * at defaults, and values arrive only through the setters.
 */
public class GoodsDetailData {

       /**
        * Text for the discount, stored apart from the numeric discount below; setting one never
        * updates the other, so both must be set together.
        */
       private String discountDisplay;
       /**
        * Read through isDiscountable and false by default; no method ties it to the discount
        * value, so a nonzero discount can sit beside false.
        */
       private boolean discountable;
       private double discount;
       private String desName;
       /**
        * Paired with desName; neither is checked, and an unset value reads as 0.
        */
       private long desid;
       private double facePrice;
       private long goodsId;
       private String goodsName;
       private String shopName;
       /**
        * startTime and stopTime are raw longs with separate display strings; nothing here orders
        * them or checks that stopTime is not before startTime.
        */
       private long startTime;
       private long stopTime;
       private String startTimeDisplay;
       private String stopTimeDisplay;
       /**
        * serviceTime and serviceTimeDisplay are likewise independent; setting the number leaves
        * the text unchanged.
        */
       private long serviceTime;
       private String serviceTimeDisplay;
       /**
        * valetParkFee and parkToValetFee are stored apart from totalServiceFee and no method sums
        * them, so parts of 200 and 50 beside a total of 300 are kept exactly as given.
        */
       private long valetParkFee;
       private String valetParkFeeDisplay;
       /**
        * Declared int, unlike the long fee fields around it, so it cannot itself hold more than
        * Integer.MAX_VALUE, though it widens without loss when added to a long.
        */
       private int parkToValetFee;
       private String parkToValetFeeDisplay;
       private long totalServiceFee;
       private String totalServiceFeeDisplay;
       /**
        * Two String fields declared in one statement, each with its own getter and setter further
        * down.
        */
       private String xferFromValet,xferToValet;
       private String valetPointName;
       /**
        * amount, pcoin, receipt and payment are independent doubles; no method derives payment
        * from amount or receipt, so each holds whatever was last set.
        */
       private double amount;
       /**
        * id, uid and orderId are separate longs that default to 0; nothing links them or rejects
        * 0.
        */
       private long id;
       private long uid;
       private long orderId;
       /**
        * createTime and updateTime are raw longs with no display strings, unlike the start, stop
        * and service times.
        */
       private long createTime;
       private long updateTime;
       /**
        * A text order number kept beside the numeric orderId, with nothing keeping the two in
        * step.
        */
       private String orderNo;
       /**
        * status and orderType are free strings; no enum or check limits their values.
        */
       private String status;
       private String orderType;
       private int score;
       private double pcoin;
       private double receipt;
       private double payment;
       private String phone;
       private String canceler;

       /**
        * Stays null until setCouponList is called; the getter hands back the same reference, so
        * callers should check for null before iterating.
        */
       private List<CouponListData> couponList;
       /**
        * Single-coupon fields kept beside couponList; nothing ties couponId to any entry in that
        * list.
        */
       private long couponId;
       private String couponName;
       private double couponPrice;
       private double couponCostPrice;
       /**
        * costPrice and couponCostPrice are separate doubles, and neither is derived from facePrice
        * or couponPrice.
        */
       private double costPrice;
       private boolean sentCoupon;

       public String getDiscountDisplay() {
           return discountDisplay;
       }

       public void setDiscountDisplay(String discountDisplay) {
           this.discountDisplay = discountDisplay;
       }

       public boolean isDiscountable() {
           return discountable;
       }

       public void setDiscountable(boolean discountable) {
           this.discountable = discountable;
       }

       public double getDiscount() {
           return discount;
       }

       public void setDiscount(double discount) {
           this.discount = discount;
       }

public double getAmount() {
    return amount;
}

public void setAmount(double amount) {
    this.amount = amount;
}

public String getCanceler() {
    return canceler;
}

public void setCanceler(String canceler) {
    this.canceler = canceler;
}

public double getCostPrice() {
    return costPrice;
}

public void setCostPrice(double costPrice) {
    this.costPrice = costPrice;
}

public double getCouponCostPrice() {
    return couponCostPrice;
}

public void setCouponCostPrice(double couponCostPrice) {
    this.couponCostPrice = couponCostPrice;
}

public long getCouponId() {
    return couponId;
}

public void setCouponId(long couponId) {
    this.couponId = couponId;
}

public List<CouponListData> getCouponList() {
    return couponList;
}

/**
 * Stores the caller's list itself rather than a copy, so later changes to that list show through
 * getCouponList.
 */
public void setCouponList(List<CouponListData> couponList) {
    this.couponList = couponList;
}

public String getCouponName() {
    return couponName;
}

public void setCouponName(String couponName) {
    this.couponName = couponName;
}

public double getCouponPrice() {
    return couponPrice;
}

public void setCouponPrice(double couponPrice) {
    this.couponPrice = couponPrice;
}

public long getCreateTime() {
    return createTime;
}

public void setCreateTime(long createTime) {
    this.createTime = createTime;
}

public String getDesName() {
    return desName;
}

public void setDesName(String desName) {
    this.desName = desName;
}

public long getDesid() {
    return desid;
}

public void setDesid(long desid) {
    this.desid = desid;
}

public double getFacePrice() {
    return facePrice;
}

public void setFacePrice(double facePrice) {
    this.facePrice = facePrice;
}

public long getGoodsId() {
    return goodsId;
}

public void setGoodsId(long goodsId) {
    this.goodsId = goodsId;
}

public String getGoodsName() {
    return goodsName;
}

public void setGoodsName(String goodsName) {
    this.goodsName = goodsName;
}

public long getId() {
    return id;
}

public void setId(long id) {
    this.id = id;
}

public long getOrderId() {
    return orderId;
}

public void setOrderId(long orderId) {
    this.orderId = orderId;
}

public String getOrderNo() {
    return orderNo;
}

public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
}

public String getOrderType() {
    return orderType;
}

public void setOrderType(String orderType) {
    this.orderType = orderType;
}

public double getPayment() {
    return payment;
}

public void setPayment(double payment) {
    this.payment = payment;
}

public double getPcoin() {
    return pcoin;
}

public void setPcoin(double pcoin) {
    this.pcoin = pcoin;
}

public String getPhone() {
    return phone;
}

public void setPhone(String phone) {
    this.phone = phone;
}

public double getReceipt() {
    return receipt;
}

public void setReceipt(double receipt) {
    this.receipt = receipt;
}

public int getScore() {
    return score;
}

public void setScore(int score) {
    this.score = score;
}

public boolean isSentCoupon() {
    return sentCoupon;
}

public void setSentCoupon(boolean sentCoupon) {
    this.sentCoupon = sentCoupon;
}

public long getServiceTime() {
    return serviceTime;
}

public void setServiceTime(long serviceTime) {
    this.serviceTime = serviceTime;
}

public String getServiceTimeDisplay() {
    return serviceTimeDisplay;
}

public void setServiceTimeDisplay(String serviceTimeDisplay) {
    this.serviceTimeDisplay = serviceTimeDisplay;
}

public String getShopName() {
    return shopName;
}

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getStartTimeDisplay() {
        return startTimeDisplay;
    }

    public void setStartTimeDisplay(String startTimeDisplay) {
        this.startTimeDisplay = startTimeDisplay;
    }

    public String getStopTimeDisplay() {
        return stopTimeDisplay;
    }

    public void setStopTimeDisplay(String stopTimeDisplay) {
        this.stopTimeDisplay = stopTimeDisplay;
    }

    public String getValetPointName() {
        return valetPointName;
    }

    public void setValetPointName(String valetPointName) {
        this.valetPointName = valetPointName;
    }

    public String getXferFromValet() {
        return xferFromValet;
    }

    public void setXferFromValet(String xferFromValet) {
        this.xferFromValet = xferFromValet;
    }

    public String getXferToValet() {
        return xferToValet;
    }

    public void setXferToValet(String xferToValet) {
        this.xferToValet = xferToValet;
    }

    public String getTotalServiceFeeDisplay() {
        return totalServiceFeeDisplay;
    }

    public void setTotalServiceFeeDisplay(String totalServiceFeeDisplay) {
        this.totalServiceFeeDisplay = totalServiceFeeDisplay;
    }

    /**
     * Returns the stored total only; it is not recomputed from the two fee parts.
     */
    public long getTotalServiceFee() {
        return totalServiceFee;
    }

    public void setTotalServiceFee(long totalServiceFee) {
        this.totalServiceFee = totalServiceFee;
    }

    public long getValetParkFee() {
        return valetParkFee;
    }

    public void setValetParkFee(long valetParkFee) {
        this.valetParkFee = valetParkFee;
    }

    public String getValetParkFeeDisplay() {
        return valetParkFeeDisplay;
    }

    public void setValetParkFeeDisplay(String valetParkFeeDisplay) {
        this.valetParkFeeDisplay = valetParkFeeDisplay;
    }

    public int getParkToValetFee() {
        return parkToValetFee;
    }

    public void setParkToValetFee(int parkToValetFee) {
        this.parkToValetFee = parkToValetFee;
    }

    public String getParkToValetFeeDisplay() {
        return parkToValetFeeDisplay;
    }

    public void setParkToValetFeeDisplay(String parkToValetFeeDisplay) {
        this.parkToValetFeeDisplay = parkToValetFeeDisplay;
    }
}
