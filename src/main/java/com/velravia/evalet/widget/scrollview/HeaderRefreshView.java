package com.velravia.evalet.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull-down header of a RefreshableScrollView. The scroll view shows the bottom part of it, as
 * high as the user has pulled.
 */
public abstract class HeaderRefreshView extends LinearLayout {

    public HeaderRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HeaderRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HeaderRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** 开始下拉 */
    public abstract void pullStart(RefreshableScrollView scrollView);

    /** 下拉中，dragHeight为已拉出的高度(px) */
    public abstract void onMove(int dragHeight);

    /** 松手 */
    public abstract void onRelease();

    /** 松手时已拉过触发高度：开始刷新，结束时调用scrollView.finishRefresh() */
    public abstract void onRefresh(RefreshableScrollView scrollView);

    /** 收起 */
    public abstract void reset();
}
