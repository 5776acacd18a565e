/*
 * Shows the signed-in user's paged message list and routes a tapped message to a screen picked by
 * its type or to its link. A pull-down resets to page 1 and a pull-up asks for the next page;
 * requestData turns the page number into a start offset and hands the request to RequestFactory.
 * The reply comes back as a Message to the inner handler, which merges the rows into totalList,
 * the list the adapter draws from. The handler then switches between the list, empty,
 * network-error and login layouts. With no stored token the login prompt is shown; otherwise a
 * refresh flag is set in onCreateView and consumed in onResume to start the first load.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.JifenHomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.adapter.NotificationAdapter;
import com.velravia.evalet.entity.NotificationData;
import com.velravia.evalet.error.TokenError;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:个人消息Fragment
 * 
 */
public class PersonalMessageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLayoutPersonalmsgLogout;
    private Button mBtnPersonalmsgLogin;
    private TextView mTextPersonalmsgNodata;
    /**
     * 重新加载按钮
     */
    private TextView mTvRefresh;
    /**
     * 网络异常布局
     */
    private LinearLayout mLayoutNetworkError;
    /**
     * 列表界面
     */
    private LinearLayout mLayoutPersonalmsgList;
    private EvaletPullToRefreshListView mEptfPersonalMessageList;
    private ListView mListViewPersonalmsg;

    /**
     * Paging state: curPager is 1-based and size is the page length, so start becomes (curPager -
     * 1) * size, e.g. page 3 gives start 20.
     */
    private int curPager = 1;
    private int size = 10;
    private int start = 0;

    private NotificationAdapter mAdapter;

    /**
     * Holds every page loaded so far; it is the same list object passed to the adapter, so the
     * adapter reads it directly and only needs notifyDataSetChanged after it changes.
     */
    private List<NotificationData> totalList = new ArrayList<NotificationData>();

    /**
     * Receives the request results, which arrive as Messages, and applies them to the views and to
     * totalList.
     */
    Handler mHandler = new PersonMessageFragmentHandler();

    // 用于记录请求的tag
    public static final String TAG = "Request_PersonalMessageFragment";
    /**
     * Object handed out by getInstance(); the refresh flag is always read and written through it,
     * not through whichever fragment is on screen.
     */
    private static PersonalMessageFragment instance = null;
    private boolean isRefresh = false;

    public static PersonalMessageFragment newInstance(Bundle args) {
        PersonalMessageFragment fragment = new PersonalMessageFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Creates the shared object lazily on first call and returns that same object afterwards.
     */
    public static PersonalMessageFragment getInstance() {
        if (instance == null)
            instance = new PersonalMessageFragment();
        return instance;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Writes the flag on the getInstance() object, not on this, so it pairs with the
     * getInstance().isRefresh() read in onResume.
     */
    public void setRefresh(boolean isRefresh) {
        getInstance().isRefresh = isRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalmsg, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1));

        initView(view);
        addListener();
        bindData();

        /** 提示登录 **/
        String token = sUtil.getToken(mFragmentActivity);
        // An empty or null token shows the login prompt and no load is started; with a token the
        // flag is set so that onResume starts the first load.
        if (TextUtils.isEmpty(token)) {
            mLayoutPersonalmsgLogout.setVisibility(View.VISIBLE);
        } else {
            getInstance().setRefresh(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag before refreshing, so the refresh runs once per setRefresh(true)
        // rather than on every resume.
        if (getInstance().isRefresh()) {
            getInstance().setRefresh(false);
            mLayoutPersonalmsgLogout.setVisibility(View.GONE);
            mEptfPersonalMessageList.startRefreshList();
        }
    }

    private void bindData() {
        // Gives the adapter the live totalList; later page merges change this same list.
        mAdapter = new NotificationAdapter(mFragmentActivity, totalList, false);
        mListViewPersonalmsg.setAdapter(mAdapter);
    }

    private void initView(View view) {
        mLayoutPersonalmsgLogout = (LinearLayout) ViewFindUtils.find(view, R.id.layout_personalmsg_logout);
        mBtnPersonalmsgLogin = (Button) ViewFindUtils.find(view, R.id.btn_personalmsg_login);
        mTextPersonalmsgNodata = (TextView) ViewFindUtils.find(view, R.id.text_personalmsg_nodata);

        mTvRefresh = (TextView) ViewFindUtils.find(view, R.id.tv_refresh);
        mLayoutNetworkError = (LinearLayout) ViewFindUtils.find(view, R.id.layout_network_error);

        mTextPersonalmsgNodata.setVisibility(View.GONE);
        mLayoutNetworkError = (LinearLayout) ViewFindUtils.find(view, R.id.layout_network_error);
        mLayoutPersonalmsgList = (LinearLayout) ViewFindUtils.find(view, R.id.layout_personalmsg_list);
        mEptfPersonalMessageList = (EvaletPullToRefreshListView) ViewFindUtils.find(view,
                R.id.eptf_personal_message_list);
        mEptfPersonalMessageList.setPtfTag(getClass().getCanonicalName());
        mListViewPersonalmsg = mEptfPersonalMessageList.getRefreshableView();
        mTvRefresh.setOnClickListener(this);
        mBtnPersonalmsgLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_personalmsg_login:
            Intent intent = new Intent(mFragmentActivity, LoginActivity.class);
            // CLEAR_TOP reuses a LoginActivity already in the task and removes the activities
            // above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Sets a flag in the shared VariableData before login starts, marking this screen as
            // where the login began.
            VariableData.getInstance().setFromMessageCenter(true);
            startActivity(intent);
            break;
        case R.id.tv_refresh:
            // The reload link on the error layout starts the same refresh as a pull-down.
            mEptfPersonalMessageList.startRefreshList();
            break;
        }
    }

    private void addListener() {
        mEptfPersonalMessageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts at page 1; the success handler then clears totalList
                // before adding rows.
                curPager = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the last reply was a short page, no request is sent and the pull-up
                // indicator is just closed.
                if (!mEptfPersonalMessageList.isHasMoreData()) {
                    mEptfPersonalMessageList.onRefreshComplete();
                    return;
                }
                // The page is advanced before the request; the failure paths step it back so the
                // same page is asked for again next time.
                curPager++;
                requestData();
            }
        });

        mListViewPersonalmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                itemClickIntentToAction(position);
            }
        });
    }

    private void itemClickIntentToAction(int position) {
        if (!totalList.isEmpty()) {
            // Subtracts the header rows to map a list position to a totalList index; e.g. with one
            // header, position 3 gives index 2.
            int index = (position - mListViewPersonalmsg.getHeaderViewsCount()) % totalList.size();
            NotificationData data = totalList.get(index);
            // Type 1 opens CouponActivity, 7 opens PersonalInfoActivity and 8 opens
            // JifenHomeActivity; every other type falls through to the link.
            if (1 == data.getType()) {
                startActivity(new Intent(getActivity(), CouponActivity.class));
            } else if (7 == data.getType()) {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (8 == data.getType()) {
                Intent intent = new Intent(getActivity(), JifenHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // 其他情况就优先以link进行跳转
                String url = data.getUrl();
                // Items whose url is empty or null do nothing when tapped.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(mFragmentActivity, ActionableBrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_key_url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     *  请求数据
     */
    private void requestData() {
        // With no connection, no request is sent, a toast is shown and the paging state is settled
        // here.
        if (!NetStateUtil.isNetworkConnected(mFragmentActivity)) {
            toast("网络异常，请检查网络");
            // Only a failed first page replaces the list with the error layout; a failed later
            // page keeps the rows already shown.
            if (curPager == 1) {
                mLayoutPersonalmsgList.setVisibility(View.GONE);
                mLayoutNetworkError.setVisibility(View.VISIBLE);
            } else {
                // Undoes the curPager++ from the pull-up, so a retry asks for the same page again.
                curPager--;
            }
            mEptfPersonalMessageList.onRefreshComplete();
            return;
        }
        start = (curPager - 1) * size;
        // The page is sent as an offset and a count, e.g. page 2 with size 10 becomes start 10 and
        // size 10.
        RequestFactory.getUserMessageList(null, mFragmentActivity, mHandler, TAG, start, size);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests sent under this fragment's TAG.
        MyRequest.getInstance(mFragmentActivity, TAG).cancelRequests(TAG);
    }

    /**
     * Runs on the main thread's Looper because it is created there, so it may touch views; results
     * reach it as Messages whose what names the outcome and whose obj carries the payload.
     */
    @SuppressLint("HandlerLeak")
    private class PersonMessageFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 434 is handled as success and 435 as failure. -1 stops the refresh indicator and
            // steps back a failed next page; other codes are ignored.
            case Constants.GET_USER_MESSAGE_LIST_OK:
                getUserMessageListOk(msg);
                break;
            case Constants.GET_USER_MESSAGE_LIST_FAIL:
                getUserMessageListFail(msg);
                break;
            case Constants.MSG_NETWORK_ERROR:
                mEptfPersonalMessageList.onRefreshComplete();
                // Page 1 has nothing to step back to, so only later pages are rolled back.
                if (curPager > 1) {
                    curPager--;
                }
                break;
            default:
                break;
            }
        }

        private void getUserMessageListFail(Message msg) {
            // The refresh indicator is closed first, whatever the kind of failure.
            mEptfPersonalMessageList.onRefreshComplete();
            // A TokenError payload means the session is not accepted, so the login prompt replaces
            // the list and the error layout.
            if (msg.obj instanceof TokenError) {
                mLayoutPersonalmsgLogout.setVisibility(View.VISIBLE);
                mLayoutPersonalmsgList.setVisibility(View.GONE);
                mLayoutNetworkError.setVisibility(View.GONE);
            } else {
                if (curPager == 1) { // 首次加载失败
                    mLayoutNetworkError.setVisibility(View.VISIBLE);
                    mLayoutPersonalmsgLogout.setVisibility(View.GONE);
                    mLayoutPersonalmsgList.setVisibility(View.GONE);
                } else {
                    // A later page failed: step back so the next pull-up asks for it again, and
                    // keep the rows already shown.
                    curPager--;
                }

            }
        }

        private void getUserMessageListOk(Message msg) {
            mEptfPersonalMessageList.onRefreshComplete();
            // A successful load clears the shared has-message flag in VariableData.
            VariableData.getInstance().setHasMessage(false);
            mLayoutPersonalmsgList.setVisibility(View.VISIBLE);
            mLayoutPersonalmsgLogout.setVisibility(View.GONE);
            mLayoutNetworkError.setVisibility(View.GONE);

            // The payload is expected to be a list of NotificationData; a null payload leaves
            // totalList as it was.
            List<NotificationData> list = (List<NotificationData>) msg.obj;
            if (null != list) {
                // Page 1 replaces the accumulated rows and later pages are appended, e.g. two full
                // pages leave 20 rows.
                if (curPager == 1) {
                    totalList.clear();
                }
                totalList.addAll(list);
            }

            // A full page may have more behind it; a short or null one ends paging, e.g. 10 rows
            // keeps pull-up enabled and 7 rows disables it.
            if (list != null && list.size() >= size) {
                mEptfPersonalMessageList.hasMoreData();
            } else {
                mEptfPersonalMessageList.noMoreData();
            }

            // When no rows are loaded the empty-state text replaces the list view, and the adapter
            // is not notified.
            if (totalList.isEmpty()) {
                mEptfPersonalMessageList.setVisibility(View.GONE);
                mTextPersonalmsgNodata.setVisibility(View.VISIBLE);
                return;
            }
            mEptfPersonalMessageList.setVisibility(View.VISIBLE);
            mTextPersonalmsgNodata.setVisibility(View.GONE);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

}
