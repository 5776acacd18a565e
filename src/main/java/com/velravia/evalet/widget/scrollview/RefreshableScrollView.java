/*
 * Lets the user pull a header down from the top of the scroll view. setHeaderRefreshView moves the
 * single XML child into an inner container and puts the header above it. The header's top margin
 * is set to the pulled offset minus its measured height during onMeasure, followed by a second
 * measure. Touch handling intercepts a downward drag at the top, grows the offset at half the
 * finger distance, and on release either holds the header open and calls onRefresh, or collapses
 * it. Callers end a refresh with finishRefresh.
 */
package com.velravia.evalet.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with a pull-down header. Its XML child is moved into an inner vertical LinearLayout
 * below the header; the header stays hidden behind a negative margin and comes out as far as the
 * user pulls past the top.
 */
public class RefreshableScrollView extends ScrollView {
    /** Finger distance to pull distance */
    private static final float DRAG_RATE = 0.5f;

    /**
     * The scaled touch slop: the minimum downward move before the gesture is taken from the
     * children.
     */
    private final int mTouchSlop;
    private LinearLayout mContainer;
    private HeaderRefreshView mHeaderView;
    /** Pull distance at which a released header refreshes (0: the header's full height) */
    private int mEffectedHeight;
    /** Visible height of the header */
    private int mHeaderOffset;
    /**
     * True from the first downward move at the top until release. While true, moves resize the
     * header instead of scrolling.
     */
    private boolean mPullingHeader;
    /**
     * True from a release past the trigger until finishRefresh. New pulls are refused while it is
     * set.
     */
    private boolean mRefreshing;
    private float mDownY;
    private float mLastY;
    /**
     * A float that accumulates fractional finger steps; the header offset is its integer part.
     */
    private float mPullDistance;

    public RefreshableScrollView(Context context) {
        this(context, null);
    }

    public RefreshableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderRefreshView(HeaderRefreshView headerView) {
        // Call this after the XML child exists, because getContainer moves child 0 only if one is
        // present.
        LinearLayout container = getContainer();
        if (mHeaderView != null) {
            container.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        // Index 0 puts the header above the content.
        container.addView(headerView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    /**
     * 下拉多高(px)松手时刷新
     */
    public void setEffectedHeight(int effectedHeight) {
        mEffectedHeight = effectedHeight;
    }

    /**
     * 结束刷新，收起头部
     */
    public void finishRefresh() {
        // A finger still pulling keeps the pull.
        if (mPullingHeader) return;
        // The header counts as open when a refresh is running or a partial pull left an offset.
        boolean open = mRefreshing || mHeaderOffset != 0;
        mRefreshing = false;
        // When already closed, no layout pass or reset() call is made.
        if (!open) return;
        mHeaderOffset = 0;
        requestLayout();
        if (mHeaderView != null) mHeaderView.reset();
    }

    private LinearLayout getContainer() {
        if (mContainer == null) {
            mContainer = new LinearLayout(getContext());
            mContainer.setOrientation(LinearLayout.VERTICAL);
            // Only the first child is moved, since a ScrollView holds a single direct child.
            if (getChildCount() > 0) {
                View content = getChildAt(0);
                removeViewAt(0);
                mContainer.addView(content, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return mContainer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The margin needs the measured height, so measure again when it changes.
        if (applyOffsets()) {
            // The margin changed after the first measure, so the container is marked dirty and
            // everything is measured again with the new margin.
            mContainer.forceLayout();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean applyOffsets() {
        boolean changed = false;
        if (mHeaderView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
            // Example: a 120 px header with offset 0 gets margin -120 and is hidden; offset 60
            // gives -60, showing its bottom half.
            int margin = mHeaderOffset - mHeaderView.getMeasuredHeight();
            if (lp.topMargin != margin) {
                lp.topMargin = margin;
                changed = true;
            }
        }
        return changed;
    }

    private boolean canPullHeader() {
        // canScrollVertically(-1) is false when the content is already at the top.
        return mHeaderView != null && !canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mLastY = mDownY;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            // Take the gesture from the children once it pulls past the top.
            float dy = ev.getY() - mDownY;
            // The distance is taken from the down point, not the last event, so a slow drag still
            // passes the slop.
            if (dy > mTouchSlop && canPullHeader()) {
                // Re-anchoring here makes the pull distance start from the intercept point rather
                // than from the down point.
                mLastY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Halves finger travel, so 40 px of finger movement adds 20 px of pull.
                float dy = (y - mLastY) * DRAG_RATE;
                mLastY = y;
                if (!mRefreshing && !mPullingHeader && dy > 0 && canPullHeader()) {
                    mPullingHeader = true;
                    mPullDistance = 0;
                    mHeaderView.pullStart(this);
                }
                if (mPullingHeader) {
                    // Dragging back up shrinks the header to 0 but keeps the pull active, so the
                    // content does not scroll until release.
                    mPullDistance = Math.max(0, mPullDistance + dy);
                    mHeaderOffset = (int) mPullDistance;
                    mHeaderView.onMove(mHeaderOffset);
                    requestLayout();
                    // Consuming the move keeps ScrollView from also scrolling the content.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullingHeader) {
                    release();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (mPullingHeader) {
            mPullingHeader = false;
            mHeaderView.onRelease();
            // The trigger is the set effected height, or the header's full height when that is 0.
            // Example: a 150 px header with no effected height needs a 150 px pull.
            int trigger = mEffectedHeight > 0 ? mEffectedHeight : mHeaderView.getMeasuredHeight();
            if (mHeaderOffset >= trigger) {
                // Stay open at the trigger height until finishRefresh().
                mRefreshing = true;
                // A pull beyond the trigger snaps back to the trigger height while refreshing.
                mHeaderOffset = trigger;
                requestLayout();
                mHeaderView.onRefresh(this);
            } else {
                // mPullingHeader was cleared above, so finishRefresh does not return early and
                // collapses the header.
                finishRefresh();
            }
        }
    }
}
