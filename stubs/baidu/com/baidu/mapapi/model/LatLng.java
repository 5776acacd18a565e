/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; a native map renderer no registry
 * serves): a plain view that shows the markers placed on it, no map tiles.
 */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
