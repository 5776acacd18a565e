package com.velravia.evalet.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush helpers.
 */
public class JPUtils {

    /** Stops push delivery, on logout or server switch. */
    public static void stopPush(Context context) {
        JPushInterface.stopPush(context.getApplicationContext());
    }
}
