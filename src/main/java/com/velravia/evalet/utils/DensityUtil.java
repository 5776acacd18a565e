package com.velravia.evalet.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to px, rounded: dp * density + 0.5, e.g. 80 dp at density 3 gives 240 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
