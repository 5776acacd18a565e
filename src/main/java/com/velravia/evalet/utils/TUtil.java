package com.velravia.evalet.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. A plain Toast rather than widget.EvaletToast: that one adds a TYPE_TOAST window
 * itself, which Android 8 and later refuse to apps.
 */
public class TUtil {

    public static void s(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
