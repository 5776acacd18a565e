/*
 * Stacks a full-size ClipZoomImageView and a full-size ClipBorderView in one RelativeLayout. The
 * frame padding, converted once from dp to px, goes to both views so the drawn frame and the
 * cut-out area match. Callers set the image through getBaseImageView and get the cropped result
 * from clip().
 */
package com.velravia.evalet.widget.clipimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velravia.evalet.utils.DensityUtil;

/**
 * Crop box for the avatar: a zoomable, draggable image under a square frame. clip() returns the
 * part of the image inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
    private ClipZoomImageView mZoomImageView;
    private ClipBorderView mBorderView;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomImageView = new ClipZoomImageView(context);
        mBorderView = new ClipBorderView(context);
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The border view is added second, so it draws on top of the image.
        addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The default frame padding is 20 dp on each side.
        setHorizontalPadding(20);
    }

    /**
     * 设置裁剪框与左右边的距离(dp)
     */
    public void setHorizontalPadding(int dp) {
        // The same pixel value goes to both children. A padding given to only one would draw a
        // frame different from the area clip() returns.
        int px = DensityUtil.dip2px(getContext(), dp);
        mZoomImageView.setFramePadding(px);
        mBorderView.setFramePadding(px);
    }

    public ImageView getBaseImageView() {
        return mZoomImageView;
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }
}
