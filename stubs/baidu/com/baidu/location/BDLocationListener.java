/*
 * Stand-in for the Baidu location SDK (com.baidu.location; a location service no registry
 * serves): it hands the platform's last known location to the listener, with the address
 * (city) from Baidu's reverse geocoding when the option asks for it (the stub server answers it).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
