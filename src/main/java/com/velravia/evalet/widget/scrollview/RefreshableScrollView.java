package com.velravia.evalet.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with a pull-down header and a pull-up footer. Its XML child is moved into an inner
 * vertical LinearLayout between the two; they stay hidden behind negative margins and come out
 * as far as the user pulls past the top or bottom.
 */
public class RefreshableScrollView extends ScrollView {
    /** Finger distance to pull distance */
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    private LinearLayout mContainer;
    private HeaderRefreshView mHeaderView;
    private FooterRefreshView mFooterView;
    /** Pull distance at which a released header refreshes (0: the header's full height) */
    private int mEffectedHeight;
    /** Visible heights of header and footer */
    private int mHeaderOffset;
    private int mFooterOffset;
    private boolean mPullingHeader;
    private boolean mPullingFooter;
    private boolean mRefreshing;
    private float mDownY;
    private float mLastY;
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
        LinearLayout container = getContainer();
        if (mHeaderView != null) {
            container.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        container.addView(headerView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    public void setFooterRefreshView(FooterRefreshView footerView) {
        LinearLayout container = getContainer();
        if (mFooterView != null) {
            container.removeView(mFooterView);
        }
        mFooterView = footerView;
        container.addView(footerView, new LinearLayout.LayoutParams(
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
     * 结束刷新，收起头部和底部
     */
    public void finishRefresh() {
        // A finger still pulling keeps the pull.
        if (mPullingHeader || mPullingFooter) return;
        boolean open = mRefreshing || mHeaderOffset != 0 || mFooterOffset != 0;
        mRefreshing = false;
        if (!open) return;
        mHeaderOffset = 0;
        mFooterOffset = 0;
        requestLayout();
        if (mHeaderView != null) mHeaderView.reset();
        if (mFooterView != null) mFooterView.reset();
    }

    private LinearLayout getContainer() {
        if (mContainer == null) {
            mContainer = new LinearLayout(getContext());
            mContainer.setOrientation(LinearLayout.VERTICAL);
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
        // The margins need the measured heights, so measure again when they change.
        if (applyOffsets()) {
            mContainer.forceLayout();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean applyOffsets() {
        boolean changed = false;
        if (mHeaderView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
            int margin = mHeaderOffset - mHeaderView.getMeasuredHeight();
            if (lp.topMargin != margin) {
                lp.topMargin = margin;
                changed = true;
            }
        }
        if (mFooterView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterView.getLayoutParams();
            int margin = mFooterOffset - mFooterView.getMeasuredHeight();
            if (lp.bottomMargin != margin) {
                lp.bottomMargin = margin;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keep a pulled-out footer in sight.
        if (mFooterOffset > 0 && mContainer != null) {
            scrollTo(0, Math.max(0, mContainer.getHeight() - getHeight()));
        }
    }

    private boolean canPullHeader() {
        return mHeaderView != null && !canScrollVertically(-1);
    }

    private boolean canPullFooter() {
        return mFooterView != null && !canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mLastY = mDownY;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            // Take the gesture from the children once it pulls past the top or bottom.
            float dy = ev.getY() - mDownY;
            if ((dy > mTouchSlop && canPullHeader()) || (dy < -mTouchSlop && canPullFooter())) {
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
                float dy = (y - mLastY) * DRAG_RATE;
                mLastY = y;
                if (!mRefreshing && !mPullingHeader && !mPullingFooter) {
                    if (dy > 0 && canPullHeader()) {
                        mPullingHeader = true;
                        mPullDistance = 0;
                        mHeaderView.pullStart(this);
                    } else if (dy < 0 && canPullFooter()) {
                        mPullingFooter = true;
                        mPullDistance = 0;
                        mFooterView.pullStart(this);
                    }
                }
                if (mPullingHeader) {
                    mPullDistance = Math.max(0, mPullDistance + dy);
                    mHeaderOffset = (int) mPullDistance;
                    mHeaderView.onMove(mHeaderOffset);
                    requestLayout();
                    return true;
                }
                if (mPullingFooter) {
                    mPullDistance = Math.max(0, mPullDistance - dy);
                    mFooterOffset = (int) mPullDistance;
                    mFooterView.onMove(mFooterOffset);
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullingHeader || mPullingFooter) {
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
            int trigger = mEffectedHeight > 0 ? mEffectedHeight : mHeaderView.getMeasuredHeight();
            if (mHeaderOffset >= trigger) {
                // Stay open at the trigger height until finishRefresh().
                mRefreshing = true;
                mHeaderOffset = trigger;
                requestLayout();
                mHeaderView.onRefresh(this);
            } else {
                finishRefresh();
            }
        } else if (mPullingFooter) {
            mPullingFooter = false;
            mFooterView.onRelease();
            mRefreshing = true;
            mFooterOffset = Math.min(mFooterOffset, mFooterView.getMeasuredHeight());
            requestLayout();
            mFooterView.onLoadMore(this);
        }
    }
}
