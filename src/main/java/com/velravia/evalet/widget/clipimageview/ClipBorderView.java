/*
 * Dims the area outside the crop frame and outlines the frame in white. It takes the frame from
 * ClipZoomImageView.frameOf with the same padding, so the overlay matches the area clip() cuts
 * out.
 */
package com.velravia.evalet.widget.clipimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Overlay of ClipImageLayout: dims everything outside the square frame and draws its border.
 */
class ClipBorderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFramePadding;

    ClipBorderView(Context context) {
        super(context);
    }

    void setFramePadding(int px) {
        mFramePadding = px;
        // A redraw is needed because the padding changes the frame's position and size.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        RectF frame = ClipZoomImageView.frameOf(w, h, mFramePadding);
        mPaint.setStyle(Paint.Style.FILL);
        // Color 0xAA000000 is black at about two-thirds opacity.
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, w, frame.top, mPaint);
        canvas.drawRect(0, frame.bottom, w, h, mPaint);
        // The left and right bands span only from the frame's top to its bottom, so they do not
        // overlap the top and bottom bands and double the dimming.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(frame, mPaint);
    }
}
