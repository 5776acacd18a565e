/*
 * Carries one HongBao record: a long id, a comment, a face price, a valid-until value and a
 * corner-mark flag, each stored and returned unchanged.
 */
package com.velravia.evalet.entity;

public class HongBaoData {
    private String comment;
    /**
     * Stored as a String, unlike the double facePrice in GoodsDetailData, so any numeric use needs
     * parsing by the caller.
     */
    private String facePrice;
    private long id;
    /**
     * Defaults to false and is read through isShowCornerMark.
     */
    private boolean showCornerMark;
    /**
     * Kept as text, so comparing it with a time needs parsing elsewhere.
     */
    private String validUntil;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFacePrice() {
        return facePrice;
    }

    public void setFacePrice(String facePrice) {
        this.facePrice = facePrice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isShowCornerMark() {
        return showCornerMark;
    }

    public void setShowCornerMark(boolean showCornerMark) {
        this.showCornerMark = showCornerMark;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }
}
