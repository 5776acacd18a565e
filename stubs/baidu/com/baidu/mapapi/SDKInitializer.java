/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; a native map renderer no registry
 * serves): a plain view that shows the markers placed on it, no map tiles.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
