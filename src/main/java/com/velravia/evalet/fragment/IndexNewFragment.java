/*
 * Builds and drives a home screen: a banner carousel with a custom dot indicator, a strip of trade
 * areas for the located city, a line combining the user's city and trip, a new-message icon, and
 * entry points for booking, activity, mall and phone support. Views are found first, then click
 * listeners are attached, then cached banners are shown and the network and location requests
 * start. Every asynchronous result comes back through one Handler, which updates shared fields
 * (homeAdList, locationInfo, tripInfoStr, locationTryCount) and the VariableData singleton. Each
 * path that changes the trip line ends by calling updateTripInfo.
 */
package com.velravia.evalet.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.entity.ADBannerData;
import com.velravia.evalet.entity.CityData;
import com.velravia.evalet.entity.TradeAreaData;
import com.velravia.evalet.entity.TradeAreaListData;
import com.velravia.evalet.entity.TripInfo;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DensityUtil;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LocationUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;
import com.velravia.evalet.widget.EvaletHeaderRefreshView;
import com.velravia.evalet.widget.ImageCycleView;
import com.velravia.evalet.widget.ImageCycleView.ImageCycleViewListener;
import com.velravia.evalet.widget.scrollview.RefreshableScrollView;

import java.util.ArrayList;
import java.util.List;

public class IndexNewFragment extends BaseFragment implements OnClickListener {
    /**
     * Passed as the request tag to every RequestFactory call made here.
     */
    public static final String TAG = "Request_IndexNewFragment";
    private TextView mCallService;
    private TextView mTvServiceChangeTips;
    private TextView mTvServiceChange;
    /**
     * Shown only when the user taps the location button; it cannot be cancelled by the user.
     */
    private ProgressDialog mLocationProgressDialog;
    private LinearLayout mLlTradPanel;
    private ImageView mIvMessage;
    private LinearLayout mLlMessage;
    private LinearLayout mLlActivity;
    private LinearLayout mLlCharge;
    private RefreshableScrollView mSvHomeContainer;
    /**
     * City name from the last successful location fix, used as the prefix of the service tips
     * line.
     */
    private String locationInfo;
    /**
     * Trip text from the last trip response; it may contain <b> tags, so it is rendered through
     * Html.fromHtml.
     */
    private String tripInfoStr;
    private TextView mTvServiceTips;

    private ImageCycleView mIcvIndexfragmentView;
    /**
     * Image URLs handed to the carousel; bindBannerView rebuilds it from homeAdList each time.
     */
    private ArrayList<String> mHeaderImageUrl = new ArrayList<String>();
    /**
     * Banner entries shared by the carousel click handler, the Handler's banner branch and the
     * local JSON cache.
     */
    private List<ADBannerData> homeAdList = new ArrayList<ADBannerData>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new IndexFragmentHandler();
    private LinearLayout mVgIndicator;
    /**
     * Indicator dots, one per banner page; null until the carousel calls createIndicator.
     */
    private ImageView[] mImageViews = null;
    private float screenDensity;

    /**
     * Consecutive location failures; reset on success and after giving up, so each retry cycle
     * starts again from zero.
     */
    private int locationTryCount = 0;

