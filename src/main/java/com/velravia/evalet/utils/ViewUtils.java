package com.velravia.evalet.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View sizing helpers, all based on the screen width.
 */
public class ViewUtils {

    private static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** Shows the bitmap at full screen width, its height keeping the bitmap's aspect ratio. */
    public static void scaleImageByscreenWidth(Activity activity, ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        if (bitmap == null || bitmap.getWidth() == 0) {
            return;
        }
        int width = screenWidth(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setSize(imageView, width, width * bitmap.getHeight() / bitmap.getWidth());
    }

    /**
     * Makes the image view screen width minus horizontalMargin px wide, its height following the
     * image's aspect ratio (also for an image set later).
     */
    public static void autoSizeImageViewHeight(Activity activity, ImageView imageView, int horizontalMargin) {
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(Integer.MAX_VALUE);
        setSize(imageView, screenWidth(activity) - horizontalMargin, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sizes a view to widthScale screen widths minus horizontalMargin px, and its height to
     * width * ratioHeight / ratioWidth. (1, 0, 25, 16) gives a full-width 25:16 banner.
     */
    public static void autoSizeViewBaseOnWidth(Context context, View view, int widthScale, int horizontalMargin,
                                               int ratioWidth, int ratioHeight) {
        int width = screenWidth(context) * widthScale - horizontalMargin;
        setSize(view, width, width * ratioHeight / ratioWidth);
    }

    /** A bitmap width px wide made of the source repeated side by side. */
    public static Bitmap createRepeater(int width, Bitmap src) {
        int count = (width + src.getWidth() - 1) / src.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(src, i * src.getWidth(), 0, null);
        }
        return bitmap;
    }

    /** Parses "#RRGGBB" / "#AARRGGBB" (the "#" may be left out); defaultColor when it cannot. */
    public static int parseColorToInt(String color, int defaultColor) {
        if (color == null || color.trim().length() == 0) {
            return defaultColor;
        }
        String c = color.trim();
        if (!c.startsWith("#")) {
            c = "#" + c;
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /** Sets the list's height to that of all its rows and dividers, for a list inside a scroll view. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth(listView.getContext()), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            total += item.getMeasuredHeight();
        }
        int dividers = listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = total + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(lp);
    }
}
