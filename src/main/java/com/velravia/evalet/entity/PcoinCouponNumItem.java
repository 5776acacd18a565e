/*
 * Bundles an int couCount and an int amount with a nested PcoinNumData object, each stored as set.
 */
package com.velravia.evalet.entity;

public class PcoinCouponNumItem {

    private int couCount;
    private int amount;
    private PcoinNumData pCoin;

    public int getCouCount() {
        return couCount;
    }

    public void setCouCount(int couCount) {
        this.couCount = couCount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The accessor names keep pCoin's lowercase p, giving getpCoin and setpCoin; the nested object
     * is returned by reference and is null until set.
     */
    public PcoinNumData getpCoin() {
        return pCoin;
    }

    public void setpCoin(PcoinNumData pCoin) {
        this.pCoin = pCoin;
    }
}