    /**
     * Arguments are attached only when non-null, so getArguments stays null otherwise.
     */
    public static IndexNewFragment newInstance(Bundle args) {
        IndexNewFragment fragment = new IndexNewFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so requestLocation can use it once views exist;
        // setCancelable(false) means only code can dismiss it.
        mLocationProgressDialog = new ProgressDialog(this.mFragmentActivity);
        mLocationProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the container; they
        // are set explicitly to fill it.
        View rootView = inflater.inflate(R.layout.fragment_index_new, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The order matters: addListener and bindData use the fields that initView fills, and
        // bindData starts requests whose handler touches those views.
        initView(rootView);

        addListener(rootView);

        bindData();

        return rootView;
    }

    private void initView(View rootView) {
        mCallService = (TextView) ViewFindUtils.find(rootView, R.id.call_service);
        mCallService.setOnClickListener(this);
        // Density is kept to convert the dot sizes in createIndicator from dp to pixels.
        screenDensity = this.getContext().getResources().getDisplayMetrics().density;

        mTvServiceTips = (TextView) ViewFindUtils.find(rootView, R.id.tv_service_tips);
        mTvServiceChangeTips = (TextView) ViewFindUtils.find(rootView, R.id.tv_service_change_tips);
        mTvServiceChange = (TextView) ViewFindUtils.find(rootView, R.id.tv_service_change);

        mIcvIndexfragmentView = (ImageCycleView) ViewFindUtils.find(rootView, R.id.icv_indexfragment_view);
        mIcvIndexfragmentView.setUseCustomIndicator(true);
        mIcvIndexfragmentView.setFirstPageDuration(8000);
        ViewUtils.autoSizeViewBaseOnWidth(mFragmentActivity, mIcvIndexfragmentView, 1, 0, 25, 16);

        mSvHomeContainer = (RefreshableScrollView) ViewFindUtils.find(rootView, R.id.sv_home_container);
        EvaletHeaderRefreshView headerRefreshView = new EvaletHeaderRefreshView(getContext());
        // Pulling the header triggers either a full data refresh or the valet booking shortcut.
        headerRefreshView.setOnRefreshListener(new EvaletHeaderRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableScrollView view) {
                requestData(false);
            }

            @Override
            public void onDaibo(RefreshableScrollView view) {
                // No request follows this shortcut, so the refresh state is ended right away
                // instead of waiting for a handler message.
                bookAirBookValet("VALET");
                mSvHomeContainer.finishRefresh();
            }
        });
        mSvHomeContainer.setHeaderRefreshView(headerRefreshView);

