/*
 * Stand-in for the Baidu location SDK (com.baidu.location; a location service no registry
 * serves): it hands the platform's last known location to the listener. The city is left
 * to the server (getCityByLonAndLat).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
