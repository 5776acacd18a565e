/*
 * Lets the user pick a discount (points, red packet or service coupon) for one service item of a
 * confirmed order. The item list is read as JSON from SUtil, shown in a horizontal RecyclerView,
 * and the selected entry becomes payOrder, whose ids feed every RequestFactory call. Opening the
 * discount panel through showPayop resets the per-panel state and requests data for the chosen
 * tab. Replies come back as messages to PayOptionHandler, keyed by msg.what, which fill the coupon
 * lists or copy the applied discount onto payOrder and then close the panel. couponType is set
 * only by setCurPayOpTab, and the handler, the pull listeners and loadQuanData all use it to
 * choose a list and page counter, so a tab must be set before coupons are loaded.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.adapter.PayOrderQuanAdapter;
import com.velravia.evalet.adapter.ServicePayOpAdapter;
import com.velravia.evalet.entity.PayOrderData;
import com.velravia.evalet.entity.PayOrderQuanData;
import com.velravia.evalet.entity.PayOrderQuanListData;
import com.velravia.evalet.entity.UserScoreData;
import com.velravia.evalet.listener.OnListItemClickListner;
import com.velravia.evalet.listener.StopTouchEvent;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EValetRadioButton;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;

public class PayOptionActivity extends BaseActivity {
    public static final String TAG = "Request_PayOptionActivity";
    /**
     * Pull-to-refresh wrapper around the coupon ListView; pulling down reloads page 1 and pulling
     * up asks for the next page of the current coupon tab.
     */
    private EvaletPullToRefreshListView mEptfPayOpList;
    private View mTabIndicator, mLlJifenPanel, mLlEmptyView, mLlNoDiscountPanel,
            mFlServiceIndex;
    private TextView mTvHeaderCenter, mTvSumJifen, mTvEmptyTips, mTvCountJifen,
            mTvCountJifenTips, mTvDiscountTips, mTvUsedJifen, mTvServiceIndex,
            mTvTabJifen, mTvTabLijian, mTvTabFuwu, mTvTabTips;
    private Button mBtnUseJifen;
    private EValetRadioButton mRbPayOpJifenImg, mRbPayOpJifenText, mRbPayOpLijianImg,
            mRbPayOpLijianText, mRbPayOpQuanImg, mRbPayOpQuanText, mRdUseOption;
    private ImageView mIvClosePayOp;
    /**
     * Tab views indexed 0 = points, 1 = red packet, 2 = service coupon; setCurPayOpTab uses the
     * same indices for couponType, tabsTips and the indicator position.
     */
    private TextView[] payOpTabs = new TextView[3];
    private ListView mLvPayOpList;
    private RecyclerView mRcvServices;

    /**
     * The service item currently selected, taken by reference from payOrderList, so discount
     * replies written to it show up when the service adapter redraws that position.
     */
    protected PayOrderData payOrder;

    /**
     * 折扣Tab提示
     */
    private String[] tabsTips = {
            "100积分可兑换1元，每张订单最多兑换10元",
            "红包可抵扣消费金额，每张订单最多使用1个",
            "卡券可抵扣该项服务，超出部分另计"
    };
    private ProgressDialog mProgressDialog = null;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new PayOptionHandler();

    /**
     * Tab to reopen when the discount summary row is tapped; the three tab rows and the tab texts
     * overwrite it.
     */
    private int curTabIndex = 0;
    private String mOrderId;
    /**
     * orderGoodsId is the string form of payOrder's goods id; couponType is "REDBAG",
     * "SERVICE_COUPON" or "" (points tab), and "" makes every coupon branch a no-op.
     */
    private String orderGoodsId, couponType;
    private ArrayList<PayOrderData> payOrderList = new ArrayList<PayOrderData>();
    /**
     * useScore mirrors whether the selected item's applied discount is SCORE and decides what the
     * points button sends; loadedScore stops the points tab from asking for score info again until
     * showPayop clears it.
     */
    private boolean useScore = false, loadedScore = false;
    /**
     * Available points from the last score reply; 0 hides the use-points button and its tip.
     */
    private long score;
    /**
     * One-based page counters per coupon tab; size is the page size, so page n starts at offset (n
     * - 1) * 8.
     */
    private int curPagerLiJian = 1, curPagerFuwu = 1, size = 8;
    private ArrayList<PayOrderQuanData> lijianQuanList, fuwuQuanList;
    private PayOrderQuanAdapter payOrderQuanAdapter;
    private ServicePayOpAdapter servicePayopAdapter;
    /**
     * Index into payOrderList of the selected service, used to refresh that one RecyclerView item
     * after a discount is applied.
     */
    protected int curServicePosition = 0;
    /**
     * Coupon chosen in the list, or 0 when none is checked; sent as-is when the confirm icon is
     * tapped.
     */
    protected long curCouponId = 0;
    /**
     * Goods id passed in the intent under key_goods_id, used only to preselect the matching
     * service item; 0 selects the first item.
     */
    protected long curOrderGoodsId = 0;
    /**
     * False once a page reply shows the list holds every coupon; pull-up then ends the spinner
     * without a request.
     */
    private boolean hasMoreDataLiJian, hasMoreDataFuwu;
    /**
     * Set when a coupon checkbox is toggled on that tab; it turns the close icon into a confirm
     * icon and makes tapping it submit the coupon.
     */
    private boolean hasChangeLiJian, hasChangeFuwu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a flag on the shared VariableData singleton; this activity never clears it.
        VariableData.getInstance().setIgnoreJPushBroadcast(true);

        setContentView(R.layout.activity_pay_option);

        mProgressDialog = new ProgressDialog(this);
        // Keeps the request progress dialog open when the user taps outside it.
        mProgressDialog.setCanceledOnTouchOutside(false);

        // get extra data from intent
        if (this.getIntent().getExtras() != null
                && this.getIntent().getExtras()
                .containsKey("key_goods_id")) {
            // The containsKey check keeps curOrderGoodsId at 0 when the extra is missing, so
            // bindData falls back to the first item.
            curOrderGoodsId = this.getIntent().getLongExtra("key_goods_id", 0);
        }

        // Views must be found before addListeners and bindData run, because both use the fields
        // filled here.
        initView();

        addListeners();

        bindData();
    }

    /**
     * Builds both lists and adapters, selects the starting service item and wires the service and
     * coupon click handlers.
     */
    private void bindData() {
        mTvHeaderCenter.setText("选择优惠");

        // Both coupon lists start empty and are only ever cleared and refilled, so the adapter and
        // the handler always refer to the same two list objects.
        lijianQuanList = new ArrayList<PayOrderQuanData>();
        fuwuQuanList = new ArrayList<PayOrderQuanData>();
        payOrderQuanAdapter = new PayOrderQuanAdapter(this, lijianQuanList);
        mLvPayOpList.setAdapter(payOrderQuanAdapter);

        // init recyclerview
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        mRcvServices.setHasFixedSize(true);
        mRcvServices.setLayoutManager(manager);

        /* getList of selected service items  */
        ArrayList<PayOrderData> list = FormatUtil.jsonToObject(SUtil.getConfirmOrderList(this),
                new TypeToken<ArrayList<PayOrderData>>() {
                });
        // A null parse result leaves payOrderList empty; checkServicePayItem then shows the
        // no-discount panel.
        if (list != null) {
            payOrderList.addAll(list);
        }
        // The position badge is only useful when there are at least two services to tell apart.
        if (payOrderList.size() < 2) {
            mFlServiceIndex.setVisibility(View.GONE);
        } else {
            mFlServiceIndex.setVisibility(View.VISIBLE);
        }
        servicePayopAdapter = new ServicePayOpAdapter(this, payOrderList);
        mRcvServices.setAdapter(servicePayopAdapter);
        servicePayopAdapter.setItemClickListner(new OnListItemClickListner() {
            @Override
            public void onItemClick(View view, int position) {
                if (payOrderList.isEmpty()) {
                    return;
                }
                // The modulo keeps the index inside the list even if the adapter reports a larger
                // position, e.g. position 5 with 3 items selects index 2, shown as "3".
                int index = position % payOrderList.size();
                mTvServiceIndex.setText(Integer.toString(index + 1));
                checkServicePayItem(index);
            }
        });

        // Each matching item is selected in turn, so when several share the goods id the last one
        // ends up selected.
        if (curOrderGoodsId != 0) {
            for (int i = 0; i < payOrderList.size(); i++) {
                if (payOrderList.get(i).getOrderGoodsid() == curOrderGoodsId) {
                    checkServicePayItem(i);
                }
            }
        } else {
            checkServicePayItem(0);
        }

        payOrderQuanAdapter.setListItemClickListner(new OnListItemClickListner() {
            @Override
            public void onItemClick(View view, int position) {
                // Only taps that arrive on the CheckBox itself change the selection.
                if (!(view instanceof CheckBox)) {
                    return;
                }
                CheckBox checkBox = (CheckBox) view;
                ArrayList<PayOrderQuanData> list = null;
                // The list and change flag follow the open tab; on the points tab couponType is ""
                // and list stays null.
                if ("REDBAG".equals(couponType)) {
                    list = lijianQuanList;
                    hasChangeLiJian = true;
                } else if ("SERVICE_COUPON".equals(couponType)) {
                    list = fuwuQuanList;
                    hasChangeFuwu = true;
                }

                // Done before the null check so the close/confirm icon reflects the change flag
                // right away.
                updateRightTopButton();

                if (list == null) {
                    return;
                }
                // Checking one coupon unbinds all others, so at most one coupon per list is bound;
                // e.g. checking position 2 of 4 leaves only item 2 bound and stores its coupon id.
                if (checkBox.isChecked()) {
                    // 把当前选中的选中其它的数据改为未选中
                    curCouponId = list.get(position).getCouponId();
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setBind(i == position);
                    }
                } else {
                    // Unchecking clears the chosen id, so a later confirm sends coupon id 0.
                    curCouponId = 0;
                    list.get(position).setBind(false);
                }
                // Hands the mutated list back so the adapter redraws the new checked states.
                payOrderQuanAdapter.setDataList(list);
            }
        });
    }

    /**
     * Looks up every view this activity touches; the ListView comes from the pull-to-refresh
     * wrapper so the empty view can be attached to it.
     */
    private void initView() {
        mTvHeaderCenter = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
        mTabIndicator = ViewFindUtils.find(this, R.id.tv_tab_indicator);
        mLlJifenPanel = ViewFindUtils.find(this, R.id.ll_jifen_panel);
        mLlEmptyView = ViewFindUtils.find(this, R.id.ll_empty_view);
        mLlNoDiscountPanel = ViewFindUtils.find(this, R.id.ll_no_discount_panel);
        mFlServiceIndex = ViewFindUtils.find(this, R.id.fl_service_index);
        mRcvServices = (RecyclerView) ViewFindUtils.find(this, R.id.rcv_services);
        mEptfPayOpList = (EvaletPullToRefreshListView) ViewFindUtils
                .find(this, R.id.eptf_pay_op_list);
        mLvPayOpList = mEptfPayOpList.getRefreshableView();

        // The empty view with the "no coupons" text shows whenever the coupon adapter has no rows.
        mLvPayOpList.setEmptyView(mLlEmptyView);
        mTvEmptyTips = (TextView) ViewFindUtils.find(this, R.id.tv_empty_tips);
        mTvSumJifen = (TextView) ViewFindUtils.find(this, R.id.tv_sum_jifen);
        mTvCountJifen = (TextView) ViewFindUtils.find(this, R.id.tv_count_jifen);
        mTvCountJifenTips = (TextView) ViewFindUtils.find(this, R.id.tv_count_jifen_tips);
        mTvDiscountTips = (TextView) ViewFindUtils.find(this, R.id.tv_discount_tips);
        mTvUsedJifen = (TextView) ViewFindUtils.find(this, R.id.tv_used_jifen);
        mTvServiceIndex = (TextView) ViewFindUtils.find(this, R.id.tv_service_index);
        mBtnUseJifen = (Button) ViewFindUtils.find(this, R.id.btn_use_jifen);
        mRdUseOption = (EValetRadioButton) ViewFindUtils.find(this, R.id.rd_use_option);

        mRbPayOpJifenImg = (EValetRadioButton) ViewFindUtils
                .find(this, R.id.rb_pay_op_jifen_img);
        mRbPayOpJifenText = (EValetRadioButton) ViewFindUtils
                .find(this, R.id.rb_pay_op_jifen_text);
        mRbPayOpLijianImg = (EValetRadioButton) ViewFindUtils
                .find(this, R.id.rb_pay_op_lijian_img);
        mRbPayOpLijianText = (EValetRadioButton) ViewFindUtils
                .find(this, R.id.rb_pay_op_lijian_text);
        mRbPayOpQuanImg = (EValetRadioButton) ViewFindUtils.find(this, R.id.rb_pay_op_quan_img);
        mRbPayOpQuanText = (EValetRadioButton) ViewFindUtils.find(this, R.id.rb_pay_op_quan_text);

        mIvClosePayOp = (ImageView) ViewFindUtils.find(this, R.id.iv_close_pay_op);

        mTvTabTips = (TextView) ViewFindUtils.find(this, R.id.tv_tab_tips);
        mTvTabJifen = (TextView) ViewFindUtils.find(this, R.id.tv_tab_jifen);
        mTvTabLijian = (TextView) ViewFindUtils.find(this, R.id.tv_tab_lijian);
        mTvTabFuwu = (TextView) ViewFindUtils.find(this, R.id.tv_tab_fuwu);
        // Order here fixes the tab index used everywhere else: 0 points, 1 red packet, 2 service
        // coupon.
        payOpTabs[0] = mTvTabJifen;
        payOpTabs[1] = mTvTabLijian;
        payOpTabs[2] = mTvTabFuwu;
    }

    /** Rolls back the page counter of the shown coupon list; it never drops below 1. */
    private void stepBackFailedPage() {
        if ("REDBAG".equals(couponType)
                && curPagerLiJian > 1) {
            curPagerLiJian--;

        } else if ("SERVICE_COUPON".equals(couponType)
                && curPagerFuwu > 1) {
            curPagerFuwu--;
        }
    }

    /**
     * Runs on the main thread and dispatches RequestFactory replies by msg.what; every success
     * branch checks the type of msg.obj before casting.
     */
    private final class PayOptionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // message codes are the result codes sent by RequestFactory
            switch (msg.what) {
                // A failed request ends the pull-to-refresh spinner so the list does not stay
                // stuck, and a failed next page is asked for again on the next pull.
                case Constants.MSG_NETWORK_ERROR:
                    // Only a request started by a pull gets its page rolled back; a failed first
                    // load leaves the counter alone.
                    if (mEptfPayOpList.isRefreshing()) {
                        stepBackFailedPage();
                    }
                    mEptfPayOpList.onRefreshComplete();
                    break;
                case Constants.GET_USABLE_SCORE_INFO_OK:
                    // A reply without a UserScoreData payload changes nothing and leaves
                    // loadedScore false, so the next points tab click asks again.
                    if (!(msg.obj instanceof UserScoreData)) {
                        break;
                    }
                    loadedScore = true;
                    UserScoreData usd = (UserScoreData) msg.obj;
                    score = usd.getAvailableScore();
                    // Shows the total, the points usable now, and the cash value in red through
                    // HTML markup.
                    mTvSumJifen.setText("可用积分" + usd.getTotalScore() + "，本次可使用积分：");
                    mTvCountJifen.setText("" + usd.getAvailableScore());
                    mTvCountJifenTips.setText(Html.fromHtml("本次将自动为您扣除" + usd.getAvailableScore() +
                            "积分，可抵用现金<font color='#f03214'>" + usd.getScoreAmount() + "元</font>"
                    ));

                    // Shows or hides the button and tips based on useScore and the new score.
                    updateJifenOpPanel();

                    break;
                case Constants.GET_ABLECOUPON_BY_GOODSID_OK:
                    // Ends the spinner before any checks so a malformed reply still stops it.
                    mEptfPayOpList.onRefreshComplete();

                    if (!(msg.obj instanceof PayOrderQuanListData)) {
                        break;
                    }
                    PayOrderQuanListData pql = (PayOrderQuanListData) msg.obj;
                    ArrayList<PayOrderQuanData> list = null;

                    // The page for the open tab decides whether to replace or append; a reply on
                    // the points tab finds no list and is dropped.
                    int curPage = 1;
                    if ("REDBAG".equals(couponType)) {
                        list = lijianQuanList;
                        curPage = curPagerLiJian;
                    } else if ("SERVICE_COUPON".equals(couponType)) {
                        list = fuwuQuanList;
                        curPage = curPagerFuwu;
                    }
                    if (list == null) {
                        break;
                    }
                    // Page 1 replaces the list (first load or pull-down); later pages append to
                    // it.
                    if (curPage == 1) {
                        list.clear();
                    }
                    list.addAll(pql.getObjects());

                    // Both flags are reset to true and only the open tab's flag is cleared below,
                    // so a reply for one tab also reopens paging on the other.
                    hasMoreDataLiJian = true;
                    hasMoreDataFuwu = true;
                    // Compares the rows held with the server total; e.g. total 10 with size 8
                    // gives 8 rows (more data) after page 1 and 10 rows (no more) after page 2.
                    if (list.size() >= pql.getTotalCount()) {
                        mEptfPayOpList.noMoreData();
                        if ("REDBAG".equals(couponType)) {
                            hasMoreDataLiJian = false;
                        } else if ("SERVICE_COUPON".equals(couponType)) {
                            hasMoreDataFuwu = false;
                        }
                    } else {
                        mEptfPayOpList.hasMoreData();
                    }

                    payOrderQuanAdapter.setDataList(list);

                    break;
                case Constants.GET_ABLECOUPON_BY_GOODSID_FAIL:
                    // Rolls the page counter back so the same page is requested again, and shows
                    // the error text when the payload is a VolleyError.
                    stepBackFailedPage();
                    if (msg.obj instanceof VolleyError) {
                        VolleyError error = (VolleyError) msg.obj;
                        toast(error.getMessage());
                    }
                    break;
                case Constants.USE_SCORE_FOR_ORDER_GOODS_OK:
                    // Clearing both coupon lists makes the coupon tabs fetch fresh data the next
                    // time they are opened by tab click.
                    lijianQuanList.clear();
                    fuwuQuanList.clear();

                    if (!(msg.obj instanceof PayOrderData)) {
                        break;
                    }
                    PayOrderData pod = (PayOrderData) msg.obj;
                    if (pod != null) {
                        // Copies the server's discount result onto the shared payOrder object,
                        // which is also the list entry shown by the service adapter.
                        payOrder.setDiscount(pod.getDiscount());
                        payOrder.setDiscountDisplay(pod.getDiscountDisplay());
                        payOrder.setDiscountType(pod.getDiscountType());
                        payOrder.setmOrderId(pod.getmOrderId());
                        payOrder.setOrderGoodsid(pod.getOrderGoodsid());
                        payOrder.setOrderGoodsPrice(pod.getOrderGoodsPrice());
                        payOrder.setOrderName(pod.getOrderName());
                        payOrder.setUsedDiscount(pod.isUsedDiscount());
                    }
                    // Redraws the summary row for the new discount type and refreshes only the
                    // selected service card.
                    setDiscountTips(payOrder.getDiscountType());
                    servicePayopAdapter.notifyItemChanged(curServicePosition);

                    View payOpMain = findViewById(R.id.pay_op_main);
                    // Restores the main view to full size and fades the panel from 100 to 0, which
                    // hides it at the end.
                    scaleAndCenterView(payOpMain, 1.0f);
                    doPayOpViewAnimation(100, 0);

                    // When no discount is applied any more (points cancelled), the score info is
                    // fetched again so the points panel shows current values.
                    if (pod != null && !pod.isUsedDiscount()) {
                        RequestFactory.getUsableScoreInfo(PayOptionActivity.this,
                                mProgressDialog, mHandler, mOrderId, orderGoodsId,
                                PayOptionActivity.TAG);
                    }
                    break;
                case 382:
                case Constants.USE_SCORE_FOR_ORDER_GOODS_FAIL:
                case Constants.USE_COUPON_FOR_ORDER_GOODS_FAIL:
                    // All three failures only show the VolleyError text; the panel stays open and
                    // no state changes.
                    if (msg.obj instanceof VolleyError) {
                        VolleyError ve = (VolleyError) msg.obj;
                        toast(ve.getMessage());
                    }
                    break;
                case Constants.USE_COUPON_FOR_ORDER_GOODS_OK: {
                    // Same field copy as the points success branch; the points panel is refreshed
                    // because applying a coupon may change the points on offer.
                    if (msg.obj instanceof PayOrderData) {
                        PayOrderData por = (PayOrderData) msg.obj;
                        payOrder.setDiscount(por.getDiscount());
                        payOrder.setDiscountDisplay(por.getDiscountDisplay());
                        payOrder.setDiscountType(por.getDiscountType());
                        payOrder.setmOrderId(por.getmOrderId());
                        payOrder.setOrderGoodsid(por.getOrderGoodsid());
                        payOrder.setOrderGoodsPrice(por.getOrderGoodsPrice());
                        payOrder.setOrderName(por.getOrderName());
                        payOrder.setUsedDiscount(por.isUsedDiscount());

                        updateJifenOpPanel();
                    }

                    // Runs even without a PayOrderData payload, so the panel closes and the
                    // summary is redrawn on any success reply.
                    setDiscountTips(payOrder.getDiscountType());
                    servicePayopAdapter.notifyItemChanged(curServicePosition);

                    payOpMain = findViewById(R.id.pay_op_main);
                    scaleAndCenterView(payOpMain, 1.0f);
                    doPayOpViewAnimation(100, 0);

                    break;
                }
            }

        }

        /**
         * Switches the points panel between cancel mode (useScore true: white "don't use" button
         * and the used-points text) and use mode (blue "use" button, hidden along with its tip
         * when score is 0).
         */
        private void updateJifenOpPanel() {
            if (useScore) {
                mTvCountJifenTips.setVisibility(View.VISIBLE);
                mBtnUseJifen.setVisibility(View.VISIBLE);
                mTvUsedJifen.setVisibility(View.VISIBLE);
                mTvSumJifen.setVisibility(View.GONE);

                mBtnUseJifen.setText("不使用积分");
                mBtnUseJifen.setBackgroundResource(R.drawable.selector_btn_bg_white);
                mBtnUseJifen.setTextColor(getResources()
                        .getColorStateList(R.color.selector_color_button_text_white_bg));
            } else {
                mTvUsedJifen.setVisibility(View.GONE);
                mTvSumJifen.setVisibility(View.VISIBLE);

                mBtnUseJifen.setText("使用积分");
                mBtnUseJifen.setBackgroundResource(R.drawable.selector_btn_bg_blue);
                mBtnUseJifen.setTextColor(
                        getResources().getColorStateList(R.color.selector_color_button_blue));

                if (score == 0) {
                    mTvCountJifenTips.setVisibility(View.GONE);
                    mBtnUseJifen.setVisibility(View.GONE);
                } else {
                    mTvCountJifenTips.setVisibility(View.VISIBLE);
                    mBtnUseJifen.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Makes the service at index the current one and derives the string ids every request needs
     * from it.
     */
    private void checkServicePayItem(int index) {
        curServicePosition = index;
        // The adapter is told the index before the range check, so its highlight moves even when
        // the index is invalid.
        servicePayopAdapter.setCurIndex(index);
        // With no items or an index past the end, only the no-discount panel is shown; payOrder
        // and the ids keep their previous values.
        if (payOrderList.isEmpty() || index > payOrderList.size() - 1) {
            mLlNoDiscountPanel.setVisibility(View.VISIBLE);
            return;
        }
        payOrder = payOrderList.get(index);
        // Ids are stored as strings because the request methods take them that way; a missing id
        // becomes "null".
        mOrderId = payOrder.getmOrderId() + "";
        orderGoodsId = payOrder.getOrderGoodsid() + "";

        setDiscountTips(payOrder.getDiscountType());

        // Items that cannot take a discount are covered by the no-discount panel.
        if (payOrder.isAbleDiscount()) {
            mLlNoDiscountPanel.setVisibility(View.GONE);
        } else {
            mLlNoDiscountPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from the close icon and switches to confirm only when the open coupon tab has unsaved
     * selection changes.
     */
    private void updateRightTopButton() {
        mIvClosePayOp.setImageResource(R.drawable.ic_close);
        if ("REDBAG".equals(couponType) && hasChangeLiJian) {
            mIvClosePayOp.setImageResource(R.drawable.ic_confirm);
        } else if ("SERVICE_COUPON".equals(couponType) && hasChangeFuwu) {
            mIvClosePayOp.setImageResource(R.drawable.ic_confirm);
        }
    }

    /**
     * Clears every option highlight, then marks the one matching discountType only if payOrder
     * says a discount is used; useScore is true only in the SCORE case.
     */
    private void setDiscountTips(String discountType) {
        mRbPayOpJifenImg.setChecked(false);
        mRbPayOpJifenText.setChecked(false);
        mRbPayOpLijianImg.setChecked(false);
        mRbPayOpLijianText.setChecked(false);
        mRbPayOpQuanImg.setChecked(false);
        mRbPayOpQuanText.setChecked(false);
        mRdUseOption.setChecked(false);
        mRbPayOpJifenText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mRbPayOpLijianText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mRbPayOpQuanText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        useScore = false;

        // Depends on payOrder being set, so it must not run before a service item has been
        // selected.
        if (payOrder.isUsedDiscount()) {
            if ("SCORE".equals(discountType)) {
                mRbPayOpJifenImg.setChecked(true);
                mRbPayOpJifenText.setChecked(true);
                mRbPayOpJifenText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                useScore = true;
                mTvDiscountTips.setText(Html.fromHtml(
                        "使用积分：" + payOrder.getDiscountDisplay()
                ));
                mRdUseOption.setChecked(true);
            } else if ("REDBAG".equals(discountType)) {
                mRbPayOpLijianImg.setChecked(true);
                mRbPayOpLijianText.setChecked(true);
                mRbPayOpLijianText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvDiscountTips.setText(Html.fromHtml(
                        "使用红包：" + payOrder.getDiscountDisplay()
                ));
                mRdUseOption.setChecked(true);
            } else if ("SERVICE_COUPON".equals(discountType)) {
                mRbPayOpQuanImg.setChecked(true);
                mRbPayOpQuanText.setChecked(true);
                mRbPayOpQuanText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvDiscountTips.setText(Html.fromHtml(
                        "使用卡券：" + payOrder.getDiscountDisplay()
                ));
                mRdUseOption.setChecked(true);
            }
        } else {
            mTvDiscountTips.setText("积分/红包/服务");
        }
    }

    /**
     * Wires header, tab, panel, points button and pull-to-refresh handlers; each handler reads the
     * couponType and ids current at the time it fires.
     */
    private void addListeners() {
        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reopens the panel on the last tab the user chose.
        findViewById(R.id.rll_discount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayop(curTabIndex);
            }
        });

        findViewById(R.id.ll_pay_op_jifen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTabIndex = 0;
                showPayop(curTabIndex);
            }
        });
        findViewById(R.id.ll_pay_op_lijian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTabIndex = 1;
                showPayop(curTabIndex);
            }
        });
        findViewById(R.id.ll_pay_op_quan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTabIndex = 2;
                showPayop(curTabIndex);
            }
        });

        // Acts as confirm when the open coupon tab has changes and submits curCouponId; otherwise
        // it closes the panel with no request.
        mIvClosePayOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("REDBAG".equals(couponType) && hasChangeLiJian) {
                    useCouponForOrderGoods();
                    return;
                }
                if ("SERVICE_COUPON".equals(couponType) && hasChangeFuwu) {
                    useCouponForOrderGoods();
                    return;
                }

                View payOpMain = findViewById(R.id.pay_op_main);
                scaleAndCenterView(payOpMain, 1.0f);
                doPayOpViewAnimation(100, 0);
            }
        });

        findViewById(R.id.rll_pay_op).setOnTouchListener(StopTouchEvent.getInstance());
        mLlNoDiscountPanel.setOnTouchListener(StopTouchEvent.getInstance());

        // Tab clicks switch the tab without the full reset that showPayop does; data is fetched
        // only if not loaded yet.
        mTvTabJifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTabIndex = 0;
                setCurPayOpTab(curTabIndex);
                if (!loadedScore) {
                    RequestFactory.getUsableScoreInfo(PayOptionActivity.this, mProgressDialog,
                            mHandler, mOrderId, orderGoodsId, PayOptionActivity.TAG);
                }
            }
        });
        mTvTabLijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTabIndex = 1;
                setCurPayOpTab(curTabIndex);
                // An empty list is taken to mean not loaded, so a tab with genuinely no coupons
                // asks the server again on every click.
                if (lijianQuanList.isEmpty()) {
                    curPagerLiJian = 1;
                    loadQuanData(couponType);
                }
            }
        });
        mTvTabFuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTabIndex = 2;
                setCurPayOpTab(curTabIndex);
                if (fuwuQuanList.isEmpty()) {
                    curPagerFuwu = 1;
                    loadQuanData(couponType);
                }
            }
        });

        // Acts as a toggle: while points are used it sends "0" to cancel, otherwise it sends the
        // whole available score.
        mBtnUseJifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestFactory.useScoreForOrderGoods(PayOptionActivity.this, mProgressDialog,
                        mHandler, mOrderId, orderGoodsId, ((useScore ? "0" : String.valueOf(score))),
                        PayOptionActivity.TAG);
            }
        });

        // Both directions change only the open coupon tab's counter; on the points tab no counter
        // changes and the request goes out with couponType "".
        mEptfPayOpList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if ("REDBAG".equals(couponType)) {
                    curPagerLiJian = 1;
                } else if ("SERVICE_COUPON".equals(couponType)) {
                    curPagerFuwu = 1;
                }
                loadQuanData(couponType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter moves forward before the hasMore check, so the next requested page
                // is already counted when loading is skipped.
                if ("REDBAG".equals(couponType)) {
                    curPagerLiJian++;
                } else if ("SERVICE_COUPON".equals(couponType)) {
                    curPagerFuwu++;
                }
                if ("REDBAG".equals(couponType)
                        && !hasMoreDataLiJian) {
                    mEptfPayOpList.onRefreshComplete();
                    return;
                } else if ("SERVICE_COUPON".equals(couponType)
                        && !hasMoreDataFuwu) {
                    mEptfPayOpList.onRefreshComplete();
                    return;
                }
                loadQuanData(couponType);
            }
        });
    }

    /**
     * Applies the chosen coupon to the selected service; the reply is handled by
     * USE_COUPON_FOR_ORDER_GOODS_OK or _FAIL.
     */
    private void useCouponForOrderGoods() {
        RequestFactory.useCouponForOrderGoods(PayOptionActivity.this, mProgressDialog, mHandler,
                mOrderId, orderGoodsId, curCouponId, TAG);
    }

    /**
     * Converts the one-based page of the given tab into an offset; e.g. red packet page 3 gives (3
     * - 1) * 8 = 16 with 8 rows.
     */
    private void loadQuanData(String couponType) {
        int page = curPagerLiJian;
        // Any type other than SERVICE_COUPON uses the red packet counter.
        if ("SERVICE_COUPON".equals(couponType)) {
            page = curPagerFuwu;
        }
        page--;
        int startIndex = page * size;
        RequestFactory.getAbleCouponByMOrderGoodsId(PayOptionActivity.this, mProgressDialog, mHandler,
                orderGoodsId, couponType, startIndex, size, TAG);
    }

    /**
     * Opens the discount panel: shrinks the main view to 80%, fades the panel in, then resets
     * every piece of per-panel state before loading the chosen tab.
     */
    private void showPayop(int index) {
        View payOpMain = findViewById(R.id.pay_op_main);
        scaleAndCenterView(payOpMain, 0.8f);
        doPayOpViewAnimation(0, 100);

        // The reset happens each time the panel opens, so earlier selections, paging and loaded
        // data never carry over.
        loadedScore = false;
        hasMoreDataLiJian = true;
        hasMoreDataFuwu = true;
        hasChangeLiJian = false;
        hasChangeFuwu = false;
        curCouponId = 0;
        lijianQuanList.clear();
        fuwuQuanList.clear();
        // Sets couponType before the loads below, since loadQuanData and the handler both read it.
        setCurPayOpTab(index);
        if (index == 0) {
            RequestFactory.getUsableScoreInfo(PayOptionActivity.this, mProgressDialog,
                    mHandler, mOrderId, orderGoodsId, PayOptionActivity.TAG);
        } else if (index == 1) {
            curPagerLiJian = 1;
            loadQuanData(couponType);
        } else if (index == 2) {
            curPagerFuwu = 1;
            loadQuanData(couponType);
        }
    }

    /**
     * Animates scale and translation of the view together over 300 ms; 0.8 shrinks the main view
     * behind the panel and 1.0 restores it.
     */
    private void scaleAndCenterView(View view, float scale) {
        int screenWidth = VariableData.getInstance().getScreenWidth();
        float offsetX = (screenWidth - view.getWidth()) / 2;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", scale),
                ObjectAnimator.ofFloat(view, "scaleY", scale),
                ObjectAnimator.ofFloat(view, "translationX", offsetX),
                ObjectAnimator.ofFloat(view, "translationY", offsetX)
        );
        set.setDuration(300);
        set.start();
    }

    /**
     * Fades and slides the panel using alpha values on a 0–100 scale; the update listener divides
     * by the range to get real alpha and offset.
     */
    private void doPayOpViewAnimation(float fromAlpha, float toAlpha) {
        final int abs = (int) Math.abs(fromAlpha - toAlpha);
        // Equal start and end values mean nothing to animate, which also keeps the divisions below
        // away from zero.
        if (abs == 0) {
            return;
        }

        final View rllPayOp = findViewById(R.id.rll_pay_op);
        final View rllPayOpPanel = findViewById(R.id.rll_pay_op_panel);
        ViewHelper.setAlpha(rllPayOp, fromAlpha);
        ValueAnimator va = ValueAnimator.ofFloat(fromAlpha, toAlpha).setDuration(300);
        // Fading in makes the panel visible first; fading out hides it with GONE only when the
        // animation ends or is cancelled.
        if (fromAlpha < toAlpha) {
            findViewById(R.id.rll_pay_op).setVisibility(View.VISIBLE);
        } else {
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(R.id.rll_pay_op).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    findViewById(R.id.rll_pay_op).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();

                // For 0 to 100, at val 25 the panel gets alpha 0.25 and sits 75% of its height
                // below its final spot; the close icon moves with it.
                ViewHelper.setAlpha(rllPayOp, val / abs);
                float transY = rllPayOpPanel.getHeight() * (1 - val / abs);
                ViewHelper.setTranslationY(rllPayOpPanel, transY);
                ViewHelper.setTranslationY(mIvClosePayOp, transY);
            }
        });
        va.start();
    }

    /**
     * Selects a tab: sets couponType, updates the close icon, shows the points panel or the coupon
     * list, and slides the blue indicator under the tab.
     */
    private void setCurPayOpTab(int index) {
        if (1 == index) {
            couponType = "REDBAG";
        } else if (2 == index) {
            couponType = "SERVICE_COUPON";
        } else {
            couponType = "";
        }

        updateRightTopButton();

        // The modulo keeps index in 0–2, so couponType is "" for out-of-range input while the view
        // uses index % 3.
        index = index % payOpTabs.length;
        final TextView tvSelectedTab = payOpTabs[index];
        int width = tvSelectedTab.getMeasuredWidth();

        // tab not measured yet, retry once layout has happened
        if (width == 0) {
            final int finalIndex1 = index;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurPayOpTab(finalIndex1);
                }
            }, 100);
            return;
        }

        final int finalIndex = index;
        for (TextView payOpTab : payOpTabs) {
            payOpTab.setTextColor(getResources().getColor(R.color.theme_black));
        }
        // tabsTips shares the tab indices, so index 1 shows the red packet rule.
        mTvTabTips.setText(tabsTips[finalIndex]);
        switch (finalIndex) {
            case 0:
                mLlJifenPanel.setVisibility(View.VISIBLE);
                mEptfPayOpList.setVisibility(View.GONE);
                break;
            case 1:
                String tips = "sorry，您还木有红包哦~";
                setPayOptionUiShow(tips, lijianQuanList);
                break;
            case 2:
                tips = "sorry，您还木有卡券哦~";
                setPayOptionUiShow(tips, fuwuQuanList);
                break;
        }
        tvSelectedTab.setTextColor(getResources().getColor(R.color.theme_normal_blue));

        // Indicator is 80% of the tab width and shifted by 10% to center it; e.g. width 120 at
        // index 2 gives a 96 px bar at x = 252, assuming equal tab widths.
        ViewGroup.LayoutParams params = mTabIndicator.getLayoutParams();
        params.width = (int) (width * 0.8f);
        mTabIndicator.requestLayout();
        ObjectAnimator oa = ObjectAnimator.ofFloat(mTabIndicator, "translationX",
                width * finalIndex + width * 0.1f);
        oa.setDuration(200);
        oa.start();
    }

    /**
     * Switches to the coupon list view, sets the text shown when it is empty, and points the
     * shared adapter at the tab's list.
     */
    private void setPayOptionUiShow(String tips, ArrayList<PayOrderQuanData> list) {
        mTvEmptyTips.setText(tips);
        mLlJifenPanel.setVisibility(View.GONE);
        mEptfPayOpList.setVisibility(View.VISIBLE);
        payOrderQuanAdapter.setDataList(list);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels pending requests tagged with TAG so no reply reaches mHandler after the activity
        // is gone.
        MyRequest.getInstance(this, TAG).cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings back an existing PayActivity and removes activities above it in the
        // task, then this one finishes.
        Intent intent = new Intent(this, PayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