        mIvMessage = (ImageView) ViewFindUtils.find(rootView, R.id.iv_message);
        mLlMessage = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_message);
        mLlActivity = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_activity);
        mLlCharge = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_charge);
        mLlTradPanel = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_trad_panel);

        mVgIndicator = (LinearLayout) ViewFindUtils.find(rootView, R.id.vg_indicator);
        mIcvIndexfragmentView.setCycleIndicatorListener(new ImageCycleView.CycleIndicatorListener() {
            @Override
            public void onIndicatorChanged(View headerView, int index) {
                // Guards against callbacks that arrive before createIndicator has built any dots.
                if (mImageViews == null || mImageViews.length == 0)
                    return;

                // The carousel index can exceed the dot count; for 3 dots, index 4 maps to dot 1.
                index %= mImageViews.length;
                //设置选中状态
                mImageViews[index].setBackgroundResource(R.drawable.banner_dian_focus);

                //把其他集合中的元素恢复原样
                for (int i = 0; i < mImageViews.length; i++) {
                    if (index != i) {
                        mImageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                    }
                }
            }

            @Override
            public void createIndicator(int count) {
                mVgIndicator.removeAllViews();
                mImageViews = new ImageView[count];

                for (int i = 0; i < count; i++) {
                    ImageView imageView = new ImageView(getActivity().getApplicationContext());
                    // Rounded dp to pixel conversion; at density 2.0 the width is (int)(26 + 0.5)
                    // = 26 px and the height is 12 px.
                    int width = (int) (13 * screenDensity + 0.5f);
                    int height = (int) (6 * screenDensity + 0.5f);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                    // The gap after each dot equals the dot height, so at density 2.0 it is 12 px.
                    lp.rightMargin = height;
                    imageView.setLayoutParams(lp);

                    mImageViews[i] = imageView;

                    // The first page starts selected, matching what onIndicatorChanged later sets
                    // for index 0.
                    if (i == 0) {
                        mImageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
                    } else {
                        mImageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                    }

                    mVgIndicator.addView(mImageViews[i]);
                }
            }
        });
    }

    /**
     * Gates booking in three steps: a user who is not logged in goes to login; a user with an
     * active route gets a prompt offering to view the trip; otherwise the booking screen opens
     * with orderType ("VALET" or "PARK").
     */
    private void bookAirBookValet(String orderType) {
        String token = sUtil.getToken(mFragmentActivity);
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(mFragmentActivity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mFragmentActivity.startActivity(intent);
        } else {
            // The trip info comes from the last trip response stored in VariableData; a null value
            // means none is known.
            if (VariableData.getInstance().getTripInfo() != null && VariableData.getInstance().getTripInfo().isHaveRoute()) {
                DialogUtil.showConfirmDialog(mFragmentActivity, "", "您尚在行程中", "好的", "查看行程", new DialogUtil.DialogClickListener<String>() {
                    @Override
                    public void onClickOk(String arg) {

                    }

                    @Override
                    public void onClickCancle() {
                        // Point type "S" opens the detail page for that order, with the order id
                        // appended as vOrderId; any other type opens the general trip page.
                        if ("S".equalsIgnoreCase(VariableData.getInstance().getTripInfo().getPointType())) {
                            String detailUrl = H5UrlBox.getStringData(mFragmentActivity, "H5_DAIBO_INFO");
                            startToHtmlActivity(detailUrl + "?vOrderId=" + VariableData.getInstance().getTripInfo().getOrderId(), true, false);
                        } else {
                            // 跳转至行程首页
                            String h5Url = H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX");
                            startToHtmlActivity(h5Url, true, false);
                        }
                    }
                });
            } else {
                Intent intent = new Intent(mFragmentActivity, BookAirValetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The booking activity reads this extra to choose between the valet and self-park
                // flows.
                intent.putExtra("key_order_type", orderType);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows cached banners at once, so the carousel is not empty while the network request is
     * pending, then starts the full refresh.
     */
    private void bindData() {
        //设置头部广告图片及相应的监听事件
        VariableData.getInstance().setSelectedCityId(sUtil.getCityId(mFragmentActivity));
        // 获取本地缓存的jsonArray条目并转换成个Java对象
        String homeBannerJson = sUtil.getHomeBannerJson(mFragmentActivity);
        if (!TextUtils.isEmpty(homeBannerJson)) {
            List<ADBannerData> adBannerDataList = FormatUtil.jsonToObject(homeBannerJson, new TypeToken<ArrayList<ADBannerData>>() {
            });
            // A parse failure yields no entries, and the carousel then starts with an empty list.
            if (adBannerDataList != null) {
                homeAdList.addAll(adBannerDataList);
            }
        }

        bindBannerView(new ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {
                // Prevents a divide by zero in the modulo below when no banners are loaded.
                if (homeAdList.isEmpty()) {
                    return;
                }
                // The click position is wrapped like the indicator index; with 3 banners, position
                // 5 selects entry 2.
                ADBannerData adBannerData = homeAdList.get(position % homeAdList.size());
                if (!TextUtils.isEmpty(adBannerData.getUrl())) {
                    startToHtmlActivity(adBannerData.getUrl(), false, false);
                }
            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                RequestFactory.loadImage(imageURL, imageView, R.drawable.icon_edaibo_default, R.drawable.icon_edaibo_default);
            }
        });
        requestData(false);
    }

    /**
     * Starts four independent requests whose results all arrive through mHandler; alertProgress
     * picks between the shared progress dialog and no dialog.
     */
    private void requestData(boolean alertProgress) {
        // 请求位置/获取城市信息/获取行程安排
        requestLocation(false);
        // 查询新消息ID
        RequestFactory.getNewMessageId(mFragmentActivity, mHandler, TAG);


        // 获取轮播广告位接口
        RequestFactory.getHomeBannerList(alertProgress ? mProgressDialog : null, mFragmentActivity, mHandler, TAG);
        String token = sUtil.getToken(mFragmentActivity);
        // A user who is not logged in gets no trip request; the trip state is cleared instead, so
        // updateTripInfo shows the login prompt.
        if (TextUtils.isEmpty(token)) {// 如果还未登录,就不去请求行程接口了
            // 显示"登录查看行程信息"的提示
            tripInfoStr = "";
            VariableData.getInstance().setTripInfo(null);
            updateTripInfo(false);
        } else {
            RequestFactory.getHomeTripInfo(mFragmentActivity, alertProgress ? mProgressDialog : null, mHandler, TAG);
        }
    }

    /**
     * Location runs only after the fine-location permission is granted; its result arrives in the
     * handler as LOCATION_OK or LOCATION_FAIL.
     */
    private void requestLocation(boolean alertProgress) {
        if (alertProgress) {
            DialogUtil.showProgress(mLocationProgressDialog, "正在获取定位...");
        }
        checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new CheckPermissionListener() {
            @Override
            public void onPermissionGranted(String permission) {
                // LocationUtil reports back through mHandler, where failures are retried up to
                // three more times.
                LocationUtil.getInstance().myLocation(mFragmentActivity, mHandler);
            }

            @Override
            public void onPermissionDenied(String permission) {
                toast("开通位置权限后，可使用精确服务");
                // The dialog is shown only when alertProgress is true, so it is dismissed only in
                // that case.
                if (alertProgress) {
                    DialogUtil.dismissDialog(mLocationProgressDialog);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner size is recomputed on every resume and the carousel restarted.
        ViewUtils.autoSizeViewBaseOnWidth(mFragmentActivity, mIcvIndexfragmentView, 1, 0, 25, 16);
        mIcvIndexfragmentView.startImageCycle();

        //查询是否存在行程信息
        String token = sUtil.getToken(mFragmentActivity);
        if (TextUtils.isEmpty(token)) {// 如果还未登录,就不去请求行程接口了
            // 显示"登录查看行程信息"的提示
            tripInfoStr = "";
            VariableData.getInstance().setTripInfo(null);
            updateTripInfo(false);
        } else {
            RequestFactory.getHomeTripInfo(mFragmentActivity, null, mHandler, TAG);
        }
    }

    /**
     * Attaches click handling to the trip link, the two booking tiles, the location button and the
     * activity, message and mall entries.
     */
    private void addListener(View rootView) {
        mTvServiceChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This view doubles as a login link and a view-trip link, matching the text
                // updateTripInfo sets for each state.
                String token = sUtil.getToken(mFragmentActivity);
                if (TextUtils.isEmpty(token)) {
                    // Login from here sets the VariableData flags to skip auto login and to clear
                    // data.
                    VariableData.getInstance().setNeedAutoLogin(false);
                    VariableData.getInstance().setNeedClearData(true);
                    Intent intent = new Intent(mFragmentActivity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mFragmentActivity.startActivity(intent);
                } else {
                    TripInfo tripInfo = VariableData.getInstance().getTripInfo();
                    // When logged in with no trip info, the tap does nothing.
                    if (tripInfo != null) {
                        // Any exception while building or opening the trip URL is logged rather
                        // than allowed to crash the click.
                        try {
                            if ("S".equalsIgnoreCase(tripInfo.getPointType())) {
                                String detailUrl = H5UrlBox.getStringData(mFragmentActivity, "H5_DAIBO_INFO");
                                startToHtmlActivity(detailUrl + "?vOrderId=" + VariableData.getInstance().getTripInfo().getOrderId(), true, false);
                            } else {
                                // 跳转至行程首页
                                String h5Url = H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX");
                                startToHtmlActivity(h5Url, true, false);
                            }
                        } catch (Exception e) {
                            LogUtil.getInstance().e(e.getMessage(), e);
                        }
                    }
                }
            }
        });

        // Both booking tiles share bookAirBookValet and differ only in the order type passed.
        rootView.findViewById(R.id.ll_park_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bookAirBookValet("VALET");
            }
        });

        rootView.findViewById(R.id.ll_park_self).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bookAirBookValet("PARK");
            }
        });

        rootView.findViewById(R.id.iv_request_location).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only caller that passes true, so only a manual location request shows the
                // blocking dialog.
                requestLocation(true);
            }
        });

        mLlActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String h5Url = H5UrlBox.getStringData(mFragmentActivity, "H5_INDEX_ACTIVITY");
                // The H5 URL comes from configuration; an empty value leaves the entry inert.
                if (!TextUtils.isEmpty(h5Url)) {
                    startToHtmlActivity(h5Url, false, false);
                }
            }
        });

        mLlMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mFragmentActivity, NotificationActivity.class);
                mFragmentActivity.startActivity(intent);
            }
        });

        mLlCharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String h5Url = H5UrlBox.getStringData(mFragmentActivity, "H5_MALL_INDEX");
                if (!TextUtils.isEmpty(h5Url)) {
                    startToHtmlActivity(h5Url, false, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_service) {
            // ACTION_CALL dials directly, so it needs the CALL_PHONE permission granted first; if
            // denied, only a toast is shown.
            checkAndRequestPermission(Manifest.permission.CALL_PHONE, new CheckPermissionListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    Uri data = Uri.parse("tel:" + "4000000000");
                    Intent intent = new Intent(Intent.ACTION_CALL, data);
                    startActivity(intent);
                }

                @Override
                public void onPermissionDenied(String permission) {
                    toast("暂无拨打电话的权限");
                }
            });
        }
    }

    /**
     * Central dispatcher for every asynchronous result started in this fragment; each branch that
     * ends a refresh path calls finishRefresh so the pull header does not stay open.
     */
    private class IndexFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求失败
                case Constants.GET_TRIP_INFO_FAIL:
                case Constants.MSG_NETWORK_ERROR:
                case Constants.GET_HOME_BANNER_LIST_FAIL:
                    // The error is shown as a toast only when it comes as a VolleyError; other
                    // failures just end the refresh.
                    if (msg.obj instanceof VolleyError) {
                        VolleyError error = (VolleyError) msg.obj;
                        toast(error.getMessage());
                    }
                    mSvHomeContainer.finishRefresh();
                    break;
                // 轮播广告
                case Constants.GET_HOME_BANNER_LIST_OK:
                    mSvHomeContainer.finishRefresh();
                    if (msg.obj instanceof ArrayList<?>) {
                        // The server list replaces the cached one rather than merging with it.
                        homeAdList.clear();
                        @SuppressWarnings("unchecked")
                        ArrayList<ADBannerData> objList = (ArrayList<ADBannerData>) msg.obj;
                        homeAdList.addAll(objList);
                        int homeBannerListVer = SUtil.getIntData(mFragmentActivity, "key_version_banner_list");
                        // msg.arg1 carries the server's banner version; when it is newer than the
                        // stored one, each banner image is evicted from the image loader's memory
                        // and disk caches so changed images at an unchanged URL are downloaded
                        // again.
                        if (homeBannerListVer < msg.arg1) {
                            LogUtil.d("清除图片缓存（首页轮播）,当前版本:" + homeBannerListVer + ",最新版:" + msg.arg1);
                            for (int i = 0; i < homeAdList.size(); i++) {
                                ADBannerData bannerData = homeAdList.get(i);
                                String photo = bannerData.getNewphoto();
                                MemoryCacheUtils.removeFromCache(photo, ImageLoader.getInstance().getMemoryCache());
                                DiskCacheUtils.removeFromCache(photo, ImageLoader.getInstance().getDiskCache());
                            }
                            // The new version is stored only after eviction, so an older or equal
                            // version never clears the caches again.
                            SUtil.setData(mFragmentActivity, "key_version_banner_list", msg.arg1);
                        }
                        // 缓存轮播数据并刷新轮播图
                        String jsonStr = FormatUtil.objectToJson(homeAdList);
                        // This JSON is what bindData reads on the next creation to show banners
                        // before the network responds.
                        sUtil.setHomeBannerJson(mFragmentActivity, jsonStr);
                        bindBannerView(null);
                    }
                    break;
                // 商圈列表
                case Constants.LOAD_TRADE_AREA_OK:
                    mSvHomeContainer.finishRefresh();
                    if (msg.obj instanceof TradeAreaListData) {
                        TradeAreaListData tradeAreaListData = (TradeAreaListData) msg.obj;
                        //保存缓存
                        String jsonStr = FormatUtil.objectToJson(tradeAreaListData);
                        // The trade area list is cached as JSON before the strip is redrawn.
                        sUtil.setTradAreaListJson(mFragmentActivity, jsonStr);
                        updateTradeAreaList(tradeAreaListData);
                    }
                    break;
                // 根据经纬度获取城市
                case Constants.GET_CITY_BY_LONANDLAT_OK:
                    if (msg.obj instanceof CityData) {
                        CityData cityData = (CityData) msg.obj;
                        // The located city becomes the selected city in both VariableData and
                        // preferences, and then drives the trade area request.
                        VariableData.getInstance().setSelectedCityId(cityData.getId());
                        sUtil.setCityId(mFragmentActivity, VariableData.getInstance().getSelectedCityId());
                        sUtil.setCityName(mFragmentActivity, cityData.getCityName());
                        RequestFactory.loadTradeArea(mFragmentActivity, null, mHandler, TAG, cityData.getId());
                    } else {
                        // No trade area request follows when the city is missing, so the refresh
                        // ends here.
                        mSvHomeContainer.finishRefresh();
                    }
                    break;
                // 定位失败
                case Constants.LOCATION_FAIL:
                    locationTryCount++;
                    // Gives up after the fourth consecutive failure (the first attempt plus three
                    // retries), resets the counter and calls updateTripInfo(true), which toasts
                    // the failure if no city is known yet.
                    if (locationTryCount > 3) {
                        locationTryCount = 0;
                        DialogUtil.dismissDialog(mLocationProgressDialog);
                        updateTripInfo(true);
                    } else {
                        requestLocation(false);
                    }
                    break;
                // 定位成功
                case Constants.LOCATION_OK:
                    locationTryCount = 0;
                    // The fix is read from LocationUtil rather than from the message.
                    BDLocation bdLocation = LocationUtil.getInstance().getCurLocation();
                    // 发送请求获取城市信息
                    RequestFactory.getCityByLonAndLat(mFragmentActivity, mLocationProgressDialog, mHandler, TAG, bdLocation.getLatitude(), bdLocation.getLongitude());
                    locationInfo = LocationUtil.getInstance().getCurLocation().getCity();
                    // Updates the tips line with the new city right away, before the city lookup
                    // returns.
                    updateTripInfo(true);
                    break;
                // 新消息ID
                case Constants.MSG_GET_NEWMESSAGE_ID_OK:
                    String newId = (String) msg.obj;
                    // Shows the unread icon only when the id differs from the stored one; the new
                    // id is saved at once, so a later check with the same id shows the plain icon.
                    if (sUtil.getNewMessageId(mFragmentActivity).equals(newId)) {
                        mIvMessage.setImageResource(R.drawable.menu_message);
                    } else {
                        sUtil.setNewMessageId(mFragmentActivity, newId);
                        mIvMessage.setImageResource(R.drawable.menu_has_message);
                    }
                    break;
                // 清除新消息
                case Constants.MSG_GET_NEWMESSAGE_ID_FAIL:
                    mIvMessage.setImageResource(R.drawable.menu_message);
                    break;
                // 首页行程信息
                case Constants.GET_TRIP_INFO_OK:
                    mSvHomeContainer.finishRefresh();

                    if (msg.obj instanceof TripInfo) {
                        TripInfo tripInfo = (TripInfo) msg.obj;
                        String itinerary = tripInfo.getItinerary();
                        // An empty itinerary still gives a placeholder text, so the tips line is
                        // not left blank for a logged-in user.
                        if (TextUtils.isEmpty(itinerary)) {
                            tripInfoStr = "目前尚无行程安排";
                        } else {
                            if (TextUtils.isEmpty(tripInfo.getEmphasisWord())) {
                                tripInfoStr = itinerary;
                            } else {
                                // Every occurrence of the emphasis word is wrapped in <b> tags,
                                // which Html.fromHtml in updateTripInfo renders as bold.
                                tripInfoStr = itinerary.replaceAll(tripInfo.getEmphasisWord(), "<b>" + tripInfo.getEmphasisWord() + "</b>");
                            }
                        }
                        // Stored globally so the booking, trip link and trade area click paths can
                        // check for an active route.
                        VariableData.getInstance().setTripInfo(tripInfo);
                        updateTripInfo(false);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebuilds the horizontal trade area strip: one tile per entry, then a fixed-width "more"
         * tile at the end.
         */
        private void updateTradeAreaList(TradeAreaListData tradeAreaListData) {
            mLlTradPanel.removeAllViews();
            final ArrayList<TradeAreaData> tradeAreaDataList = tradeAreaListData.getObjects();
            // With no entries the strip stays empty, and even the "more" tile is not added.
            if (tradeAreaDataList == null) {
                return;
            }
            int rightMoreViewWidth = DensityUtil.dip2px(mFragmentActivity, 80);
            // Two tiles share the screen width left after the "more" tile, plus 16 px, with a
            // floor of 150dp; for example, on a 1080 px screen where 80dp is 240 px, (1080 - 240)
            // / 2 + 16 = 436, which is raised to the floor if 150dp is 450 px.
            int firstItemWidth = (VariableData.getInstance().getScreenWidth() - rightMoreViewWidth) / 2 + 16;
            if (firstItemWidth < DensityUtil.dip2px(mFragmentActivity, 150)) {
                firstItemWidth = DensityUtil.dip2px(mFragmentActivity, 150);
            }
            LayoutInflater inflater = LayoutInflater.from(mFragmentActivity);
            // One LayoutParams object is reused for all tiles, so every tile gets the same width
            // and a 1 px right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(firstItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.rightMargin = 1;
            for (final TradeAreaData tradeAreaData : tradeAreaDataList) {
                View itemView = inflater.inflate(R.layout.item_trade_area, null, false);
                // A null entry still adds an inflated but unfilled tile, so the count of tiles
                // matches the list.
                if (tradeAreaData != null) {
                    ImageView iv = (ImageView) itemView.findViewById(R.id.iv_trade_logo);
                    RequestFactory.loadImage(tradeAreaData.getLogoUrl(), iv, R.drawable.default_portrait_128, R.drawable.default_portrait_128);
                    ((TextView) itemView.findViewById(R.id.tv_trade_name)).setText(tradeAreaData.getPointName());
                    // Only tiles with a non-empty point type are clickable.
                    if (!tradeAreaData.getPointType().isEmpty()) {
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doClickOnTradeArea(tradeAreaData.getActiveUrl());
                            }
                        });
                    }
                }
                mLlTradPanel.addView(itemView, layoutParams);
            }
            //显示更多商圈
            TextView tvMoreTradArea = new TextView(mFragmentActivity);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(rightMoreViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.gravity = Gravity.CENTER;
            tvMoreTradArea.setLayoutParams(layoutParams2);
            tvMoreTradArea.setBackgroundColor(ContextCompat.getColor(mFragmentActivity, R.color.bg_white));
            tvMoreTradArea.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.textcolor_gray));
            tvMoreTradArea.setTextSize(12);
            tvMoreTradArea.setGravity(Gravity.CENTER);
            // When the server reports more areas, the tile opens the configured list page;
            // otherwise it gets an empty listener, which keeps the view clickable while the tap
            // does nothing.
            if (tradeAreaListData.isHaveMore()) {
                tvMoreTradArea.setText("更多商圈\n点击查看");
                tvMoreTradArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tradAreaListUrl = H5UrlBox.getStringData(mFragmentActivity, "H5_TRAD_AREA_LIST");
                        if (!TextUtils.isEmpty(tradAreaListUrl)) {
                            startToHtmlActivity(tradAreaListUrl, false, false);
                        }
                    }
                });
            } else {
                tvMoreTradArea.setText("更多商圈\n敬请期待");
                tvMoreTradArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            mLlTradPanel.addView(tvMoreTradArea);
        }
    }

    /**
     * Checks for an active trip before checking login, the reverse of bookAirBookValet; an active
     * route always shows the trip prompt instead of opening the tapped area.
     */
    private void doClickOnTradeArea(String url) {
        if (VariableData.getInstance().getTripInfo() != null && VariableData.getInstance().getTripInfo().isHaveRoute()) {
            DialogUtil.showConfirmDialog(mFragmentActivity, "", "您尚在行程中", "好的", "查看行程", new DialogUtil.DialogClickListener<String>() {
                @Override
                public void onClickOk(String arg) {

                }

                @Override
                public void onClickCancle() {
                    if ("S".equalsIgnoreCase(VariableData.getInstance().getTripInfo().getPointType())) {
                        String detailUrl = H5UrlBox.getStringData(mFragmentActivity, "H5_DAIBO_INFO");
                        startToHtmlActivity(detailUrl + "?vOrderId=" + VariableData.getInstance().getTripInfo().getOrderId(), true, false);
                    } else {
                        // 跳转至行程首页
                        String h5Url = H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX");
                        startToHtmlActivity(h5Url, true, false);
                    }
                }
            });
            return;
        }
        String token = sUtil.getToken(mFragmentActivity);
        if (TextUtils.isEmpty(token)) {// 登录
            Intent intent = new Intent(mFragmentActivity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mFragmentActivity.startActivity(intent);
            return;
        }
        // 打开内置浏览器
        startToHtmlActivity(url, true, false);
    }

    /**
     * Builds the tips line as the city prefix followed by the trip text, and sets the trip link
     * text from the route and login state; alertToast makes a missing city produce a toast.
     */
    private void updateTripInfo(boolean alertToast) {
        String str = "";
        if (!TextUtils.isEmpty(locationInfo)) {
            str = str + "您在" + locationInfo + "，";
        } else if (alertToast) {
            toast("获取定位失败");
        }
        if (!TextUtils.isEmpty(tripInfoStr)) {
            str = str + tripInfoStr;
        }
        str = str.trim();
        // Drops the dangling separator when there is a city but no trip text, so the city "X"
        // alone yields the prefix without its trailing comma.
        if (str.endsWith("，")) {
            str = str.substring(0, str.length() - 1);
        }
        // The tips line is hidden when neither the city nor the trip text is known.
        if (TextUtils.isEmpty(str)) {
            mTvServiceTips.setVisibility(View.GONE);
        } else {
            mTvServiceTips.setVisibility(View.VISIBLE);
            mTvServiceTips.setText(Html.fromHtml(str));
        }

        TripInfo tripInfo = VariableData.getInstance().getTripInfo();
        if (tripInfo != null && tripInfo.isHaveRoute()) {//查询到行程
            mTvServiceChangeTips.setText("行程如有更新，请告知我们");
            // The string resource is read only while the fragment is attached, since a late
            // handler message could arrive after it has been detached.
            if (isAdded()) {
                mTvServiceChange.setText(mFragmentActivity.getString(R.string.label_change_trip) + ">");
            }
            mTvServiceChangeTips.setVisibility(View.VISIBLE);
            mTvServiceChange.setVisibility(View.VISIBLE);
        } else {//未查询到行程
            String token = sUtil.getToken(mFragmentActivity);
            // A logged-out user sees the login prompt; a logged-in user with no route sees neither
            // view.
            if (TextUtils.isEmpty(token)) {// 如果还未登录,就不去请求行程接口了
                // 显示"登录查看行程信息"的提示
                mTvServiceChangeTips.setText("登录查看行程信息");
                mTvServiceChange.setText(" 登录>");
                mTvServiceChangeTips.setVisibility(View.VISIBLE);
                mTvServiceChange.setVisibility(View.VISIBLE);
            } else {
                mTvServiceChangeTips.setVisibility(View.GONE);
                mTvServiceChange.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The listener is passed through to the carousel unchanged; the banner refresh in the handler
     * passes null.
     */
    private void bindBannerView(ImageCycleViewListener listener) {
        // Clearing first keeps the URL list in step with homeAdList, with no stale entries.
        mHeaderImageUrl.clear();
        for (ADBannerData bean : homeAdList) {
            mHeaderImageUrl.add(bean.getNewphoto());
        }
        mIcvIndexfragmentView.setImageResources(mHeaderImageUrl, listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel is paused with pushImageCycle whenever the fragment leaves the foreground;
        // onResume starts it again.
        mIcvIndexfragmentView.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same call is made on destroy, so the carousel is also paused if onPause was skipped.
        mIcvIndexfragmentView.pushImageCycle();
    }
}
