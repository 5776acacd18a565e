/*
 * Reports whether the device has an active network; a null context gives false.
 */
package com.velravia.evalet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {
    public static boolean isNetworkConnected(Context context) {//判断当前是否有活动网络
        if (context == null)
            return false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Any active network counts, whether or not it is yet connected.
        return mNetworkInfo != null;
    }
}
