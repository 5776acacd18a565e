/*
 * Footer for a pull-up scroll view that changes its hint text with drag distance and, when
 * released past the threshold, opens the care H5 page in the in-app browser. onMove sets
 * refreshType, which onLoadMore reads to decide whether to open the page; the refresh is finished
 * in both cases.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.widget.scrollview.FooterRefreshView;
import com.velravia.evalet.widget.scrollview.RefreshableScrollView;

public class EvaletFooterRefreshView extends FooterRefreshView {
    private View contentView;
    private TextView tv_tips;
    private String refreshType = "";

    public EvaletFooterRefreshView(Context context) {
        super(context);
        initView();
    }

    public EvaletFooterRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EvaletFooterRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added, so the layout root's own layout params are not
        // applied.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_footer_view, null, false);
        tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
        addView(contentView);
    }


    @Override
    public void onLoadMore(RefreshableScrollView scrollView) {
        // Type 1 is set by onMove at 160 or more, so a drag of 200 then release opens the page
        // while 120 only closes the footer; with no configured URL nothing opens.
        if ("1".equals(refreshType)) {
            scrollView.finishRefresh();
            String carUrl = H5UrlBox.getStringData(getContext(), "H5_CARE_INDEX");
            if(!TextUtils.isEmpty(carUrl)){
                startToHtmlActivity(carUrl);
            }
        } else {
            scrollView.finishRefresh();
        }
    }

    private void startToHtmlActivity(String url) {
        Intent intent = new Intent(getContext(), ActionableBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_key_url", url);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onMove(int distance) {
        // At exactly 160 the open-page state already applies.
        if (distance < 160) {
            tv_tips.setText("继续上拉有惊喜~");
            refreshType = "0";
        } else {
            tv_tips.setText("松开即刻加载更多服务~");
            refreshType = "1";
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void pullStart(RefreshableScrollView scrollView) {
    }
}
