/*
 * Shows the user's coupons in three tabs (unused, used, expired), adds a coupon from a typed or
 * scanned code, and transfers a coupon to a phone number. Each tab keeps its own cached list and,
 * in maps keyed by the tab index string, its page number, start offset and a done flag. Pull-up
 * loads the next page of 8 and pull-down reloads page 1. List requests reply through a wrapper
 * handler made per call, which stamps the requesting tab onto the message before passing it to
 * CouponHandler, so a late reply fills the right tab's list and changes the views only while that
 * tab is still shown. Code, scan and transfer requests reply to CouponHandler directly with no tab
 * marker, so they are treated as belonging to the tab on screen.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.adapter.CouponAdapter;
import com.velravia.evalet.entity.CouponListData;
import com.velravia.evalet.entity.CouponListItem;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;
import com.velravia.evalet.widget.TabsView;
import com.velravia.evalet.zxing.BarcodeScanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {
    /**
     * Passed as the tag of every request this screen starts, so onDestroy can cancel them all with
     * one call.
     */
    public static final String TAG = "Request_CouponActivity";
    // 请求摄像头的请求码
    public static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Coupon returned by the latest successful code exchange; it is read only in the handler case
     * that sets it.
     */
    private CouponListData couponListData;
    private ListView listView_coupon;
    private CouponAdapter mAdapter;

    private Button mBtnCouponCode;// 输入卡券的确认button
    private EditText mEtCouponCode;// 输入卡券码的editText
    private TextView mTvHeaderCenter;// 头部中间的标题
    private ImageView mIvCouponScanCode;// 扫描二维码的图标
    private LinearLayout mLlCouponCode;

    private LinearLayout mLayoutNetworkError;// 网络错误的布局
    private LinearLayout mLayoutCouponList;// 卡券列表的布局
    private TextView mTvCouponListDevider;

    private EvaletPullToRefreshListView mEptfCouponList;// 下拉刷新的组件

    private ProgressDialog mProgressDialog;

    private ArrayList<CouponListData> unusedList;// 未使用卡券列表
    private ArrayList<CouponListData> usedList;// 已使用卡券列表
    private ArrayList<CouponListData> exprieList;// 已过期卡券列表
    /**
     * A tab at page 1 means its next list reply replaces that tab's cached list instead of
     * appending to it.
     */
    private HashMap<String, Integer> curPagerMap = new HashMap<String, Integer>();// 页码记录
    /**
     * Kept equal to (page - 1) * size, e.g. page 3 gives offset 16.
     */
    private HashMap<String, Integer> startMap = new HashMap<String, Integer>();// 分页起始记录
    /**
     * Set once a tab's last page has arrived (a reply shorter than size, or an empty tab); pull-up
     * then returns without a request.
     */
    private HashMap<String, Boolean> isCompleteMap = new HashMap<String, Boolean>();// 是否请求完成

    private TabsView tabsView;// tabHost

    /**
     * Also the threshold for the last page: a reply with fewer than 8 items marks the tab
     * complete.
     */
    private int size = 8;// 每次请求条数
    // 显示类型
    private String couponShowType = "0";// 0-未使用，1-已使用，2-已过期
    // 异步消息处理
    private Handler mHandler = new CouponHandler();
    /**
     * Transfer dialog, kept so onDestroy can dismiss it if it is still open.
     */
    private Dialog dialog;
    /**
     * Empty-state view shown in place of the list when a tab has no coupons.
     */
    private View includeNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab "0" must be in the maps before bindData runs, because unboxing curPagerMap.get on a
        // missing key would throw.
        curPagerMap.put(couponShowType, 1);
        startMap.put(couponShowType, 0);
        isCompleteMap.put(couponShowType, false);
        this.setContentView(R.layout.activity_coupon);
        initView();
        addListener();
        bindData();
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        if (NetStateUtil.isNetworkConnected(this)) {
            mEptfCouponList.startRefreshList();
        } else {
            // Offline with nothing loaded yet (page 1): the list is swapped for the network-error
            // layout, whose refresh button resets paging and starts the refresh again.
            if (curPagerMap.get(couponShowType) == 1) {
                mLayoutCouponList.setVisibility(View.GONE);
                mLayoutNetworkError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化view组件
     */
    private void initView() {
        mLayoutNetworkError = (LinearLayout) findViewById(R.id.layout_network_error);
        mLayoutCouponList = (LinearLayout) findViewById(R.id.layout_coupon_list);
        mLlCouponCode = (LinearLayout) findViewById(R.id.ll_coupon_code);
        mTvCouponListDevider = (TextView) findViewById(R.id.tv_coupon_list_devider);
        tabsView = (TabsView) findViewById(R.id.tabv_top_tabs);
        tabsView.updateTitles("未使用", "已使用", "已过期");

        mBtnCouponCode = (Button) findViewById(R.id.btn_coupon_code);
        includeNoData = findViewById(R.id.include_nodata);
        mEtCouponCode = (EditText) findViewById(R.id.et_coupon_code);
        mIvCouponScanCode = (ImageView) findViewById(R.id.iv_coupon_scan_code);
        includeNoData.setVisibility(View.GONE);
        mTvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        mTvHeaderCenter.setText("我的卡券");
        mEptfCouponList = (EvaletPullToRefreshListView) findViewById(R.id.eptf_coupon_list);
        // The inner ListView holds the adapter and item clicks; its header count is subtracted
        // from click positions.
        listView_coupon = mEptfCouponList.getRefreshableView();// 下拉列表
        // Keeps the code field to letters and digits and enables the add button only for codes of
        // at least 3 characters.
        mEtCouponCode.addTextChangedListener(new SearchWather(mEtCouponCode));
        mProgressDialog = new ProgressDialog(this);
        unusedList = new ArrayList<CouponListData>();
        usedList = new ArrayList<CouponListData>();
        exprieList = new ArrayList<CouponListData>();
        // The adapter starts on the unused list because tab 0 is shown first; tab clicks point it
        // at another tab's list.
        mAdapter = new CouponAdapter(CouponActivity.this, unusedList);
        listView_coupon.setAdapter(mAdapter);
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        // 后退
        findViewById(R.id.iv_header_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        // 扫描二维码
        mIvCouponScanCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this,
                        BarcodeScanActivity.class);
                // 栈中已有扫描页时，清理其上的所有页面以回到该页面
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scanner's result comes back in onActivityResult under this request code.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });
        // 扫描二维码
        mIvCouponScanCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this,
                        BarcodeScanActivity.class);
                // 栈中已有扫描页时，清理其上的所有页面以回到该页面
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scanned text arrives in onActivityResult, which submits it the same way as a
                // typed code.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });
        // 添加卡券
        mBtnCouponCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is already filtered to letters and digits by SearchWather, and the
                // button is enabled only at 3 or more characters.
                String couponCode = mEtCouponCode.getText().toString();
                RequestFactory.getCouponCode(v, mProgressDialog,
                        CouponActivity.this, mHandler, TAG, couponCode);
            }
        });
        // tabHost
        tabsView.setTabClickListener(new TabsView.TabClickListener() {
            @Override
            public void onTabClicked(View view, int index) {
                // The code entry row and its divider exist only on the unused tab, index 0.
                mLlCouponCode.setVisibility(index == 0 ? View.VISIBLE
                        : View.GONE);
                mTvCouponListDevider.setVisibility(index == 0 ? View.VISIBLE
                        : View.GONE);
                mEptfCouponList.setVisibility(View.VISIBLE);
                // From here on the list handler and the pull listeners act on this tab key.
                couponShowType = Integer.toString(index);// 设置显示类型
                // The tag differs per tab, for example
                // "com.velravia.evalet.activity.CouponActivity_1".
                mEptfCouponList.setPtfTag(CouponActivity.class
                        .getCanonicalName() + "_" + couponShowType);
                // 初始化数据
                if (curPagerMap.get(couponShowType) == null) {
                    // First visit to this tab: page 1, offset 0 and not complete are seeded, so
                    // the unboxing below cannot fail.
                    curPagerMap.put(couponShowType, 1);
                    startMap.put(couponShowType, 0);
                    isCompleteMap.put(couponShowType, false);
                }
                // 数据已经加载完成
                if (isCompleteMap.get(couponShowType)) {
                    // The refresh widget is shared by all tabs, so its load-more state is restored
                    // from this tab's own flag.
                    mEptfCouponList.noMoreData();
                } else {
                    mEptfCouponList.hasMoreData();
                }
                // 切换tab加载数据
                boolean isEmpty = false;
                // Each tab has its own list instance; pointing the adapter at it means later
                // appends show without another swap.
                mAdapter.setShowTag(couponShowType);
                if ("0".equals(couponShowType)) {
                    isEmpty = unusedList.isEmpty();
                    mAdapter.updateDataList(unusedList);
                } else if ("1".equals(couponShowType)) {
                    isEmpty = usedList.isEmpty();
                    mAdapter.updateDataList(usedList);
                } else if ("2".equals(couponShowType)) {
                    isEmpty = exprieList.isEmpty();
                    mAdapter.updateDataList(exprieList);
                }
                if (isEmpty) {
                    // Nothing is cached for this tab yet, so it is loaded; otherwise the cached
                    // pages are shown with no request.
                    mEptfCouponList.startRefreshList();
                } else {
                    mLayoutCouponList.setVisibility(View.VISIBLE);
                    mEptfCouponList.setVisibility(View.VISIBLE);
                    includeNoData.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // 刷新页面
        findViewById(R.id.tv_refresh).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the current tab back at page 1 so the next list reply replaces its
                        // list; the done flag is left as it is.
                        curPagerMap.put(couponShowType, 1);
                        startMap.put(couponShowType, 0);
                        mEptfCouponList.startRefreshList();
                    }
                });
        // 下拉刷新
        mEptfCouponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Always page 1 at offset 0; the done flag is cleared so pull-up can load further
                // pages again.
                int start = (1 - 1) * size;
                curPagerMap.put(couponShowType, 1);
                isCompleteMap.put(couponShowType, false);
                startMap.put(couponShowType, start);
                // listHandler stamps this tab onto the reply, because the user may switch tabs
                // before the reply arrives.
                RequestFactory.getCouponList(null, CouponActivity.this,
                        listHandler(couponShowType), TAG, start, size, couponShowType);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Seeds a tab that has no paging entry yet, so the unboxing below cannot fail.
                if (curPagerMap.get(couponShowType) == null) {
                    curPagerMap.put(couponShowType, 1);
                    startMap.put(couponShowType, 0);
                    isCompleteMap.put(couponShowType, false);
                }
                // Stops without a request when the widget already has no more data, or, below,
                // when the tab is marked complete.
                if (!mEptfCouponList.isHasMoreData()) {
                    mEptfCouponList.onRefreshComplete();
                    return;
                }
                int curPage = curPagerMap.get(couponShowType);

                // 数据已经加载完成
                if (isCompleteMap.get(couponShowType)) {
                    mEptfCouponList.onRefreshComplete();
                    return;
                }

                // Offline: only a tab still at page 1 switches to the network-error layout; pages
                // already loaded stay on screen.
                if (!NetStateUtil.isNetworkConnected(CouponActivity.this)) {
                    if (curPage == 1) {
                        mLayoutCouponList.setVisibility(View.GONE);
                        mLayoutNetworkError.setVisibility(View.VISIBLE);
                    }
                    mEptfCouponList.onRefreshComplete();
                    return;
                }
                // Page and offset move forward before the request, and a failure rolls them back
                // through stepBackFailedPage; e.g. page 2 becomes page 3 with start (3 - 1) * 8 =
                // 16.
                int nextPage = curPage + 1;
                int start = (nextPage - 1) * size;
                curPagerMap.put(couponShowType, nextPage);
                startMap.put(couponShowType, start);
                RequestFactory.getCouponList(null, CouponActivity.this,
                        listHandler(couponShowType), TAG, start, size, couponShowType);
            }

        });
        // list的点击事件
        listView_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (mAdapter.getDataList() != null
                        && !mAdapter.getDataList().isEmpty()) {
                    // Click positions count the list's header views, so these are subtracted to
                    // index the adapter's list.
                    int index = position - listView_coupon.getHeaderViewsCount();
                    CouponListData data = mAdapter.getDataList().get(index);
                    // Bound coupons of these three types open an H5 page instead of their detail
                    // URL.
                    if (data.isBind()
                            && ("VOUCHER".equals(data.getCouponType())
                            || "PARKER".equals(data.getCouponType()) || "TRANSFER"
                            .equals(data.getCouponType()))) { // 代泊类型及里程券需跳转到h5
                        if (("S").equalsIgnoreCase(data.getPointType())) { // S类型跳代泊详情，其余跳行程页
                            // The detail page URL comes from H5UrlBox, with this coupon's order id
                            // appended as the vOrderId query parameter.
                            startToHtmlActivity(
                                    H5UrlBox.getStringData(CouponActivity.this,
                                            "H5_DAIBO_INFO")
                                            + "?vOrderId="
                                            + data.getVorderId(), true, false);
                        } else {
                            startToHtmlActivity(
                                    H5UrlBox.getStringData(CouponActivity.this,
                                            "H5_TRIP_INDEX"), true,
                                    false);
                        }
                    } else {
                        // Other coupons open their detail URL in the in-app browser; nothing
                        // happens when the URL is empty.
                        if (!TextUtils.isEmpty(data.getDetailUrl())) {

                            Intent intent = new Intent(CouponActivity.this,
                                    ActionableBrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(
                                    "intent_key_url",
                                    data.getDetailUrl());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
        // item上的点击事件
        mAdapter.setCouponClickListener(new CouponAdapter.OnCouponClickListener() {
            @Override
            public void onXferCilck(final View v, final long couponId) { // 点击了转赠按钮
                // Stored in the field so onDestroy can close the dialog if the screen goes away
                // while it is open.
                dialog = DialogUtil.showXferDialog(CouponActivity.this,
                        new DialogUtil.DialogClickListener<String>() {

                            @Override
                            public void onClickOk(String params) {
                                // 转赠卡券
                                String phone = params.replaceAll(" ", "");
                                // Spaces the user typed in the phone number are removed before the
                                // request; the outcome arrives as COUPON_SHARE_OK or
                                // COUPON_SHARE_FAIL.
                                RequestFactory.couponShare(CouponActivity.this,
                                        v, mProgressDialog, mHandler, TAG,
                                        Long.toString(couponId), phone);
                            }

                            @Override
                            public void onClickCancle() {

                            }
                        });
            }
        });

    }

    /**
     * String过滤
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Every character other than an ASCII letter or digit is removed, e.g. "Ab-12 c" becomes
        // "Ab12c".
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /** 处理二维码扫描结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text in the "result" extra, which is submitted like
                    // a typed code but with no view passed.
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // 扫描二维码添加卡券
                    RequestFactory.getCouponCode(null, mProgressDialog, this,
                            mHandler, TAG, scanResult);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 栈中只有本页面时，跳转到主界面
        if (VariableData.getInstance().getActivityList().size() <= 1) {
            // When this is the only tracked screen, HomeActivity is opened before finishing, so
            // the user lands on the home screen.
            Intent mainIntent = new Intent(this, HomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
        this.finish();
    }

    /** 异步消息处理 */
    @SuppressLint("HandlerLeak")
    /** Steps the tab back to the page before the failed one, so a retry asks for it again. */
    private void stepBackFailedPage(String showType) {
        // Called only when the failed page is above 1, so the page never drops below 1.
        int failedPage = curPagerMap.get(showType);
        curPagerMap.put(showType, failedPage - 1);
        // The offset is set to match the restored page: failed page 3 goes back to page 2 with
        // start (3 - 2) * 8 = 8, which is (2 - 1) * 8.
        startMap.put(showType, (failedPage - 2) * size);
    }

    /** Hands a list request's replies to mHandler, marked with the tab that asked for the page. */
    private Handler listHandler(final String showType) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A copy is forwarded so the tab key can be added to its data bundle;
                // handleMessage is called directly, so the reply is handled in the same dispatch
                // with no second trip through the queue.
                Message reply = Message.obtain(msg);
                reply.getData().putString("couponShowType", showType);
                mHandler.handleMessage(reply);
            }
        };
    }

    /**
     * Applies every request result for this screen; it is created with the activity, so it handles
     * messages on the main thread.
     */
    private class CouponHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The request methods post their results here by code: 311/312 for adding a coupon,
            // 20/22/-1 for list loading, and 476/-476 for a transfer.
            // A list reply names the tab that asked for it, which may no longer be the one shown.
            String listType = msg.peekData() == null ? couponShowType : msg.peekData().getString("couponShowType");
            // A message with no data bundle comes from a non-list request and counts as the
            // current tab, so listShown is true for it.
            boolean listShown = listType.equals(couponShowType);
            switch (msg.what) {
                case Constants.MSG_EXCHANGE_COUPON_CODE_OK: // 添加卡券
                    couponListData = (CouponListData) msg.obj;
                    if (couponListData != null) {
                        // A newly added coupon is unused, so it goes to the top of the unused
                        // list.
                        unusedList.add(0, couponListData);
                    }
                    listView_coupon.scrollTo(0, 0);
                    mAdapter.notifyDataSetChanged();
                    mEptfCouponList.setVisibility(View.VISIBLE);
                    includeNoData.setVisibility(View.GONE);
                    if (couponListData != null) {
                        // The coupon name is wrapped in bold markup inside the confirm dialog's
                        // message.
                        String msgHtml = "<b>\"" + couponListData.getCouponName() + "\"</b>" + "，已存入您的账户！";
                        DialogUtil.showConfirmDialog(CouponActivity.this, "", msgHtml, "确定", "",
                                null);
                    }
                    break;
                case Constants.MSG_EXCHANGE_COUPON_CODE_FAIL: // 添加卡券
                    // Only a VolleyError carries a message to show; any other failure object shows
                    // nothing.
                    if (msg.obj instanceof VolleyError) {
                        VolleyError error = (VolleyError) msg.obj;
                        DialogUtil.showConfirmDialog(CouponActivity.this, "", error.getMessage(),
                                "确定", "", null);
                    }
                    break;
                // This is the result of a list page for the tab listType; the views change only
                // while that tab is shown.
                case Constants.MSG_GETCOUPONLIST_OK:

                    // The pull indicator is shared by all tabs, so it is closed whichever tab
                    // asked.
                    mEptfCouponList.onRefreshComplete();
                    if (listShown) {
                        mLayoutCouponList.setVisibility(View.VISIBLE);
                        mLayoutNetworkError.setVisibility(View.GONE);
                    }
                    List<CouponListData> couponList = null;
                    List<CouponListData> curList = null;
                    if ("0".equals(listType)) {
                        curList = unusedList;
                    } else if ("1".equals(listType)) {
                        curList = usedList;
                    } else if ("2".equals(listType)) {
                        curList = exprieList;
                    } else {
                        // An unknown tab key gets a throwaway list, so that reply changes no
                        // cached list.
                        curList = new ArrayList<CouponListData>();
                    }

                    // Page 1 is a fresh load, so it replaces the cached list instead of appending
                    // to it.
                    if (curPagerMap.get(listType) == 1) {
                        curList.clear();
                    }

                    couponList = null;
                    CouponListItem item = (CouponListItem) msg.obj;
                    if (item != null) {
                        couponList = item.getObjects();
                        if (couponList != null) {
                            curList.addAll(couponList);
                        }
                    }

                    // Fewer than size items means this is the last page, e.g. 5 of 8 marks the tab
                    // complete; exactly 8 keeps load-more on, and an empty next page then marks it
                    // complete.
                    if (couponList == null || couponList.isEmpty()
                            || couponList.size() < size) {
                        isCompleteMap.put(listType, true);
                        if (listShown) {
                            mEptfCouponList.noMoreData();
                        }
                    } else if (listShown) {
                        mEptfCouponList.hasMoreData();
                    }

                    // A tab that is still empty after this reply is also complete; if it is shown,
                    // the empty-state view replaces the list, and returning here ends handling
                    // just as break would.
                    if (curList.isEmpty()) {
                        isCompleteMap.put(listType, true);
                        if (!listShown) {
                            break;
                        }
                        mEptfCouponList.setVisibility(View.GONE);
                        includeNoData.setVisibility(View.VISIBLE);
                        return;
                    }
                    // For a hidden tab only its cached list changes; the list is shown when that
                    // tab is clicked.
                    if (!listShown) {
                        break;
                    }
                    mAdapter.updateDataList(curList);
                    mAdapter.notifyDataSetChanged();
                    mEptfCouponList.setVisibility(View.VISIBLE);
                    includeNoData.setVisibility(View.GONE);
                    break;
                case Constants.MSG_GETINFO_FAIL:
                    mEptfCouponList.onRefreshComplete();
                    // When the first page fails there is nothing to show, so the error layout
                    // appears if that tab is shown; when a later page fails, the page is rolled
                    // back so pull-up asks for it again.
                    if (curPagerMap.get(listType) == 1) {
                        if (listShown) {
                            mLayoutCouponList.setVisibility(View.GONE);
                            mLayoutNetworkError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        stepBackFailedPage(listType);
                    }
                    break;
                case Constants.MSG_NETWORK_ERROR:
                    // Only list replies carry a bundle, so a network error from any other request
                    // leaves paging unchanged.
                    if (msg.peekData() != null && curPagerMap.get(listType) > 1) {
                        stepBackFailedPage(listType);
                    }
                    mEptfCouponList.onRefreshComplete();
                    break;
                case Constants.COUPON_SHARE_OK: // 转赠
                    toast("转赠成功");
                    // The list is reloaded after a transfer to reflect it.
                    mEptfCouponList.startRefreshList();
                    break;
                case Constants.COUPON_SHARE_FAIL: // 转赠
                    if (msg.obj instanceof VolleyError) {
                        VolleyError error = (VolleyError) msg.obj;
                        toast(error.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the coupon-code field to ASCII letters and digits as the user types, and gates the add
     * button on length.
     */
    private final class SearchWather implements TextWatcher {
        private EditText editText;

        public SearchWather(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str = editText.getText().toString();
            String str_temp = stringFilter(str);// 过滤特殊符号
            if (!str.equals(str_temp)) {
                // setText runs this watcher again, but the text is then already filtered and
                // equals itself, so it stops after one round; the caret is moved to the end.
                editText.setText(str_temp);
                editText.setSelection(str_temp.length());
            }
            // The add button needs at least 3 filtered characters: "ab" keeps it disabled and
            // "ab1" enables it.
            mBtnCouponCode.setEnabled(str_temp.length() > 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.dismissDialog(dialog);
        // Cancels every request started with TAG, so no reply reaches this finished screen's
        // handler.
        MyRequest.getInstance(this.getApplicationContext(), TAG)
                .cancelRequests(TAG);// 取消本页面所有请求
    }
}
