/*
 * Stand-in for the mySPIN SDK's map JavaScript bridge (see MySpinServerSDK): the app only
 * asks it for the activity that shows the car's map, which no head unit provides here.
 */
package com.bosch.myspin.serversdk.maps;

import android.app.Activity;

public class MySpinJavaScriptHandler {

    public static Activity getActivity() {
        return null;
    }
}
