/*
 * Starts a direct phone call from an activity only once CALL_PHONE is held. In a BaseActivity the
 * check runs through its checkAndRequestPermission callbacks. Any other activity gets a single
 * check with no request, and a missing grant there ends in a toast.
 */
package com.velravia.evalet.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.listener.CheckPermissionListener;

public class CallPhoneUtil {

    /**
     * Dials the number at once (ACTION_CALL), only with CALL_PHONE granted. A BaseActivity asks
     * for the permission when needed; otherwise a missing permission just toasts.
     */
    public static void callPhoneImmediately(final Activity activity, final String phone) {
        final String permission = android.Manifest.permission.CALL_PHONE;
        // BaseActivity comes first since only that path can prompt the user; the fallback can just
        // read the current grant.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).checkAndRequestPermission(permission, new CheckPermissionListener() {
                @Override
                public void onPermissionGranted(String permssion) {
                    call(activity, phone);
                }

                @Override
                public void onPermissionDenied(String permssion) {
                    // A denial ends with this toast, and no call is started.
                    TUtil.s(activity, "暂无拨打电话的权限");
                }
            });
        } else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            call(activity, phone);
        } else {
            TUtil.s(activity, "暂无拨打电话的权限");
        }
    }

    private static void call(Activity activity, String phone) {
        // ACTION_CALL dials without a confirmation screen, unlike ACTION_DIAL, which is why every
        // path checks the permission first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
