/*
 * Final booking step: it shows a summary of the booked trip, offers extra services and submits an
 * order for the ones the user ticks. onCreateView finds the views, wires the listeners and sets
 * labels by bizOrderType. Each onResume hides the header button, reads the booking params from the
 * host activity and sends two requests. Their replies come back as Messages to the inner Handler,
 * which stores recommendService_list and freeServiceData and binds them. The row checkboxes fill
 * service_ids, which the submit button joins into a comma list for the order request; the order
 * result also returns through the Handler and opens the H5 trip page.
 */
package com.velravia.evalet.activity.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.entity.FreeServiceData;
import com.velravia.evalet.entity.RecommendServiceGoodData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStepFourFragment extends BaseBookFragment {

    private Button btn_book_step4_submit;

    private ImageView iv_book_step4_img;

    private String vOrderId;
    private String valetId;

    /**
     * Receives every reply from RequestFactory; the no-argument Handler constructor ties it to the
     * Looper of the thread that builds the fragment.
     */
    private Handler mHandler = new BookStepFourFragmentHandler();

    /**
     * Replaced by each GET_SERVICE_GOODS_OK reply. The submit button and bindFreeService both test
     * it for emptiness.
     */
    private List<RecommendServiceGoodData> recommendService_list = new ArrayList<>();
    /**
     * Key and value are the same id string, so the map works as a set of checked ids, and checking
     * the same row twice adds no duplicate.
     */
    private Map<String, String> service_ids = new HashMap<>();

    private TextView tv_book_step4_title;

    private TextView tv_book_step4_date_time;

    private TextView tv_book_step4_meeting_lable;

    private TextView ll_book_step4_tip;

    private TextView tv_book_step4_serviceplace;

    private TextView tv_book_step4_meetingaddress;

    private TextView tv_book_step4_freeservice_count;

    private TextView tv_book_step4_freeservice_address;

    private TextView tv_book_step4_service_more;

    private TextView tv_book_step4_service_dividerline;

    private LinearLayout ll_book_step4_freeservice_container;

    private LinearLayout ll_book_step4_service_container;

    private LinearLayout ll_free_services_beauty_item_container;

    private String carNo;
    private String data;
    private String time;

    private String airportName;
    private String meetingName;
    private String meetingAddress;
    private String parkAddress;

    private FreeServiceData freeServiceData;

    public BookStepFourFragment() {
    }

    /**
     * Arguments are set only when a non-null Bundle is given; otherwise the fragment has none.
     */
    public static BookStepFourFragment newInstance(Bundle data) {
        BookStepFourFragment fragment = new BookStepFourFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root the XML root's layout params are dropped, so full-size params are set
        // by hand below.
        View view = inflater.inflate(R.layout.fragment_book_step_four, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        addListeners();

        // Depends on bizOrderType already being set by the base class. Types other than VALET and
        // PARK keep the layout's default label and tip.
        changeLayoutByOrderType();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initBtnRight();
        // initData must run before loadData, because loadData sends valetId, carNo and vOrderId.
        // Both run on every resume, so the params are reread and both requests are sent again each
        // time the fragment returns.
        initData();
        loadData();
    }

    private void initView(View view) {
        iv_book_step4_img = (ImageView) ViewFindUtils.find(view, R.id.iv_book_step4_img);
        // The full drawable is decoded and then scaled to the screen width, keeping the step
        // image's proportions.
        Bitmap mBitmap = BitmapFactory.decodeResource(mFragmentActivity.getResources(), R.drawable.img_book_step4);
        ViewUtils.scaleImageByscreenWidth(mFragmentActivity, iv_book_step4_img, mBitmap);

        tv_book_step4_title = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_title);
        tv_book_step4_date_time = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_date_time);
        tv_book_step4_meeting_lable = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_meeting_lable);
        ll_book_step4_tip = (TextView) ViewFindUtils.find(view, R.id.ll_book_step4_tip);

        tv_book_step4_serviceplace = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_serviceplace);
        tv_book_step4_meetingaddress = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_meetingaddress);

        tv_book_step4_freeservice_count = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_freeservice_count);

        tv_book_step4_freeservice_address = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_freeservice_address);
        tv_book_step4_service_more = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_service_more);
        tv_book_step4_service_dividerline = (TextView) ViewFindUtils.find(view, R.id.tv_book_step4_service_dividerline);

        ll_book_step4_freeservice_container = (LinearLayout) ViewFindUtils.find(view, R.id.ll_book_step4_freeservice_container);
        ll_book_step4_service_container = (LinearLayout) ViewFindUtils.find(view, R.id.ll_book_step4_service_container);

        ll_free_services_beauty_item_container = (LinearLayout) ViewFindUtils.find(view, R.id.ll_free_services_beauty_item_container);

        btn_book_step4_submit = (Button) ViewFindUtils.find(view, R.id.btn_book_step4_submit);

    }

    private void initBtnRight() {
        Button headerRightBtn = getHeaderRightBtn();
        if (headerRightBtn != null) {
            headerRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The fields are filled only when the host is BookAirValetActivity. Otherwise they keep
     * earlier values or stay null, and loadData sends those.
     */
    private void initData() {
        if (mFragmentActivity instanceof BookAirValetActivity) {
            vOrderId = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_vorder_id");
            valetId = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_valet_id_goway");
            carNo = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_carno");
            data = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_date_goway");
            time = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_time_goway");
            tv_book_step4_date_time.setText((data + " " + time + " 前"));

            // VALET shows the airport name as the place and the meeting point as "name(address)".
            // PARK shows only the park address and hides the meeting line.
            if ("VALET".equals(bizOrderType)) {
                airportName = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_valet_name_goway");
                meetingName = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_meeting_name_goway");
                meetingAddress = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_meeting_address_goway");
                tv_book_step4_serviceplace.setText(airportName);
                tv_book_step4_meetingaddress.setText((meetingName + "(" + meetingAddress + ")"));
                tv_book_step4_meetingaddress.setVisibility(View.VISIBLE);
            }
            if ("PARK".equals(bizOrderType)) {
                parkAddress = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_park_address_goway");
                tv_book_step4_serviceplace.setText(parkAddress);
                tv_book_step4_meetingaddress.setVisibility(View.GONE);
            }
        }
    }

    private void changeLayoutByOrderType() {
        if ("VALET".equals(bizOrderType)) {
            tv_book_step4_meeting_lable.setText("到达汇合点：");
            ll_book_step4_tip.setText("请务必准时，我们会在汇合点接待您，并在汇合前30分钟与您电话联系。");
        } else if ("PARK".equals(bizOrderType)) {
            tv_book_step4_meeting_lable.setText("到达停车点：");
            ll_book_step4_tip.setText("请务必准时，我们会在停车场接待您，并在汇合前30分钟与您电话联系。");
        }
    }

    private void addListeners() {
        tv_book_step4_service_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_CARE_INDEX"), false, false);
            }
        });

        btn_book_step4_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an order id, recommendations or at least one ticked service, no order is
                // created and the user goes straight to the trip page.
                if (TextUtils.isEmpty(vOrderId) || recommendService_list.isEmpty() || service_ids.isEmpty()) {
                    startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX"), false, true);
                } else {
                    String serviceIds = "";
                    // HashMap iteration order is unspecified, so ticked ids 12 and 7 may join as
                    // "12,7" or as "7,12".
                    for (String key : service_ids.keySet()) {
                        serviceIds = TextUtils.isEmpty(serviceIds) ? service_ids.get(key) : serviceIds + "," + service_ids.get(key);
                    }
                    // The reply arrives at mHandler as CREATE_SERVICE_ORDER_OK or
                    // CREATE_SERVICE_ORDER_FAIL, which decides whether the trip page opens.
                    RequestFactory.createServiceOrder(btn_book_step4_submit, mFragmentActivity, mProgressDialog, mHandler,
                            getTAG(), valetId, vOrderId, serviceIds, carNo);
                }
            }
        });
    }

    /**
     * An empty or null list hides the service section and the divider. The divider shows only when
     * there are recommendations and the free service was created. bindFreeService makes the same
     * check, so whichever reply comes second can show it.
     */
    private void bindData(List<RecommendServiceGoodData> recommendService_list) {
        if (recommendService_list == null || recommendService_list.isEmpty()) {
            ll_book_step4_service_container.setVisibility(View.GONE);
            tv_book_step4_service_dividerline.setVisibility(View.GONE);
            return;
        }
        ll_book_step4_service_container.setVisibility(View.VISIBLE);
        if (freeServiceData != null && freeServiceData.isCreateResult()) {
            tv_book_step4_service_dividerline.setVisibility(View.VISIBLE);
        }
        // Every reload rebuilds the rows with unchecked boxes, so the old rows and the ticked ids
        // are cleared together to keep service_ids in step with what is shown.
        ll_free_services_beauty_item_container.removeAllViews();
        service_ids.clear();
        // curData is final so each row's listener adds or removes the id of its own item.
        for (final RecommendServiceGoodData curData : recommendService_list) {
            View view = View.inflate(mFragmentActivity,
                    R.layout.item_service_book_step4, null);
            TextView tv_info_tips_wash_name = (TextView) ViewFindUtils.find(view, R.id.tv_info_tips_wash_name);
            TextView tv_free_services_wash_price = (TextView) ViewFindUtils.find(view, R.id.tv_free_services_wash_price);
            TextView tv_free_services_wash_price_old = (TextView) ViewFindUtils.find(view, R.id.tv_free_services_wash_price_old);
            CheckBox cb_free_services_wash = (CheckBox) ViewFindUtils.find(view, R.id.cb_free_services_wash);
            cb_free_services_wash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        service_ids.put(String.valueOf(curData.getId()),
                                String.valueOf(curData.getId()));
                    } else {
                        service_ids.remove(String.valueOf(curData.getId()));
                    }
                }
            });
            tv_info_tips_wash_name.setText(curData.getName());
            // A non-empty display string is preferred. Otherwise the price shown is getCostPrice()
            // divided by 100.
            if (!TextUtils.isEmpty(curData.getCostPriceDispaly())) {
                tv_free_services_wash_price.setText((curData.getCostPriceDispaly() + "元"));
            } else {
                tv_free_services_wash_price.setText((curData.getCostPrice() / 100) + "元");
            }
            // If no face-price display string is given, the struck-through old price falls back to
            // the cost price, not to a face price.
            if (!TextUtils.isEmpty(curData.getFacePriceDisplay())) {
                tv_free_services_wash_price_old.setText(("￥" + curData.getFacePriceDisplay()));
            } else {
                tv_free_services_wash_price_old.setText(("￥" + curData.getCostPrice() / 100));
            }
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing.
            tv_free_services_wash_price_old.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ll_free_services_beauty_item_container.addView(view);
        }
    }

    /**
     * A null reply hides the free section and the divider. A reply whose create result is false
     * changes no visibility, so the layout's defaults or earlier states remain.
     */
    private void bindFreeService(FreeServiceData freeServiceData) {
        if (freeServiceData == null) {
            ll_book_step4_freeservice_container.setVisibility(View.GONE);
            tv_book_step4_service_dividerline.setVisibility(View.GONE);
        } else {
            if (freeServiceData.isCreateResult()) {
                ll_book_step4_freeservice_container.setVisibility(View.VISIBLE);
                if (recommendService_list != null && !recommendService_list.isEmpty()) {
                    tv_book_step4_service_dividerline.setVisibility(View.VISIBLE);
                }
                // A day limit of 20 reads "限量：20/天", and the shop name follows "提供：".
                tv_book_step4_freeservice_count.setText(("限量：" + freeServiceData.getDayLimit() + "/天"));
                tv_book_step4_freeservice_address.setText(("提供：" + freeServiceData.getShopName()));
            }
        }
    }

    /**
     * Back always opens the trip page with the first flag true and finishes the host activity.
     * Returning true marks the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX"), true, true);
        mFragmentActivity.finish();
        return true;
    }

    /**
     * The two requests are independent, and their replies may reach the Handler in either order.
     */
    private void loadData() {
        RequestFactory.getServiceGoods(mFragmentActivity, mHandler, getTAG(), valetId);
        RequestFactory.getFreeService(mFragmentActivity, mHandler, getTAG(), valetId, carNo, vOrderId);
    }

    private final class BookStepFourFragmentHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, including replies to the load
            // requests.
            DialogUtil.dismissProgress(mProgressDialog);
            switch (msg.what) {
                // Only a VolleyError payload produces a toast; any other failure payload is
                // ignored without notice.
                case Constants.CREATE_SERVICE_ORDER_FAIL:
                    // request failed
                    if (msg.obj instanceof VolleyError) {
                        toast(((VolleyError) msg.obj).getMessage());
                    }
                    break;
                case Constants.CREATE_SERVICE_ORDER_OK:
                    startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX"), false, true);
                    break;
                case Constants.GET_SERVICE_GOODS_OK:
                    // instanceof checks only that the payload is a List; the cast to
                    // RecommendServiceGoodData elements is unchecked.
                    if (msg.obj instanceof List) {
                        recommendService_list = (List<RecommendServiceGoodData>) msg.obj;
                        bindData(recommendService_list);
                    }
                    break;
                case Constants.GET_FREE_SERVICE_OK:
                    if (msg.obj instanceof FreeServiceData) {
                        // The field is stored before binding so that a later bindData can read
                        // isCreateResult for the divider.
                        freeServiceData = (FreeServiceData) msg.obj;
                        bindFreeService(freeServiceData);
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
