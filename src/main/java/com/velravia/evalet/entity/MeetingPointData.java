/*
 * Describes one meeting point as plain fields: two int ids, terminal and address text, a valet
 * name, a closed code, float coordinates and a creation time. Setters store and getters return
 * values unchanged, with no validation.
 */
package com.velravia.evalet.entity;

public class MeetingPointData {

    /**
     * id and valetId are ints, while most records in this package use long ids.
     */
    private int id;
    private int valetId;
    private String airTerminal;
    private String meetingAddress;
    private String valetName;
    /**
     * An int rather than a boolean; this class gives no meaning to particular values, and an unset
     * field reads as 0.
     */
    private int closed;
    /**
     * lat and lon are floats, which keep about seven significant digits, so a coordinate such as
     * 121.473701 is held only to roughly 121.4737.
     */
    private float lat;
    private float lon;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getValetId() {
        return valetId;
    }

    public void setValetId(int valetId) {
        this.valetId = valetId;
    }

    public String getAirTerminal() {
        return airTerminal;
    }

    public void setAirTerminal(String airTerminal) {
        this.airTerminal = airTerminal;
    }

    public String getMeetingAddress() {
        return meetingAddress;
    }

    public void setMeetingAddress(String meetingAddress) {
        this.meetingAddress = meetingAddress;
    }

    public String getValetName() {
        return valetName;
    }

    public void setValetName(String valetName) {
        this.valetName = valetName;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
