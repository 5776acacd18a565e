package com.velravia.evalet.entity;

/**
 * 车场 (car park) with its position.
 */
public class CarParkData {
    private long id;
    private String name;
    private String address;
    private double lat;
    private double lon;
    private boolean selected;//client side: the row picked in the list

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
