/*
 * Loads the system notification list page by page into one shared list and opens a tapped item's
 * link in the in-app browser. The first load is started as soon as the view is built. A pull-down
 * resets to page 1 and a pull-up advances the page; requestData converts the page to an offset and
 * sends the request via RequestFactory. The inner handler receives the result, merges it into
 * totalList, which the adapter reads, and toggles the list, empty and network-error views.
 */
package com.velravia.evalet.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.adapter.NotificationAdapter;
import com.velravia.evalet.entity.NotificationData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:系统消息Fragment
 */
public class SystemNotificationFragment extends BaseFragment {
    private LinearLayout layout_notification_list;
    private LinearLayout layout_network_error;
    private TextView tv_refresh;//重新加载按钮
    private TextView text_notification_nodata;
    private ListView listView_notification;
    private EvaletPullToRefreshListView eptf_sys_notification_list;
    private NotificationAdapter mAdapter;

    private int curPager = 1;// 当前页号
    private int size = 10;// 每页数量
    /**
     * Offset sent with each request, computed from curPager and size just before sending.
     */
    private int start = 0;
    /**
     * Set on each item tap: reset to null, then filled from the tapped row.
     */
    private String url;

    /**
     * Every loaded page, shared with the adapter; page 1 replaces it and later pages append to it.
     */
    private List<NotificationData> totalList = new ArrayList<NotificationData>();
    Handler mHandler = new SystemNotificationHandler();

    // 用于记录请求的tag
    public static final String TAG = "Request_SystemNotificationFragment";

    public static SystemNotificationFragment newInstance(Bundle args) {
        SystemNotificationFragment fragment = new SystemNotificationFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1));

        initView(view);
        addListener();
        bindData();
        return view;
    }

    private void bindData() {
        // Unlike the personal list, the adapter here is created with true as its third argument.
        mAdapter = new NotificationAdapter(mFragmentActivity, totalList, true);
        listView_notification.setAdapter(mAdapter);
        eptf_sys_notification_list.startRefreshList();// 进入时，启动下拉刷新

    }

    private void initView(View view) {
        layout_network_error = (LinearLayout) ViewFindUtils.find(view, R.id.layout_network_error);
        tv_refresh = (TextView) ViewFindUtils.find(view, R.id.tv_refresh);
        text_notification_nodata = (TextView) ViewFindUtils.find(view, R.id.text_notification_nodata);

        text_notification_nodata.setVisibility(View.GONE);
        layout_notification_list = (LinearLayout) ViewFindUtils.find(view, R.id.layout_notification_list);
        eptf_sys_notification_list = (EvaletPullToRefreshListView) ViewFindUtils.find(view,
                R.id.eptf_sys_notification_list);
        eptf_sys_notification_list.setPtfTag(getClass().getCanonicalName());
        listView_notification = eptf_sys_notification_list.getRefreshableView();
    }

    private void addListener() {
        // View.findViewById matches the view itself when its id is equal, so the listener goes on
        // tv_refresh, the reload button of the error layout.
        tv_refresh.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eptf_sys_notification_list.startRefreshList();
            }
        });
        eptf_sys_notification_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1 so the success handler replaces, not appends.
                curPager = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A short last page ended paging, so the pull-up only closes its indicator and
                // sends nothing.
                if (!eptf_sys_notification_list.isHasMoreData()) {
                    eptf_sys_notification_list.onRefreshComplete();
                    return;
                }
                // Advanced before the request; the failure and no-network paths step it back.
                curPager++;
                requestData();
            }
        });
        listView_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                url = null;
                // Only positions at or past the header count map to rows; a tap on a header leaves
                // url null and the click is ignored.
                if (position > listView_notification.getHeaderViewsCount()
                        || position == listView_notification.getHeaderViewsCount()) {
                    // Removes the header offset, e.g. one header and position 1 give index 0.
                    int index = position - listView_notification.getHeaderViewsCount();
                    url = totalList.get(index).getUrl();
                }
                if (TextUtils.isEmpty(url))
                    return;
                Intent intent = new Intent(mFragmentActivity, ActionableBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("intent_key_url", url);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

   
    /**
     * 获取数据
     */
    private void requestData() {
        // With no connection no request is sent; here, unlike the personal list, no toast is
        // shown.
        if (!NetStateUtil.isNetworkConnected(mFragmentActivity)) {
            // Only a failed first page swaps in the error layout; later pages keep the rows shown.
            if (curPager == 1) {
                layout_notification_list.setVisibility(View.GONE);
                layout_network_error.setVisibility(View.VISIBLE);
            } else {
                // Undoes the pull-up's increment so the same page is tried again.
                curPager--;
            }
            eptf_sys_notification_list.onRefreshComplete();
            return;
        }
         // For example page 2 with size 10 gives start 10.
         start = (curPager - 1) * size;
        RequestFactory.getMessageList(null, mFragmentActivity, mHandler, TAG, start, size);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests sent under this fragment's TAG.
        MyRequest.getInstance(mFragmentActivity, TAG).cancelRequests(TAG);
    }

    @SuppressLint("HandlerLeak")
    private class SystemNotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.MSG_GET_MESSAGELIST_OK: // 获取消息返回

                // The refresh indicator is closed on success before the data is applied.
                eptf_sys_notification_list.onRefreshComplete();
                VariableData.getInstance().setHasMessage(false);
                layout_notification_list.setVisibility(View.VISIBLE);
                layout_network_error.setVisibility(View.GONE);

                // A null list leaves totalList unchanged and then ends paging below.
                List<NotificationData> list = (List<NotificationData>) msg.obj;
                if (null != list) {
                    if (curPager == 1) {
                        totalList.clear();
                    }
                    totalList.addAll(list);
                }
                // A full page of 10 keeps pull-up enabled; fewer rows or a null list mark the end
                // of paging.
                if (list != null && list.size() >= size) {
                    eptf_sys_notification_list.hasMoreData();
                } else {
                    eptf_sys_notification_list.noMoreData();
                }
                // With no rows the empty-state text replaces the list and the handler returns
                // early.
                if (totalList.isEmpty()) {
                    eptf_sys_notification_list.setVisibility(View.GONE);
                    text_notification_nodata.setVisibility(View.VISIBLE);
                    return;
                }
                eptf_sys_notification_list.setVisibility(View.VISIBLE);
                text_notification_nodata.setVisibility(View.GONE);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
            case Constants.MSG_GET_MESSAGELIST_FAIL: // 获取消息失败
                eptf_sys_notification_list.onRefreshComplete();
                // A failed first page shows the error layout with its reload button.
                if (curPager == 1) {
                    layout_notification_list.setVisibility(View.GONE);
                    layout_network_error.setVisibility(View.VISIBLE);
                } else {
                    // A failed later page steps back so the next pull-up asks for the same page.
                    curPager--;
                }
                break;
            case Constants.MSG_NETWORK_ERROR:
                eptf_sys_notification_list.onRefreshComplete();
                // Only pages after the first are rolled back; page 1 has no earlier page.
                if (curPager > 1) {
                    curPager--;
                }
                break;
            default:
                break;
            }
        }
    }

}
