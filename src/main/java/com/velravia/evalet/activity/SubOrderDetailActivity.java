/*
 * Shows the service items of one sub-order in a pull-to-refresh list and lets the user cancel a
 * single item. Setup reads the order id from the intent, binds an adapter over a shared list and
 * then starts a refresh. Each refresh sends a detail request whose result comes back as a message
 * to the handler. The handler refills the list in place and notifies the adapter. A confirmed
 * cancel sends a cancel request, and its success message starts another refresh so the list is
 * reloaded.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.SubOrderAdapter;
import com.velravia.evalet.entity.SubOrderData;
import com.velravia.evalet.entity.SubServiceModelData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 子订单详情页
 */
public class SubOrderDetailActivity extends BaseActivity {

    /**
     * Passed only to the cancel request; the detail request passes null instead, and its progress
     * is shown by the pull-to-refresh header.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Created as a field, so it binds to the looper of the thread that creates the activity, which
     * is the main thread; every request result in this class arrives here.
     */
    private Handler mHandler = new SubOrderDetailHandler();

    /**
     * Tag sent with every request from this screen.
     */
    public static final String TAG = "Request_SubOrderDetailActivity";

    private ImageView img_header_right;

    private EvaletPullToRefreshListView eptf_suborder_detail_list;

    private ListView lv_service_detail;

    /**
     * Extra key for the order id; without it, orderId keeps its initial value and requests are
     * still sent with it.
     */
    public static final String INTENT_KEY_ORDER_ID = "intent_key_order_id";

    private SubOrderAdapter subOrderAdapter;

    /**
     * The same instance is held by the adapter, and the handler changes it in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<SubServiceModelData> list;

    private String orderId = "";

    /**
     * Written with the row position when a cancel is confirmed.
     */
    protected int canclePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: bindData sets the adapter on the ListView found in initView, and
        // addListener registers on that adapter, which is null until bindData runs.
        setContentView(R.layout.activity_sub_order_detail);
        initView();
        bindData();
        addListener();
        // Runs last, after the refresh listener and orderId are in place, so the first load goes
        // through the same onRefresh path as a manual pull.
        eptf_suborder_detail_list.startRefreshList();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        this.img_header_right = (ImageView) ViewFindUtils.find(this, R.id.img_header_right);
        img_header_right.setVisibility(View.GONE);
        this.eptf_suborder_detail_list = (EvaletPullToRefreshListView) ViewFindUtils.find(this, R.id.eptf_suborder_detail_list);
        // Only pulling down from the top refreshes; there is no load-more at the end.
        eptf_suborder_detail_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.lv_service_detail = eptf_suborder_detail_list.getRefreshableView();
        TextView tv_header_center = (TextView) findViewById(R.id.tv_header_center);
        tv_header_center.setText("订单详情");
        mProgressDialog=new ProgressDialog(this);
    }



    /**
     * 绑定数据
     */
    private void bindData(){
        if (getIntent().hasExtra(INTENT_KEY_ORDER_ID)) {
            this.orderId = getIntent().getStringExtra(INTENT_KEY_ORDER_ID);
        }
        list = new ArrayList();
        subOrderAdapter = new SubOrderAdapter(SubOrderDetailActivity.this, list);
        lv_service_detail.setAdapter(subOrderAdapter);
    }

    private void addListener(){
        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubOrderDetailActivity.this.onBackPressed();
            }
        });
        eptf_suborder_detail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every refresh fetches the whole detail for orderId again; nothing is appended.
                RequestFactory.getCareDetail(null, SubOrderDetailActivity.this, mHandler, TAG, orderId);
            }
        });

        subOrderAdapter.setEventListener(new SubOrderAdapter.OrderItemEventListener() {

            @Override
            public void cancleServiceOrder(final int position, final SubServiceModelData modelData) {
                // A null item is ignored and no dialog is shown.
                if (modelData != null) {
                    DialogUtil.showConfirmDialog(SubOrderDetailActivity.this, "", "确定取消该服务项目吗？", new DialogUtil.DialogClickListener<String>() {
                        @Override
                        public void onClickOk(String value) {
                            canclePosition = position;
                            // The item id is joined with an empty string to turn it into the
                            // String the request takes.
                            RequestFactory.cancelService(mProgressDialog, SubOrderDetailActivity.this, mHandler, TAG, orderId, modelData.getId()+"" );
                        }

                        @Override
                        public void onClickCancle() {

                        }
                    });
                }
            }

        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @SuppressLint("HandlerLeak")
    private final class SubOrderDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.GET_CARE_DETAIL_OK:
                    //SubOrderDetail
                    eptf_suborder_detail_list.onRefreshComplete();
                    // If obj is not a SubOrderData, the list is left as it was, but the header has
                    // already been stopped above.
                    if (msg.obj instanceof SubOrderData) {
                        SubOrderData subOrderData = (SubOrderData) msg.obj;
                        // Clearing before filling means a null service list leaves an empty list
                        // instead of stale rows.
                        SubOrderDetailActivity.this.list.clear();
                        if (subOrderData.getServiceVoList()!=null) {
                            list.addAll(subOrderData.getServiceVoList());
                        }
                        subOrderAdapter.notifyDataSetChanged();
                    }

                    break;
                case Constants.GET_CARE_DETAIL_FAIL:
                    eptf_suborder_detail_list.onRefreshComplete();
                    if (msg.obj instanceof VolleyError) {
                        toast(((VolleyError) msg.obj).getMessage());
                    }
                    break;
                case Constants.CANCEL_CARE_SERVICE_OK:
                   // The row is not removed locally; the list is fetched again, which calls
                   // onRefresh and sends a new detail request.
                   eptf_suborder_detail_list.startRefreshList();

                    break;
                case Constants.CANCEL_CARE_SERVICE_FAIL:
                    if (msg.obj instanceof VolleyError) {
                        toast(((VolleyError) msg.obj).getMessage());
                    }
                    break;
                // Stops the spinner only, with no message to the user.
                case Constants.MSG_NETWORK_ERROR:
                    eptf_suborder_detail_list.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }
}
