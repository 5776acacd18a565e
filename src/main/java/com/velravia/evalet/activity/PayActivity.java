/*
 * Shows a confirmation screen for a set of service orders, loads their totals from the server and
 * lets the user settle them by wallet balance, by one of two external payment routes, or by a
 * zero-amount confirmation. The order-id list comes from the launching Intent or, when that is
 * absent or empty, from the copy cached through SUtil. onResume sends the list query again every
 * time the screen becomes visible. Results arrive on PayActivityHandler, which refills the shared
 * list, picks a default payment type, chooses which buttons show, and stores orderIds and payment
 * for the click handlers. A delayed resizeListHeight pass then sizes an empty filler view so the
 * order list area reaches down to the bottom panel.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.adapter.ServicePayAdapter;
import com.velravia.evalet.entity.NoNeedPayResultData;
import com.velravia.evalet.entity.PayOrderData;
import com.velravia.evalet.entity.PayOrderListData;
import com.velravia.evalet.listener.OnListItemClickListner;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EValetRadioButton;
import com.velravia.evalet.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class PayActivity extends BaseActivity {

    /**
     * Used both as the tag on every request sent from here and as the key that onDestroy cancels
     * them by.
     */
    public static final String TAG = "Request_PayActivity";

    /**
     * Boolean Intent extra; when true, onBackPressed opens the trip index page before finishing.
     */
    public static final String KEY_ISFROM_HTML_FLAG = "key_isfrom_html_flag";

    private ProgressDialog mProgressDialog;
    private View header_pay;
    private View ll_pay_header;
    private View rl_pay_bill;
    private View ll_pay_panel;
    private View ll_bottom_pay_submit;

    /**
     * The three values payType can take; the submit handler compares against them with equals to
     * pick the payment path.
     */
    public static final String ALIPAY = "alipay";
    public static final String WEIXIN = "weixin";
    public static final String YUE = "yuE";

    /**
     * Starts as wallet balance, but every successful list load overwrites it with YUE or ALIPAY
     * depending on whether balance payment is allowed.
     */
    private String payType = YUE;//支付方式

    private ImageView iv_header_left;
    private TextView tv_header_center;

    /**
     * One list instance shared with ServicePayAdapter; it is cleared and refilled in place so the
     * adapter's reference stays valid.
     */
    private ArrayList<PayOrderData> payOrderList = new ArrayList<>();

    private TextView tv_pay_order_count;
    private TextView tv_sum_price;
    private TextView tv_discount_price;
    private TextView tv_discount_label;
    private TextView tv_totalReceipt_label;
    private TextView tv_totalReceipt;
    private TextView tv_pay_empty_container;
    private TextView tv_pay_money;
    private EValetRadioButton rb_pay_alipay;
    private EValetRadioButton rb_pay_weixin;
    private EValetRadioButton rb_pay_yue;
    private ImageView iv_pay_yue;
    private TextView tv_pay_yue;
    private Button btn_pay_submit;
    private Button btn_choose_payop;
    private Button btn_no_need_pay;

    private TextView tv_no_need_divideline;//无需付款时的分割线

    private RecyclerView rcv_pay_order_detail;
    private ServicePayAdapter servicePayAdapter;

    /**
     * Passed to each RequestFactory call, so request results come back as messages to
     * PayActivityHandler; the delayed resize runnables are posted on it too.
     */
    private Handler mHandler = new PayActivityHandler();

    /**
     * Amount to pay from the last list response; 0 together with a payable response means the
     * zero-pay case.
     */
    private long payment;
    /**
     * Order ids returned by the server, not the input list; null until the first list load
     * succeeds, and sent with every payment request.
     */
    private String orderIds;
    private String orderIdList = "";//传入的orderIdList

    /**
     * True only when the response is payable and its payment is exactly 0; decides whether
     * btn_no_need_pay sends zeroPay or only navigates back.
     */
    private boolean isNoNeedPay = false;
    private boolean isFromHtml = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VariableData.getInstance().setIgnoreJPushBroadcast(true);
        setContentView(R.layout.activity_pay);
        // initView has to run first because addListener and bindData dereference the view fields
        // it assigns.
        initView();
        addListener();
        bindData();
    }

    private void initView() {
        mProgressDialog = new ProgressDialog(this);
        // Keeps the progress dialog from being dismissed by a tap outside it while a request is
        // running.
        mProgressDialog.setCanceledOnTouchOutside(false);

        iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);
        tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
        tv_header_center.setText("确认订单");

        tv_pay_order_count = ViewFindUtils.find(this, R.id.tv_pay_order_count);
        tv_sum_price = ViewFindUtils.find(this, R.id.tv_sum_price);
        tv_discount_price = ViewFindUtils.find(this, R.id.tv_discount_price);
        tv_discount_label = ViewFindUtils.find(this, R.id.tv_discount_label);
        tv_totalReceipt_label = ViewFindUtils.find(this, R.id.tv_totalReceipt_label);
        tv_totalReceipt = ViewFindUtils.find(this, R.id.tv_totalReceipt);
        tv_pay_empty_container = ViewFindUtils.find(this, R.id.tv_pay_empty_container);
        tv_pay_money = ViewFindUtils.find(this, R.id.tv_pay_money);
        rb_pay_alipay = ViewFindUtils.find(this, R.id.rb_pay_alipay);
        iv_pay_yue = ViewFindUtils.find(this, R.id.iv_pay_yue);
        tv_pay_yue = ViewFindUtils.find(this, R.id.tv_pay_yue);
        rb_pay_yue = ViewFindUtils.find(this, R.id.rb_pay_yue);
        rb_pay_weixin = ViewFindUtils.find(this, R.id.rb_pay_weixin);
        btn_pay_submit = ViewFindUtils.find(this, R.id.btn_pay_submit);
        btn_choose_payop = ViewFindUtils.find(this, R.id.btn_choose_payop);
        btn_no_need_pay = ViewFindUtils.find(this, R.id.btn_no_need_pay);
        tv_no_need_divideline = ViewFindUtils.find(this, R.id.tv_no_need_divideline);

        ll_pay_panel = ViewFindUtils.find(this, R.id.ll_pay_panel);
        header_pay = ViewFindUtils.find(this, R.id.header_pay);
        ll_pay_header = ViewFindUtils.find(this, R.id.ll_pay_header);
        rl_pay_bill = ViewFindUtils.find(this, R.id.rl_pay_bill);
        ll_bottom_pay_submit = ViewFindUtils.find(this, R.id.ll_bottom_pay_submit);

        rcv_pay_order_detail = ViewFindUtils.find(this, R.id.rcv_pay_order_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager is attached here, before bindData sets the adapter.
        rcv_pay_order_detail.setLayoutManager(layoutManager);
    }

    private void addListener() {

        iv_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //支付方式选择监听
        rb_pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the cast below; a view that is not a CompoundButton is ignored.
                if (!(v instanceof CompoundButton)) {
                    return;
                }
                // The three buttons act as one radio group by hand: checking one sets payType and
                // unchecks the other two. The state read here is the one after the click toggled
                // it.
                boolean isChecked = ((CompoundButton) v).isChecked();
                if (isChecked) {
                    payType = ALIPAY;
                    rb_pay_weixin.setChecked(false);
                    rb_pay_yue.setChecked(false);
                } else {
                    // A click that leaves this button unchecked changes nothing, so payType keeps
                    // its previous value.
                    return;
                }
            }
        });
        //支付方式选择监听
        rb_pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(v instanceof CompoundButton)) {
                    return;
                }
                boolean isChecked = ((CompoundButton) v).isChecked();
                if (isChecked) {
                    payType = WEIXIN;
                    rb_pay_alipay.setChecked(false);
                    rb_pay_yue.setChecked(false);
                } else {
                    return;
                }
            }
        });
        //支付方式选择监听
        rb_pay_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(v instanceof CompoundButton)) {
                    return;
                }
                boolean isChecked = ((CompoundButton) v).isChecked();
                if (isChecked) {
                    payType = YUE;
                    rb_pay_alipay.setChecked(false);
                    rb_pay_weixin.setChecked(false);
                } else {
                    return;
                }
            }
        });

        btn_pay_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(payType)) {
                    toast("请选择支付方式！");
                    return;
                }
                btn_pay_submit.setEnabled(false);
                // payment is a long turned into a decimal string, so 1500 is sent as "1500".
                if (ALIPAY.equals(payType)) {
                    payViaAli(orderIds, payment + "");
                } else if (WEIXIN.equals(payType)) {
                    payViaWeiXin(orderIds, payment + "");
                } else if (YUE.equals(payType)) {
                    // The balance path needs an explicit confirmation; balancePay is sent with
                    // orderIds only from onClickOk, and cancelling does nothing.
                    DialogUtil.showConfirmDialog(PayActivity.this, null, "您选择了使用钱包余额支付，确定后将自动扣除", new DialogUtil.DialogClickListener<String>() {
                        @Override
                        public void onClickOk(String obj) {
                            RequestFactory.balancePay(PayActivity.this, mProgressDialog, mHandler, orderIds, TAG);
                        }

                        @Override
                        public void onClickCancle() {
                            return;
                        }
                    });
                }
                btn_pay_submit.setEnabled(true);
            }
        });

        btn_choose_payop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this activity returns, onResume reloads the order list, so discount choices
                // made there show up here.
                Intent intent = new Intent(PayActivity.this, PayOptionActivity.class);
                startActivity(intent);
            }
        });

        btn_no_need_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the zero-pay case the button is disabled until a ZERO_PAY_OK or ZERO_PAY_FAIL
                // message re-enables it, which stops a second request. In the non-payable case the
                // button reads as a confirmation and only goes back.
                if (isNoNeedPay) {
                    btn_no_need_pay.setEnabled(false);
                    RequestFactory.zeroPay(PayActivity.this, mProgressDialog, mHandler, orderIds, TAG);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void payViaAli(String orderIds, String payment) {
        // Both external payment paths go through WXPayEntryActivity and differ only in the
        // pay-type extra; the order ids and the price string are passed the same way.
        Intent intent = new Intent(PayActivity.this, WXPayEntryActivity.class);
        intent.putExtra("key_inetnt_pay_type", "type_pay_ali");
        intent.putExtra("key_inetnt_pay_channel", "type_pay_channel_service");
        intent.putExtra("key_inetnt_bzorder_id", orderIds);
        intent.putExtra("key_inetnt_bzorder_price", payment);
        // SINGLE_TOP reuses the payment activity if it is already on top instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void payViaWeiXin(String orderIds, String payment) {
        // The SDK handle is created only to check whether the client app is installed; without it,
        // the user gets a toast and nothing is launched.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean isWxActive = api.isWXAppInstalled();
        if (isWxActive) {
            Intent intent = new Intent(PayActivity.this, WXPayEntryActivity.class);
            intent.putExtra("key_inetnt_pay_type", "type_pay_weixin");
            intent.putExtra("key_inetnt_pay_channel", "type_pay_channel_service");
            intent.putExtra("key_inetnt_bzorder_id", orderIds);
            intent.putExtra("key_inetnt_bzorder_price", payment);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            toast("您尚未安装微信客户端，请选择其他支付方式");
        }
    }

    private void bindData() {
        Intent intent = getIntent();
        // An order-id list passed in the Intent wins and is written to the cache. A missing or
        // empty one falls back to the cached value, so a relaunch without the extra still loads
        // the last orders.
        if (intent.hasExtra("key_inetnt_orderid_list")) {
            orderIdList = intent.getStringExtra("key_inetnt_orderid_list");//外界携带订单列表的intent
        }
        if (TextUtils.isEmpty(orderIdList)) {
            orderIdList = SUtil.getOrderIdList(this);//取缓存的数据
        } else {
            SUtil.setOrderIdList(this, orderIdList);//将外界带入的数据设置到缓存中
        }
        if (intent.hasExtra(KEY_ISFROM_HTML_FLAG)) {
            isFromHtml = intent.getBooleanExtra(KEY_ISFROM_HTML_FLAG, false);
        }
        // The adapter receives the same payOrderList that the handler refills, so
        // notifyDataSetChanged is enough to refresh it.
        servicePayAdapter = new ServicePayAdapter(this, payOrderList);
        rcv_pay_order_detail.setAdapter(servicePayAdapter);
        servicePayAdapter.setItemClickListner(new OnListItemClickListner() {
            @Override
            public void onItemClick(View parentView, int position) {
                // A row click opens the goods detail for the order and goods ids of the item at
                // that position.
                Intent intent = new Intent(PayActivity.this, GoodsDetailActivity.class);
                intent.putExtra("key_morder_id", payOrderList.get(position).getmOrderId());
                intent.putExtra("key_goods_id", payOrderList.get(position).getOrderGoodsid());
                startActivity(intent);
            }
        });
    }

    /**
     * Computes the space left for the list as screen height minus the natural heights of the five
     * fixed sections, minus 4. For example, a screen of 1920 with sections summing to 1100 leaves
     * 816.
     */
    private void resizeListHeight() {
        int screenHeight = VariableData.getInstance().getScreenHeight();
        int headerHeight = getHeightAndPadding(header_pay) + getHeightAndPadding(ll_pay_header) + getHeightAndPadding(rl_pay_bill)
                + getHeightAndPadding(ll_pay_panel) + getHeightAndPadding(ll_bottom_pay_submit);
        int availableListHeight = screenHeight - headerHeight - 4;

        //当前屏幕可见的item数目
        int visibleCount = rcv_pay_order_detail.getChildCount();
        // While the RecyclerView has attached fewer or more child views than there are orders, the
        // layout is taken as unfinished and this method posts itself again after 500 ms.
        if (payOrderList.size() != visibleCount) {
            final Handler handler = mHandler;
            handler.postDelayed(new Runnable() {
                public void run() {
                    resizeListHeight();
                }
            }, 500);
        }
        // Uses the last visible row's height for every row. With 3 rows of 200, 600 < 816, so the
        // filler gets 816 minus the list's measured height, for example 816 - 600 = 216.
        if (visibleCount > 0 && rcv_pay_order_detail.getChildAt(visibleCount - 1).getHeight() * visibleCount < availableListHeight) {
            //当已显示的列表小于可以显示的列表高度时，此时用空布局填充
            int availableEmptyHeight = availableListHeight - getHeightAndPadding(rcv_pay_order_detail);
            tv_pay_empty_container.getLayoutParams().height = availableEmptyHeight;
        }
        // The layout is requested even when the height was left unchanged.
        tv_pay_empty_container.requestLayout();
    }

    /**
     * Measures with UNSPECIFIED on both axes, so the result is the view's natural size and not its
     * current laid-out size, then adds margins and padding. The view's layout params must be
     * MarginLayoutParams or the cast throws.
     */
    private int getHeightAndPadding(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return v.getMeasuredHeight() + params.topMargin + params.bottomMargin
                + v.getPaddingTop() + v.getPaddingBottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the option screen or the payment
        // screens the user returns from.
        loadData();
    }

    private void loadData() {
        //查询订单列表
        RequestFactory.getConfirmOrderList(this, mProgressDialog, mHandler, orderIdList, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached confirm-order JSON and cancels requests still tagged TAG, so late
        // results are not delivered to the handler after the activity is gone.
        SUtil.setConfirmOrderList(this, "");
        MyRequest.getInstance(this, TAG).cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from an HTML page, that page's trip index is opened again
        // before this activity finishes.
        if (isFromHtml) {
            startToHtmlActivity(H5UrlBox.getStringData(this, "H5_TRIP_INDEX"), true, false);
        }
        finish();
    }

    /**
     * An inner, non-static handler that reads and writes the activity's fields directly; the
     * annotation silences the lint warning about holding the outer instance.
     */
    @SuppressLint("HandlerLeak")
    private final class PayActivityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.GET_CONFIRM_ORDER_LIST_OK:
                    // A success message whose object is not a PayOrderListData is ignored and
                    // leaves the screen unchanged.
                    if (msg.obj instanceof PayOrderListData) {
                        PayOrderListData payOrderListData = (PayOrderListData) msg.obj;
                        payOrderList.clear();
                        payOrderList.addAll(payOrderListData.getItems());
                        // The refreshed list is also cached as JSON; onDestroy resets that cache
                        // to an empty string.
                        SUtil.setConfirmOrderList(PayActivity.this, FormatUtil.objectToJson(payOrderList));

                        tv_pay_order_count.setText(String.format(getResources().getString(R.string.label_user_order_count), payOrderList.size()));
                        tv_sum_price.setText("￥" + payOrderListData.getTotalFee());
                        tv_discount_price.setText("￥" + payOrderListData.getDiscountPrice());
                        // The amount shown next to the pay button is the discount price, not the
                        // total fee.
                        tv_pay_money.setText("￥" + payOrderListData.getDiscountPrice());
                        // The receipt row shows only when the response carries a non-empty receipt
                        // total.
                        if (TextUtils.isEmpty(payOrderListData.getTotalReceipt())) {
                            tv_totalReceipt_label.setVisibility(View.GONE);
                            tv_totalReceipt.setVisibility(View.GONE);
                        } else {
                            tv_totalReceipt_label.setVisibility(View.VISIBLE);
                            tv_totalReceipt.setVisibility(View.VISIBLE);
                            tv_totalReceipt.setText("￥" + payOrderListData.getTotalReceipt());
                        }
                        //待支付的订单号集合和总金额
                        orderIds = payOrderListData.getOrderIds();
                        payment = payOrderListData.getPaymet();

                        // A single order using a discount is enough to switch the button label and
                        // show the discount row. INVISIBLE, unlike GONE, keeps the row's space so
                        // the layout does not shift.
                        boolean hasDiscount = false;
                        for (PayOrderData data : payOrderList) {
                            if (data.isUsedDiscount()) {
                                hasDiscount = true;
                                break;
                            }
                        }
                        if (!hasDiscount) {
                            btn_choose_payop.setText(R.string.label_check_discount);
                            tv_discount_label.setVisibility(View.INVISIBLE);
                            tv_discount_price.setVisibility(View.INVISIBLE);
                        } else {
                            btn_choose_payop.setText(R.string.label_checked_discount);
                            tv_discount_label.setVisibility(View.VISIBLE);
                            tv_discount_price.setVisibility(View.VISIBLE);
                        }

                        //钱包余额支付
                        if (payOrderListData.isBalancePayAble()) {
                            payType = YUE;
                            rb_pay_yue.setVisibility(View.VISIBLE);
                            rb_pay_yue.setChecked(true);
                            rb_pay_alipay.setChecked(false);
                            rb_pay_weixin.setChecked(false);
                            tv_pay_yue.setText("钱包余额支付");
                            tv_pay_yue.setTextColor(getResources().getColor(R.color.theme_black));
                            iv_pay_yue.setImageResource(R.drawable.icon_pay_yue);
                        } else {
                            payType = ALIPAY;
                            rb_pay_alipay.setChecked(true);
                            rb_pay_weixin.setChecked(false);
                            rb_pay_yue.setChecked(false);
                            rb_pay_yue.setVisibility(View.GONE);
                            tv_pay_yue.setText("钱包余额支付(余额不足)");
                            tv_pay_yue.setTextColor(getResources().getColor(R.color.textcolor_gray));
                            iv_pay_yue.setImageResource(R.drawable.icon_pay_yue_disable);
                        }

                        //支付处理
                        if (payOrderListData.isPayAble()) {
                            isNoNeedPay = (payOrderListData.getPaymet() == 0L);
                            if (isNoNeedPay) {
                                btn_no_need_pay.setText("0元，无需支付");
                                ll_pay_panel.setVisibility(View.GONE);
                                btn_pay_submit.setVisibility(View.GONE);
                                btn_no_need_pay.setVisibility(View.VISIBLE);
                                tv_no_need_divideline.setVisibility(View.VISIBLE);
                            } else {
                                ll_pay_panel.setVisibility(View.VISIBLE);
                                btn_pay_submit.setVisibility(View.VISIBLE);
                                btn_no_need_pay.setVisibility(View.GONE);
                                tv_no_need_divideline.setVisibility(View.GONE);
                            }
                        } else {
                            isNoNeedPay = false;
                            btn_no_need_pay.setText("确认订单");
                            ll_pay_panel.setVisibility(View.GONE);
                            btn_pay_submit.setVisibility(View.GONE);
                            btn_no_need_pay.setVisibility(View.VISIBLE);
                            tv_no_need_divideline.setVisibility(View.VISIBLE);
                        }

                        servicePayAdapter.notifyDataSetChanged();

                        //调整空白区域的高度
                        final Handler handler = mHandler;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                resizeListHeight();
                            }
                        }, 200);
                    }
                    break;
                case Constants.GET_CONFIRM_ORDER_LIST_FAIL:
                    // Any error other than a VolleyError is dropped without a message.
                    if (msg.obj instanceof VolleyError) {
                        VolleyError volleyError = (VolleyError) msg.obj;
                        toast(volleyError.getMessage());
                    }
                    break;
                case Constants.ZERO_PAY_OK:
                    if (msg.obj instanceof NoNeedPayResultData) {
                        NoNeedPayResultData data = (NoNeedPayResultData) msg.obj;
                        // After a successful zero payment, the payment detail page for the
                        // returned business order id opens in the in-app browser and this screen
                        // closes.
                        String requestUrl = "https://m.valet-service.example/m/2/order/paymentDetail?paymentId=" + data.getBizOrderId();
                        Intent intent = new Intent(PayActivity.this, ActionableBrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_key_url", requestUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        PayActivity.this.finish();
                    }
                    // Re-enabled whether or not the message carried the expected result object.
                    btn_no_need_pay.setEnabled(true);
                    break;
                case Constants.ZERO_PAY_FAIL:
                    // A failed zero payment shows the error, opens the order records screen in a
                    // new task and closes this one; with any other object type only the button is
                    // re-enabled.
                    if (msg.obj instanceof VolleyError) {
                        VolleyError volleyError = (VolleyError) msg.obj;
                        toast(volleyError.getMessage());
                        Intent intent = new Intent(PayActivity.this, OrderRecodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PayActivity.this.finish();
                    }
                    btn_no_need_pay.setEnabled(true);
                    break;
            }
        }
    }
}
