/*
 * Collects static device and screen helpers: bar heights in pixels from theme attributes or system
 * dimension resources, a permission check for the app's own package, and a MIUI version probe.
 * Where a null check exists, a null context gives 0 or false.
 */
package com.velravia.evalet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;

public class RomUtil {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static final String TAG = RomUtil.class.getCanonicalName();

    public static final boolean isEnable_TranslucentTitleBar = false;

    /**
     * True only when the ro.miui.ui.version.name property is exactly "V6"; an absent property or a
     * read failure gives false.
     */
    private static boolean isMiUIV6() {
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            return "V6".equals(prop.getProperty(KEY_MIUI_VERSION_NAME, ""));
        } catch (final IOException e) {
            Log.e("RomUtil", e.getMessage() + e);
            return false;
        }
    }

    // for action bar
    public static int getActionBarHeight(Context context) {
        if (context == null)
            return 0;

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme lacks actionBarSize, the height stays 0. Otherwise the complex dimension is
        // converted to pixels, so 56dp at density 3.0 gives 168.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    // for status bar
    public static int getStatusBarHeight(Context context) {
        if (context == null)
            return 0;

        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, so the height stays 0.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    // for navigation bar
    public static int getNavigationBarHeight(Context context) {
        // There is no null check here, so a non-null context is required. Because
        // hasDeviceHasNavigationBar returns true, the result depends only on whether the system
        // dimen exists.
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && hasDeviceHasNavigationBar(context)) {
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    public static boolean hasPermission(String permission, Context context) {
        if (context == null)
            return false;

        // Checks the permission against this app's own package name.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasDeviceHasNavigationBar(Context context) {
        return true;
    }

    public static void setStatusBarTextColor(Activity activity, int resId) {
    }

    public static void setStatusBarColor(Activity activity, View titleBar, int drawableId, boolean isPortrate) {
    }
}
