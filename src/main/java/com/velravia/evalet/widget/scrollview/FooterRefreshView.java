package com.velravia.evalet.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull-up footer for a RefreshableScrollView (EvaletFooterRefreshView's base). No scroll view
 * takes a footer: nothing in the app adds one.
 */
public abstract class FooterRefreshView extends LinearLayout {

    public FooterRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FooterRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public FooterRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** 开始上拉 */
    public abstract void pullStart(RefreshableScrollView scrollView);

    /** 上拉中，distance为已拉出的高度(px) */
    public abstract void onMove(int distance);

    /** 松手 */
    public abstract void onRelease();

    /** 松手后加载更多，结束时调用scrollView.finishRefresh() */
    public abstract void onLoadMore(RefreshableScrollView scrollView);

    /** 收起 */
    public abstract void reset();
}
