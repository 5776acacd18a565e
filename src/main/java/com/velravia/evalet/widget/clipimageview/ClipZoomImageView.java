/*
 * Keeps a Matrix that scales and moves the image under a centred square frame. fitToFrame computes
 * the smallest scale that covers the frame and centres the image; it runs once a drawable and a
 * size exist, and mNeedFit retries it on each layout until it succeeds. Touch events feed a
 * ScaleGestureDetector for pinch zoom, and the fingers' centre point drives drags. After every
 * drag or zoom step, keepFrameCovered shifts the image so no frame area is left uncovered. clip()
 * renders the view and cuts out the frame.
 */
package com.velravia.evalet.widget.clipimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image of ClipImageLayout: one finger drags it, two fingers zoom it. It always covers the
 * square frame.
 */
class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private int mFramePadding;
    /**
     * True until fitToFrame succeeds. A new drawable or padding sets it again.
     */
    private boolean mNeedFit = true;
    /**
     * The cover scale from fitToFrame. Zoom is kept between this and MAX_ZOOM times this.
     */
    private float mMinScale = 1f;
    private float mLastX, mLastY;
    /**
     * The finger count seen on the previous event, reset to 0 after the gesture ends.
     */
    private int mLastPointerCount;

    ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    /** The square frame: centred, (smaller side - 2 * padding) wide. */
    static RectF frameOf(int width, int height, int padding) {
        // Clamped at 0 so a padding too large for the view gives an empty frame rather than a
        // negative size. Example: 1080x1920 with padding 60 gives side 960, left 60 and top 480.
        float side = Math.max(0, Math.min(width, height) - 2 * padding);
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    void setFramePadding(int px) {
        mFramePadding = px;
        mNeedFit = true;
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mNeedFit = true;
        requestLayout();
        // If the view is already laid out, fit immediately; otherwise onLayout fits once a size
        // exists.
        if (getWidth() > 0) {
            mNeedFit = !fitToFrame();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mNeedFit || changed) {
            mNeedFit = !fitToFrame();
        }
    }

    /** Scales the image to just cover the frame and centres it. */
    private boolean fitToFrame() {
        Drawable d = getDrawable();
        // Returns false with no drawable, no size yet, or no intrinsic size. For example, a
        // ColorDrawable reports -1.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        RectF frame = frameOf(getWidth(), getHeight(), mFramePadding);
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The larger ratio makes both sides cover the frame. Example: a 2000x1000 image with a 960
        // frame gives max(0.48, 0.96) = 0.96, so the image becomes 1920x960.
        mMinScale = Math.max(frame.width() / dw, frame.height() / dh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // This centres the image in the view, which also centres it on the frame, since the frame
        // is centred.
        mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2f, (getHeight() - dh * mMinScale) / 2f);
        setImageMatrix(mMatrix);
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only uniform scales and translations are applied, so MSCALE_X is the current zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back so that no edge of it lies inside the frame. */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect gives the image's on-screen bounds under the current matrix.
        mMatrix.mapRect(rect);
        RectF frame = frameOf(getWidth(), getHeight(), mFramePadding);
        float dx = 0, dy = 0;
        // The scale never drops below mMinScale, so the image is at least as wide and high as the
        // frame. At most one edge per axis can lie inside the frame. Example: a left edge at 80
        // with the frame left at 60 gives dx = -20.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even without a drawable, so nothing below the view reacts to them.
        if (getDrawable() == null) return true;
        mScaleDetector.onTouchEvent(event);
        // Drag by the centre of all fingers, restarting when the finger count changes.
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Averaging all pointers lets a two-finger pinch also pan the image.
        x /= count;
        y /= count;
        // When a finger is added or lifted, the centre point jumps. Re-anchoring here stops that
        // jump from moving the image.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepFrameCovered();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the count at 0, the next gesture always re-anchors on its first event.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // The factor is clamped so the resulting scale stays inside [mMinScale, 4 x mMinScale].
        // Example: scale 1.5 with min 0.5 and factor 2 would reach 3.0 > 2.0, so the factor
        // becomes 2.0 / 1.5.
        if (scale * factor < mMinScale) {
            factor = mMinScale / scale;
        } else if (scale * factor > mMinScale * MAX_ZOOM) {
            factor = mMinScale * MAX_ZOOM / scale;
        }
        // Scaling about the focus point keeps the spot between the fingers fixed.
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepFrameCovered();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is needed for the detector to go on calling onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /** Draws the view and cuts out the frame. */
    Bitmap clip() {
        // The whole view is drawn, background included. The frame's float coordinates are then
        // truncated to ints for the crop.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        RectF frame = frameOf(getWidth(), getHeight(), mFramePadding);
        return Bitmap.createBitmap(whole, (int) frame.left, (int) frame.top,
                (int) frame.width(), (int) frame.height());
    }
}
