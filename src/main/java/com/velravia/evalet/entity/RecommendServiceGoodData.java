/*
 * Recommended service goods: id, name, cost as an int in fen, and two display strings.
 */
package com.velravia.evalet.entity;

/**
 * 推荐服务商品. costPriceDispaly keeps the server's spelling.
 */
public class RecommendServiceGoodData {
    private long id;
    private String name;
    /**
     * An int in fen, e.g. 1999 means 19.99 yuan; costPriceDispaly holds the formatted text.
     */
    private int costPrice;//fen
    private String costPriceDispaly;
    private String facePriceDisplay;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCostPrice() {
        return costPrice;
    }

    public String getCostPriceDispaly() {
        return costPriceDispaly;
    }

    public String getFacePriceDisplay() {
        return facePriceDisplay;
    }
}
