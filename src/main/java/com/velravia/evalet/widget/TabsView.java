/*
 * A three-tab header that inflates a fixed layout and, once inflation finishes, looks up its
 * title, underline, divider and container views by id. One tab is marked selected at a time: its
 * title turns dark, gets an underline and is disabled, while the others are greyed, enabled and
 * lose their underlines. Clicks select a tab and notify the TabClickListener, and setTabIndex
 * selects one without notifying it. curSelectedTab, shared by both paths, makes a click on the tab
 * that is already selected do nothing.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravia.evalet.R;

/**
 * 顶部三栏Tab控件
 */
public class TabsView extends FrameLayout {
    private TextView[]          views_title, views_line, views_tab_divider;
    private LinearLayout[]      views_tab;
    /**
     * -1 means no tab is selected yet, so the first click on any tab goes through.
     */
    private int                 curSelectedTab      = -1;

    private TabClickListener    tabClickListener;

    public interface TabClickListener {
        void onTabClicked(View v, int index);
    }

    public TabClickListener getTabClickListener() {
        return tabClickListener;
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public TabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public TabsView(Context context) {
        super(context);
        initViews(context);
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaches the inflated layout directly to this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.include_top_tabs_three, this, true);
    }

    @Override
    protected void onFinishInflate() {
        // The view arrays are filled only here, so the other methods depend on this having run
        // before they are called.
        super.onFinishInflate();

        views_title = new TextView[3];
        views_title[0] = (TextView) findViewById(R.id.tv_order_doing);
        views_title[1] = (TextView) findViewById(R.id.tv_order_finished);
        views_title[2] = (TextView) findViewById(R.id.tv_order_canceled);

        views_line = new TextView[3];
        views_line[0] = (TextView) findViewById(R.id.tv_doingorder_underline);
        views_line[1] = (TextView) findViewById(R.id.tv_finishedorder_underline);
        views_line[2] = (TextView) findViewById(R.id.tv_canceledorder_underline);

        views_tab_divider = new TextView[2];
        views_tab_divider[0] = (TextView) findViewById(R.id.tv_tab_divider_one);
        views_tab_divider[1] = (TextView) findViewById(R.id.tv_tab_divider_two);

        views_tab = new LinearLayout[3];
        views_tab[0] = (LinearLayout) findViewById(R.id.ll_tab_one);
        views_tab[1] = (LinearLayout) findViewById(R.id.ll_tab_two);
        views_tab[2] = (LinearLayout) findViewById(R.id.ll_tab_three);

        addListener();
    }

    /**
     * Selects a tab without calling the TabClickListener.
     */
    public void setTabIndex(final int index) {
        changeTabStyle(index);
    }

    /**
     * An index outside 0 to 2 matches no tab, so every tab is shown as unselected.
     */
    private void changeTabStyle(int index) {
        curSelectedTab = index;
        for (int i = 0; i < views_title.length; i++) {
            if (index == i) {
                views_title[index].setTextColor(getResources().getColor(R.color.theme_black));
                views_line[index].setVisibility(View.VISIBLE);
                // Disabling the selected title marks it as the current tab.
                views_title[index].setEnabled(false);
            } else {
                views_title[i].setTextColor(getResources().getColor(R.color.divider_line_gray));
                views_line[i].setVisibility(View.GONE);
                views_title[i].setEnabled(true);
            }
        }
    }

    private void addListener() {
        findViewById(R.id.ll_tab_one).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click on the tab that is already selected, so the listener is not
                // called twice for the same tab.
                if (curSelectedTab == 0) return;
                changeTabStyle(0);
                if (tabClickListener != null)
                    tabClickListener.onTabClicked(v, 0);
            }
        });
        findViewById(R.id.ll_tab_two).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curSelectedTab == 1) return;
                changeTabStyle(1);
                if (tabClickListener != null)
                    tabClickListener.onTabClicked(v, 1);
            }
        });
        findViewById(R.id.ll_tab_three).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curSelectedTab == 2) return;
                changeTabStyle(2);
                if (tabClickListener != null)
                    tabClickListener.onTabClicked(v, 2);
            }
        });
    }

    /**
     * Sets up to three titles and shows only as many tabs as titles given, e.g. two titles show
     * tabs 0 and 1 and hide tab 2. A null entry keeps that tab's old text but still shows the tab,
     * and titles beyond the third are ignored.
     */
    public void updateTitles(String... titles) {
        if (titles == null || titles.length == 0) return;

        int validCount = views_title.length;

        if (titles.length < views_title.length) {
            validCount = titles.length;
        }

        for (int i = 0; i < validCount; i++) {
            if (views_title[i] == null || titles[i] == null)
                continue;
            views_title[i].setText(titles[i]);
        }

        // 显示指定数目的Tab
        for (int i = 0; i < views_tab.length; i++) {
            if (i < validCount) {
                views_tab[i].setVisibility(View.VISIBLE);
            } else {
                views_tab[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置tab分割线是否显示
     */
    public void showTabDivider(boolean show) {
        // Null until onFinishInflate has run, in which case the call does nothing.
        if (views_tab_divider == null) return;
        for (int i = 0; i < views_tab_divider.length; i++) {
            if (views_tab_divider[i] == null) continue;
            views_tab_divider[i].setVisibility(show?View.VISIBLE:View.GONE);
        }
    }
}
