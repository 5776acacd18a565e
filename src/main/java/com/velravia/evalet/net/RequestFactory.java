/*
 * Sends the app's server calls through one shared path, and also provides image loading and a
 * picture dialog. Each public request method fills a parameter map, may show a progress dialog,
 * and passes the map to doNetRequest. doNetRequest adds the channel, versionCode, uid and token
 * fields, queues a GsonRequest on MyRequest's queue, and turns the outcome into a Message for the
 * caller's Handler. Errors are sorted in order: expired token, low version, network failure, then
 * everything else under the caller's failure id. The two loadImage methods and getBigPicture use
 * ImageLoader and an AlertDialog instead of the request path.
 */
package com.velravia.evalet.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velravia.evalet.BuildConfig;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.RequestUrl;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.entity.ADBannerDataListEntity;
import com.velravia.evalet.entity.ActiveAdviceDataEntity;
import com.velravia.evalet.entity.AppVersionEntity;
import com.velravia.evalet.entity.BalanceInfoEntity;
import com.velravia.evalet.entity.BaseEntity;
import com.velravia.evalet.entity.BooleanEntity;
import com.velravia.evalet.entity.CancledOrderListEntity;
import com.velravia.evalet.entity.CarInfoEntity;
import com.velravia.evalet.entity.CarParkListEntity;
import com.velravia.evalet.entity.CheckTokenEntity;
import com.velravia.evalet.entity.CityDataEntity;
import com.velravia.evalet.entity.CityListEntity;
import com.velravia.evalet.entity.ColorPickDataEntity;
import com.velravia.evalet.entity.CouponEntity;
import com.velravia.evalet.entity.CouponListEntity;
import com.velravia.evalet.entity.DetailEntity;
import com.velravia.evalet.entity.DoingOrderEntity;
import com.velravia.evalet.entity.EMallPayResultDataEntity;
import com.velravia.evalet.entity.EvaluateEntity;
import com.velravia.evalet.entity.FreeServiceEntity;
import com.velravia.evalet.entity.GoodsDetailEntity;
import com.velravia.evalet.entity.H5UrlListEntity;
import com.velravia.evalet.entity.HistoryOrderEntity;
import com.velravia.evalet.entity.HongBaoListEntity;
import com.velravia.evalet.entity.LoginEntity;
import com.velravia.evalet.entity.MagicInfoEntity;
import com.velravia.evalet.entity.MeetingPointEntity;
import com.velravia.evalet.entity.MemberDetailEntity;
import com.velravia.evalet.entity.NoNeedPayResultDataEntity;
import com.velravia.evalet.entity.NotificationEntity;
import com.velravia.evalet.entity.OnlinePayParameEntity;
import com.velravia.evalet.entity.OnlinePayResultEntity;
import com.velravia.evalet.entity.PayOrderEntity;
import com.velravia.evalet.entity.PayOrderListEntity;
import com.velravia.evalet.entity.PayOrderQuanEntity;
import com.velravia.evalet.entity.PersonInfoEntity;
import com.velravia.evalet.entity.PickAirportEntity;
import com.velravia.evalet.entity.RecommendServiceGoodEntity;
import com.velravia.evalet.entity.ScoreEntity;
import com.velravia.evalet.entity.SearchBookOrderEntity;
import com.velravia.evalet.entity.SearchValetPointByFlightEntity;
import com.velravia.evalet.entity.ShareDataEntity;
import com.velravia.evalet.entity.StringEntity;
import com.velravia.evalet.entity.SubOrderDataEntity;
import com.velravia.evalet.entity.TradeAreaListEntity;
import com.velravia.evalet.entity.TripInfoEntity;
import com.velravia.evalet.entity.UserInfoEntity;
import com.velravia.evalet.entity.UserScoreEntity;
import com.velravia.evalet.entity.VOrderServiceDataEntity;
import com.velravia.evalet.entity.WalletInfoEntity;
import com.velravia.evalet.error.LowVersionError;
import com.velravia.evalet.error.TokenError;
import com.velravia.evalet.quicklocationbar.SortDataListEntity;
import com.velravia.evalet.utils.DateUtil;
import com.velravia.evalet.utils.DeviceUuidFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.TUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members. Per-user state is read through sUtil and VariableData, and queued
 * requests live in the queue that MyRequest hands out.
 */
public class RequestFactory {
    /**
     * Singleton helper that doNetRequest reads on every call for the stored user id, token and
     * installed version code. The token-error branch clears user data through it, and
     * createBookAirValet reads deliveryChannel, extra1 and extra2 from it.
     */
    private static SUtil sUtil = SUtil.getInstance();
    /**
     * Sent as the channel field of every request that doNetRequest builds, replacing any caller
     * value. checkAppVersion's url also carries this same value in its query string.
     */
    public static final String CHANNEL = "2";

    /**
     * Core path for all request methods, and it returns as soon as the request is queued.
     * targetView and mProgressDialog may be null. tag labels the request in the queue, and
     * successMsgId and failMsgId become Message.what values on mHandler. isCheckLogin decides
     * whether a rejected token ends at the login screen or in the ordinary failure message. Each
     * call builds its own listeners, so concurrent requests never share dialog, view or message
     * ids.
     */
    private static <T extends BaseEntity> void doNetRequest(final View targetView, final ProgressDialog mProgressDialog,
                                                            final Context mContext, final Handler mHandler, String tag,
                                                            final Class<T> entityClass, String url,
                                                            HashMap<String, String> map, final int successMsgId,
                                                            final int failMsgId,final boolean isCheckLogin) {

        //连点控制
        if (targetView != null) {
            // Disabled to block repeated taps while the request is in flight. Both listeners below
            // enable it again, so the view stays disabled only until a reply or an error arrives.
            targetView.setEnabled(false);
        }

        final HashMap<String, String> params;
        // With no caller map a fresh one is created. Otherwise the caller's own HashMap is used
        // and filled, so after this call it also holds channel, versionCode, uid and token.
        // createAlipayCoupon and createWxpayCoupon pass a caller-built map straight through.
        if (map == null) {
            params = new HashMap<String, String>();
        } else {
            params = map;
        }
        // These four shared fields are put after the caller's entries, so they overwrite any
        // caller key with the same name. submitClientInfo's fixed versionCode (VERSION_CODE) is replaced
        // here by the installed value from sUtil. getVOrderService's own "uid" is replaced by the
        // same user id.
        params.put("channel", CHANNEL);
        params.put("versionCode", String.valueOf(sUtil.getVersionCode(mContext)));
        // A user id of 0, which checkToken treats as logged out, is still sent here as the text 0.
        params.put("uid", "" + sUtil.getUserId(mContext));
        // String concatenation turns a null token into the four-letter text null rather than an
        // empty value.
        params.put("token", "" + sUtil.getToken(mContext));

        Date currentTime = new Date();
        // The time is formatted to seconds and logged with the url as the caller passed it, before
        // RequestUrl.prepareHostPath changes it. The log therefore shows the short form of the
        // address.
        String dateString = DateUtil.getDateFormatStringSS(currentTime);
        LogUtil.getInstance().LogAllCat("request_and_response", url + " -->  request time = " + dateString);

        // Created per call so it closes over this request's dialog, view, handler and message ids.
        Response.Listener<T> successMsgListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // Dismissal and re-enabling run before any status check, so they happen for every
                // reply, including replies that send no message.
                DialogUtil.dismissProgress(mProgressDialog);
                if (targetView != null) {
                    targetView.setEnabled(true);
                }

                // A null reply or a null handler ends here without any message.
                if (response != null && mHandler != null) {
                    // Only status 0 counts as success. Any other status sends neither the success
                    // id nor the failure id, so the caller's handler hears nothing for that
                    // request. Only the dialog and view are reset.
                    if (response.getStatus() == 0) {
                        Message msg = new Message();
                        msg.what = successMsgId;
                        // obj carries only the entity's data part, not the whole entity, and arg1
                        // carries the version from the reply. Handlers cast obj to whatever type
                        // that entity's getData returns, which differs per request method.
                        msg.obj = response.getData();
                        msg.arg1 = response.getVersion();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        };


        // Errors are checked in a fixed order: token error, low version error, then network error
        // versus everything else. The first two may return early without a message. The last two
        // always post one to mHandler.
        Response.ErrorListener errorMsgListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // As on the success path, cleanup comes first, so the dialog closes and the view
                // is usable again whichever branch follows.
                DialogUtil.dismissProgress(mProgressDialog);
                if (targetView != null) {
                    targetView.setEnabled(true);
                }

                if (error instanceof TokenError) {//token失效
                    // Stored user data is cleared and auto login switched off whatever
                    // isCheckLogin says. Requests made with isCheckLogin false still leave the
                    // user logged out locally.
                    sUtil.clearUserInfo(mContext);
                    VariableData.getInstance().setNeedAutoLogin(false);
                    // With isCheckLogin true the listener returns here and posts no failure
                    // message. The login screen opens only when the context is an Activity, and
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity forward by
                    // finishing the activities above it. With false, control falls to the generic
                    // branches below, so the caller sees its failure id or the network id.
                    if(isCheckLogin){
                        if (mContext instanceof Activity) {
                            Intent i = new Intent(mContext, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(i);
                        }

                        return;
                    }
                } else if (error instanceof LowVersionError) { //低版本
                    final LowVersionError e = (LowVersionError) error;
                    // The update dialog appears only when the error carries a non-empty url. Its
                    // title and text come from the error itself.
                    if (!e.getUrl().isEmpty()) {

                        DialogUtil.showAlertDialog(mContext, e.getTitle(),
                                e.getReleaseNote(),
                                "更新",
                                new DialogUtil.AlertDialogClickListener<String>() {
                                    @Override
                                    public void onClickOk(String strData) {
                                        // The Ok button opens ActionableBrowserActivity and passes
                                        // the update url under the extra key intent_key_url.
                                        Intent intent = new Intent(mContext,
                                                ActionableBrowserActivity.class);

                                        // 传递数据
                                        Bundle data = new Bundle();
                                        data.putString("intent_key_url", e.getUrl());
                                        intent.putExtras(data);

                                        mContext.startActivity(intent);
                                    }
                                });
                    }

                    // Returns for every low version error, including one with an empty url. The
                    // caller's handler therefore never receives a message for this request.
                    return;
                }

                // Network failures are posted under the shared MSG_NETWORK_ERROR id, not the
                // caller's failMsgId, and with no obj. Every screen has to handle that id on its
                // own. The toast appears only when a context is present.
                if (error instanceof NetworkError) {
                    if (mContext != null) {
                        TUtil.s(mContext, "网络异常，请检查网络!");
                    }
                    Message msg = new Message();
                    msg.what = Constants.MSG_NETWORK_ERROR;
                    mHandler.sendMessage(msg);
                } else {
                    // Every other error is posted under failMsgId with the VolleyError itself as
                    // obj. This includes a token error when isCheckLogin is false.
                    Message msg = new Message();
                    msg.what = failMsgId;
                    msg.obj = error;
                    mHandler.sendMessage(msg);
                }


            }
        };
        // The prepared url is both the request target and the key for the cookie lookup in
        // getHeaders. The cookies sent are therefore those stored for the url actually called.
        String tempRequestUrl = RequestUrl.prepareHostPath(url, mContext);

        // The reply is parsed into entityClass. The success listener then reads it only through
        // the BaseEntity getters for status, data and version.
        GsonRequest<T> request = new GsonRequest<T>(tempRequestUrl, entityClass,
                successMsgListener, errorMsgListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map filled above, shared fields included. Volley encodes the map
                // returned here as the request parameters.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The parent request's headers are copied first, so the Cookie entry is added on
                // top of them and replaces any Cookie key they already held.
                headers.putAll(super.getHeaders());

                // The sync manager is created before CookieManager is used, which older WebView
                // versions need. The header value is whatever the WebView cookie store holds for
                // the url, and can be null when nothing is stored.
                CookieSyncManager.createInstance(mContext);
                headers.put("Cookie", CookieManager.getInstance().getCookie(tempRequestUrl));

                return headers;
            }
        };
        // The same tag is used both to obtain the queue from MyRequest and to label the request as
        // it is added.
        MyRequest.getInstance(mContext, tag).addToRequestQueue(request, tag);
    }


    /**
     * 请求验证码
     */
    public static void getSmsCode(Context context, Handler mHandler, String rquestId, String phoneNo) {
        // No dialog or view is passed, so nothing is disabled or dismissed. isCheckLogin false
        // means a token error falls through to GET_SMS_CODE_FAIL or the network id instead of
        // opening the login screen.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNo);
        map.put("deviceId", DeviceUuidFactory.getDeviceUuid(context));

        doNetRequest(null, null, context, mHandler, rquestId, StringEntity.class,
                "https://api.valet-service.example/parker/getSmsValicationCode.json", map,
                Constants.GET_SMS_CODE_OK, Constants.GET_SMS_CODE_FAIL, false);
    }

    /**
     * 用户登录使用验证码
     *
     * @param pdialog
     * @param mContext
     * @param mHandler
     * @param phoneNo
     * @param authCode
     */
    public static void submitLogin(ProgressDialog pdialog, Context mContext, Handler mHandler,
                                   String rquestId, String phoneNo, String authCode) {
        DialogUtil.showProgress(pdialog, "登录中...");
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNo);
        map.put("code", authCode);
        map.put("deviceId", DeviceUuidFactory.getDeviceUuid(mContext));
        // osType is sent as the text 1 here, while submitClientInfo sends ANDROID under the same
        // key.
        map.put("osType", String.valueOf(1));

        // pdialog is shown above and passed on, so it is dismissed when the reply or error arrives.
        doNetRequest(null, pdialog, mContext, mHandler, rquestId, LoginEntity.class,
                "https://api.valet-service.example/parker/doLogin.json", map,
                Constants.SUBMIT_LOGIN_OK, Constants.SUBMIT_LOGIN_FAIL, false);
    }




    /**
     * 获取进行中订单列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     */
    public static void getDoingOrder(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        // A null map makes doNetRequest create one holding only the four shared fields.
        DialogUtil.showProgress(pdialog, "正在获取服务订单...");
        doNetRequest(null, pdialog, context, mhandler, requestName, DoingOrderEntity.class, "https://api.valet-service.example/order/listActive.json",
                null , Constants.MSG_SERVICE_ORDER_OK, Constants.MSG_SERVICE_ORDER_FAIL, false);
    }

    /**
     * 获取订单详情-订单页面
     */
    public static void getCareDetail(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,String orderId) {
        // Uses the ten-argument overload, so isCheckLogin is true. A rejected token opens the
        // login screen instead of posting GET_CARE_DETAIL_FAIL.
        DialogUtil.showProgress(pdialog, "正在获取服务订单...");
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        doNetRequest(null, pdialog, context, mhandler, requestName, SubOrderDataEntity.class, "https://api.valet-service.example/order/careDetail.json",
                map , Constants.GET_CARE_DETAIL_OK, Constants.GET_CARE_DETAIL_FAIL);
    }

    /**
     * 服务取消
     */
    public static void cancelService(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,String orderId, String serviceId) {
        // Shows the same progress text as getDoingOrder and getCareDetail, even though this call
        // cancels a service.
        DialogUtil.showProgress(pdialog, "正在获取服务订单...");
        HashMap<String, String> map = new HashMap<>();
        // serviceId and orderId both go to the server. A HashMap keeps no order, so the order of
        // the puts does not change what is sent.
        map.put("serviceId", serviceId);
        map.put("orderId", orderId);
        doNetRequest(null, pdialog, context, mhandler, requestName, StringEntity.class, "https://api.valet-service.example/order/cancelService.json",
                map , Constants.CANCEL_CARE_SERVICE_OK, Constants.CANCEL_CARE_SERVICE_FAIL);
    }

/**
 * 订单取消
 */
public static void cancelOrder(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,String vOrderId) {
    DialogUtil.showProgress(pdialog, "正在取消订单...");
    HashMap<String, String> map = new HashMap<>();
    // The key is the lower-case vorderid, as in getOrderDetail and allocationJieCheDriver.
    // searchBookOrder and updateBookOrder send vOrderId instead.
    map.put("vorderid", vOrderId);
    // BaseEntity itself is the parse target, so MSG_CANCELORDEROK carries whatever BaseEntity's
    // getData holds.
    doNetRequest(null, pdialog, context, mhandler, requestName, BaseEntity.class, "https://api.valet-service.example/parker/vorder/cancel.json",
            map , Constants.MSG_CANCELORDEROK, Constants.MSG_CANCELORDER_FAIL);
}

    /**
     * 获取订单列表new
     */
    public static void getHistoryOrderListNew(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,int start, int size) {
        DialogUtil.showProgress(pdialog, "正在获取数据...");
        HashMap<String, String> map = new HashMap<>();
        // start and size are sent as decimal text; for example, start 20 and size 10 become the
        // strings 20 and 10. No range check is made here.
        map.put("start", String.valueOf(start));
        map.put("size", String.valueOf(size));
        doNetRequest(null, pdialog, context, mhandler, requestName, HistoryOrderEntity.class,
                "https://api.valet-service.example/order/listPayment.json", map,
                Constants.MSG_GET_HISTORYORDER_OK, Constants.MSG_GET_HISTORYORDER_FAIL, false);
    }

    /**
     * 评价
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param pstarid id
     * @param pstar   星数
     */
    public static void eValuateService(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,String pstarid, int pstar) {
        DialogUtil.showProgress(pdialog, "正在处理...");
        HashMap<String, String> map = new HashMap<>();
        // pstar goes to the server as evaluation, and pstarid as paymentId.
        map.put("evaluation", String.valueOf(pstar));
        map.put("paymentId", pstarid);
        doNetRequest(null, pdialog, context, mhandler, requestName, EvaluateEntity.class, "https://api.valet-service.example/parker/vorder/doevaluate.json",
                map , Constants.MSG_EVALUATE_OK, Constants.MSG_EVALUATE_FAIL);
    }

    /**
     * 获取优惠券列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param start
     * @param size
     * @param pstatus
     */
    public static void getCouponList(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,int start, int size, String pstatus) {
        DialogUtil.showProgress(pdialog, "正在获取数据...");
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(start));
        map.put("size", String.valueOf(size));
        // Maps the tab code to a server status list: 0 gives VALID,BIND, 1 gives USED, and any
        // other value gives DISABLED. Because equals is called on the literals, a null pstatus
        // also gives DISABLED.
        String statusList = "0".equals(pstatus)?"VALID,BIND":"1".equals(pstatus)?"USED":"DISABLED";
        map.put("statusList",statusList);
        // Failure is posted under MSG_GETINFO_FAIL rather than an id tied to coupon lists. A
        // handler watching that id cannot tell this request apart by what alone.
        doNetRequest(null, pdialog, context, mhandler, requestName, CouponListEntity.class,
                "https://api.valet-service.example/uc/coupon/listCoupons.json", map,
                Constants.MSG_GETCOUPONLIST_OK, Constants.MSG_GETINFO_FAIL);
    }

    /**
     * 优惠券激活
     *
     * @param pbtnActivite 发生连点的控件
     * @param pdialog      进度框
     * @param context      上下文
     * @param mhandler     结果处理
     * @param pcounpcode   激活码
     */
    public static void getCouponCode(View pbtnActivite, ProgressDialog pdialog, Context context, Handler mhandler, String requestName, String pcounpcode) {
        // The button passed in stays disabled until the reply or error returns, which blocks a
        // second activation tap.
        DialogUtil.showProgress(pdialog, "正在激活...");
        HashMap<String, String> map = new HashMap<>();
        map.put("shortCode", pcounpcode);
        doNetRequest(pbtnActivite, pdialog, context, mhandler, requestName, CouponEntity.class,
                "https://api.valet-service.example/parker/activateValetCouPon2.json", map,
                Constants.MSG_EXCHANGE_COUPON_CODE_OK, Constants.MSG_EXCHANGE_COUPON_CODE_FAIL);
    }

    /**
     * 获取所有城市列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     */
    public static void getCityList(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        // pdialog is only dismissed here and never shown by this method. Showing it is left to the
        // caller.
        doNetRequest(null, pdialog, context, mhandler, requestName, CityListEntity.class,
                "https://api.valet-service.example/parker/getCityList.json", null ,
                Constants.MSG_GET_CITY_LIST_OK, Constants.MSG_GET_CITY_LIST_FAIL, false);
    }

    /**
     * 获取通知消息列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param pstart
     * @param plimit
     */
    public static void getMessageList(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,int pstart, int plimit) {
        DialogUtil.showProgress(pdialog, "正在获取数据...");
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(pstart));
        // This endpoint pages with start and limit, while the order and coupon lists use start and
        // size.
        map.put("limit", String.valueOf(plimit));
        doNetRequest(null, pdialog, context, mhandler, requestName, NotificationEntity.class,
                "https://api.valet-service.example/parker/getValetActivityList.json", map,
                Constants.MSG_GET_MESSAGELIST_OK, Constants.MSG_GET_MESSAGELIST_FAIL, false);
    }

    /**
     * 获取已取消订单列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param start
     * @param size
     */
    public static void getCanceledOrderListNew(ProgressDialog pdialog, Context context, Handler mhandler, String requestName,int start, int size) {
        DialogUtil.showProgress(pdialog, "正在获取数据...");
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(start));
        map.put("size", String.valueOf(size));
        doNetRequest(null, pdialog, context, mhandler, requestName, CancledOrderListEntity.class,
                "https://api.valet-service.example/order/listCancel.json", map,
                Constants.MSG_GET_CANCELEDORDER_OK, Constants.MSG_GET_CANCELEDORDER_FAIL, false);
    }

    /**
     * 检查是否有新消息了
     *
     * @param context
     * @param mHandler
     */
    public static void getNewMessageId(Context context, Handler mHandler, String requestIdGetNew) {
        // No dialog or view is involved. isCheckLogin false means a token error falls through to
        // the generic failure branches.
        doNetRequest(null, null, context, mHandler, requestIdGetNew, StringEntity.class,
                "https://api.valet-service.example/parker/getLatestValetActivity.json", null,
                Constants.MSG_GET_NEWMESSAGE_ID_OK, Constants.MSG_GET_NEWMESSAGE_ID_FAIL, false);
    }

    /**
     * 获取/v4/reserve/getValetpointMeetingAddressListByValetId.json 汇合点
     */
    public static void getMeetingList(Context context, ProgressDialog pdialog, Handler mHandler, String meetReqId, String valetId, String type) {
        // The map is filled before the dialog shows. type is sent under type here, while
        // getValetParkList sends its matching argument as bizType.
        HashMap<String, String> map = new HashMap<>();
        map.put("valetId", valetId);
        map.put("type", type);

        DialogUtil.showProgress(pdialog, "正在获取汇合点...");

        doNetRequest(null, pdialog, context, mHandler, meetReqId, MeetingPointEntity.class,
                "https://api.valet-service.example/v4/reserve/getValetpointMeetingAddressListByValetId.json", map,
                Constants.MSG_GET_MEETING_LIST_OK, Constants.MSG_GET_MEETING_LIST_FAIL, false);

    }

    /**
     * 获取车牌缩写列表
     *
     * @param context
     * @param mHandler
     * @param shortCarRequest
     */
    public static void getCarShortNumList(Context context, Handler mHandler, String shortCarRequest) {
        // Passes true explicitly, the same value the ten-argument overload would give, so a token
        // error opens the login screen.
        doNetRequest(null, null, context, mHandler, shortCarRequest, SortDataListEntity.class,
                "https://api.valet-service.example/parker/getCarNoAbbreviationList.json", null,
                Constants.MSG_GET_CAR_SHORT_NUM_LIST_OK, Constants.MSG_GET_CAR_SHORT_NUM_LIST_FAIL, true);
    }

    /**
     * Uses the default isCheckLogin true. The reply is parsed into UserInfoEntity and posted under
     * MSG_USER_INFO_OK.
     */
    public static void getUserInfo(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        DialogUtil.showProgress(pdialog, "加载中...");
        doNetRequest(null, pdialog, context, mhandler, requestName, UserInfoEntity.class, "https://api.valet-service.example/parker/user/info.json",
                null , Constants.MSG_USER_INFO_OK, Constants.MSG_USER_INFO_FAIL);
    }

    /**
     * 保存或修改用户信息
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     * @param userName
     * @param userGender
     * @param birthday
     */
    public static void saveUserInfo(ProgressDialog pdialog, Context context, Handler mhandler, String requestName, String userName, String userGender, String birthday) {
        DialogUtil.showProgress(pdialog, "加载中...");
        HashMap<String, String> map = new HashMap<>();
        map.put("userName", userName);
        map.put("userGender", userGender);
        // A null birthday is sent as an empty string. The key is spelled brithday as written.
        map.put("brithday", birthday == null ? "" : birthday);
        doNetRequest(null, pdialog, context, mhandler, requestName, PersonInfoEntity.class, "https://api.valet-service.example/parker/user/saveUserInfo.json",
                map , Constants.MSG_SAVE_USER_INFO_OK, Constants.MSG_SAVE_USER_INFO_FAIL);
    }

    /**
     * 获取用户信息
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     */
    public static void getPersonInfo(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        DialogUtil.showProgress(pdialog, "加载中...");
        doNetRequest(null, pdialog, context, mhandler, requestName, PersonInfoEntity.class, "https://api.valet-service.example/parker/user/personInfo.json",
                null , Constants.MSG_GET_PERSON_INFO_OK, Constants.MSG_GET_PERSON_INFO_FAIL);
    }

    /**
     * 获取用户车辆
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     */
    public static void getUserCar(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        DialogUtil.showProgress(pdialog, "加载中...");
        doNetRequest(null, pdialog, context, mhandler, requestName, CarInfoEntity.class, "https://api.valet-service.example/parker/getUserCar.json",
                null , Constants.MSG_GET_USER_CAR_OK, Constants.MSG_GET_USER_CAR_FAIL);
    }

    /**
     * 获取品牌车系列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     */
    public static void getAllValidCarBrandList(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        // Parsed into SortDataListEntity, the same type getCarShortNumList uses, so both replies
        // reach handlers in one data shape. No progress text is shown here.
        doNetRequest(null, pdialog, context, mhandler, requestName, SortDataListEntity.class, "https://api.valet-service.example/parker/getAllValidCarBrandList.json",
                null , Constants.MSG_GET_CAR_BRAND_LIST_OK, Constants.MSG_GET_CAR_BRAND_LIST_FAIL);
    }

    /**
     * 获取分享信息
     *
     * @param context
     * @param requestShare
     */
    public static void getShareList(Context context, Handler mHandler, String requestShare) {
        // No dialog or view is involved, and a token error opens the login screen through the
        // default isCheckLogin true.
        doNetRequest(null, null, context, mHandler, requestShare, ShareDataEntity.class,
                "https://api.valet-service.example/parker/getShareList.json", null,
                Constants.GET_SHARE_LIST_OK, Constants.GET_SHARE_LIST_FAIL);
    }

    /**
     * 获取用户消息列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     * @param start
     * @param limit
     */
    public static void getUserMessageList(ProgressDialog pdialog, Context context, Handler mhandler, String requestName, int start, int limit) {
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(start));
        map.put("limit", String.valueOf(limit));
        // Dismisses pdialog when done but never shows it. It shares NotificationEntity with
        // getMessageList but reports under its own ids.
        doNetRequest(null, pdialog, context, mhandler, requestName, NotificationEntity.class,
                "https://api.valet-service.example/parker/getUserMessageList.json", map,
                Constants.GET_USER_MESSAGE_LIST_OK, Constants.GET_USER_MESSAGE_LIST_FAIL, false);
    }

    /**
     * 获取车辆颜色列表
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     */
    public static void getCarColorList(ProgressDialog pdialog, Context context, Handler mhandler, String requestName) {
        // pdialog is dismissed but not shown here. The reply is parsed into ColorPickDataEntity.
        doNetRequest(null, pdialog, context, mhandler, requestName, ColorPickDataEntity.class,
                "https://api.valet-service.example/parker/getCarColorList.json", null,
                Constants.MSG_GET_CAR_COLOR_LIST_OK, Constants.MSG_GET_CAR_COLOR_LIST_FAIL);
    }

    /**
     * 保存或更新用户车辆信息
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param requestName
     * @param id
     * @param carBrandId
     * @param carColorId
     * @param carNoAbbId
     * @param carNo
     * @param purchaseYear
     */
    public static void saveOrUpdateUserCar(ProgressDialog pdialog, Context context, Handler mhandler, String requestName, long id,
                                           String carBrandId, String carColorId, String carNoAbbId, String carNo, String purchaseYear) {
        HashMap<String, String> map = new HashMap<>();
        // id is always sent. String.valueOf on a long gives its decimal text, so 0 becomes the
        // string 0.
        map.put("id", String.valueOf(id));

        // Brand, colour and purchase year are left out of the map when null or empty, so the
        // server sees only the ones that are set. carNoAbbId and carNo are put in every case, even
        // when null.
        if (!TextUtils.isEmpty(carBrandId)) {
            map.put("carBrandId", carBrandId);
        }
        if (!TextUtils.isEmpty(carColorId)) {
            map.put("carColorId", carColorId);
        }
        map.put("carNoAbbId", carNoAbbId);
        map.put("carNo", carNo);
        if (!TextUtils.isEmpty(purchaseYear)) {
            map.put("purchaseYear", purchaseYear);
        }
        doNetRequest(null, pdialog, context, mhandler, requestName, StringEntity.class,
                "https://api.valet-service.example/parker/saveOrUpdateUserCar.json", map,
                Constants.MSG_UPDATE_USER_CAR_INFO_OK, Constants.MSG_UPDATE_USER_CAR_INFO_FAIL);
    }

    /**
     * Shorthand most request methods use. It forwards every argument and sets isCheckLogin to
     * true, so a token error clears user data, opens the login screen from an Activity, and posts
     * no failure message.
     */
    private static <T extends BaseEntity> void doNetRequest(View targetView,
                                                            ProgressDialog mProgressDialog, Context mContext,
                                                            Handler mHandler, String tag, Class<T> entityClass, String url,
                                                            HashMap<String, String> map, int successMsgId, int failMsgId) {
        doNetRequest(targetView, mProgressDialog, mContext, mHandler, tag, entityClass, url, map, successMsgId, failMsgId, true);
    }


    /**
     * Loads imgUrl into imageView through ImageLoader, with memory and disk caching, and reports
     * the result to mHandler. A failure, a cancel or a null bitmap each post failMsgId with the
     * ImageView as obj. Success posts successMsgId with either the Bitmap or the ImageView,
     * depending on isBitmap.
     */
    public static void loadImage(final Handler mHandler, String imgUrl, final ImageView imageView, final int successMsgId,
                                 final int failMsgId, final boolean isBitmap) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // The listener's onLoadingStarted is empty, so this overload sets no placeholder while
        // loading.
        ImageLoader.getInstance().displayImage(imgUrl, imageView, builder.build(),new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                Message msg = new Message();
                msg.what = failMsgId;
                msg.obj = imageView;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    Message msg = new Message();
                    msg.what = successMsgId;
                    // With isBitmap true, the message carries the Bitmap and this listener does
                    // not set it on the view. With false, the listener sets the bitmap itself and
                    // sends the view.
                    if (isBitmap) {
                        msg.obj = loadedImage;
                    } else {
                        msg.obj = imageView;
                        imageView.setImageBitmap(loadedImage);
                    }

                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = failMsgId;
                    msg.obj = imageView;
                    mHandler.sendMessage(msg);
                }

            }

            // A cancelled load is reported exactly like a failure, with failMsgId and the
            // ImageView.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Message msg = new Message();
                msg.what = failMsgId;
                msg.obj = imageView;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows loadingdrawableid while loading, and faildrawableid for an empty url, a failure or a
     * null bitmap. The options already cover these cases, and the listener also sets the same
     * resources on the view directly. No Handler is involved, so the caller gets no report of the
     * outcome.
     */
    public static void loadImage(String imgUrl, final ImageView imageView, int loadingdrawableid, final int faildrawableid) {
        // A final copy lets the anonymous listener read the loading resource id.
        final int loadingdrawable = loadingdrawableid;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(loadingdrawableid);
        builder.showImageForEmptyUri(faildrawableid);
        builder.showImageOnFail(faildrawableid);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, builder.build(),new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setImageResource(loadingdrawable);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                imageView.setImageResource(faildrawableid);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    imageView.setImageBitmap(loadedImage);
                } else {
                    imageView.setImageResource(faildrawableid);
                }

            }

            // A cancelled load leaves whatever image the view already shows.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Shows bitmap in a dialog built from dialog_photo_entry, sized to the window's width. The
     * dialog is shown only when the bitmap is not null. The close button's listener is attached in
     * every case and cancels the dialog only if it is showing.
     */
    public static void getBigPicture(final Activity context, final Bitmap bitmap) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_entry, null);
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        final ImageView bigPicture = (ImageView) view.findViewById(R.id.large_image);
        ImageView close = (ImageView) view.findViewById(R.id.img_dialog_closed);
        if (bitmap != null) {

            //智能调整图片尺寸
            int windowWidth = context.getWindowManager().getDefaultDisplay().getWidth();
            int picHeight = bitmap.getHeight();
            int picWidth =  bitmap.getWidth();

            // The width comes from the default display's width in pixels, and the height is
            // derived from it below.
            ViewGroup.LayoutParams layoutParams = bigPicture.getLayoutParams();
            // The view matches the window width and keeps the picture's aspect ratio, for
            // pictures both narrower and wider than the window.
            layoutParams.width = windowWidth;
            // Integer math: a picture 600 wide and 400 high on a 1080-pixel window gives 1080 *
            // 400 / 600 = 720, and any remainder is dropped.
            layoutParams.height = windowWidth * picHeight / picWidth;

            bigPicture.setLayoutParams(layoutParams);
            bigPicture.setImageBitmap(bitmap);
            // The view is attached and the dialog shown only after the layout params are set, so
            // the first layout already uses the computed size.
            builder.setView(view);
            builder.show();
        }


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check matters for a null bitmap, where the dialog was created but
                // never shown.
                if (builder.isShowing()) {
                    builder.cancel();
                }
            }
        });

    }

    /**
     * 获取停车场列表
     * @param context
     * @param pdialog
     * @param mHandler
     * @param reqId
     * @param valetId
     * @param type
     */
    public static void getValetParkList(Context context, ProgressDialog pdialog, Handler mHandler, String reqId, String valetId, String type) {
        // The type argument goes to the server as bizType.
        HashMap<String, String> map = new HashMap<>();
        map.put("valetId", valetId);
        map.put("bizType", type);

        DialogUtil.showProgress(pdialog, "正在获取停车场...");

        doNetRequest(null, pdialog, context, mHandler, reqId, CarParkListEntity.class,
                "https://api.valet-service.example/v4/reserve/getValetParkListByValetIdAndBizType.json", map,
                Constants.GET_VALET_PARK_LIST_OK, Constants.GET_VALET_PARK_LIST_FAIL);

    }

    /**
     * 获取首页广告列表
     * @param pdialog
     * @param context
     * @param mhandler

     */
    public static void getHomeBannerList(ProgressDialog pdialog, Context context, Handler mhandler, String requestHomebanner) {
        // isCheckLogin false means a token error on this call clears local user data and then
        // falls to the generic error branches instead of opening the login screen. pdialog is
        // dismissed but not shown here.
        doNetRequest(null, pdialog, context, mhandler, requestHomebanner, ADBannerDataListEntity.class,
                "https://api.valet-service.example/parker/user/getHomeBannerList.json", null, Constants.GET_HOME_BANNER_LIST_OK,
                Constants.GET_HOME_BANNER_LIST_FAIL, false);
    }

    /**
     * token检查
     * @param context
     * @param mhandler

     */
    public static void checkToken(Context context, View view, ProgressDialog pdialog, Handler mhandler, String requestHomebanner) {
        // A user id of 0 is taken as not logged in. The method returns without queuing anything,
        // so the handler gets neither CHECK_TOKEN_OK nor CHECK_TOKEN_FAIL, and the view is never
        // disabled.
        if (0 == sUtil.getUserId(context)) {
            //如果未登录，则放弃检测：
            return;
        }
        // The parameter named requestHomebanner serves as the request tag. view stays disabled
        // until the check returns.
        doNetRequest(view, pdialog, context, mhandler, requestHomebanner, CheckTokenEntity.class,
                "https://api.valet-service.example/parker/user/checkToken.json", null, Constants.CHECK_TOKEN_OK,
                Constants.CHECK_TOKEN_FAIL);
    }

    /**
     * 菜券分享
     * @param context   上下文
     * @param btnShare  连点控制
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param couponId  优惠券Id
     * @param targetPhone   接收者电话
     */
    public static void couponShare(Context context, View btnShare, ProgressDialog pdialog,
                                   Handler mhandler, String requestId, String couponId, String targetPhone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("couponId",couponId);
        map.put("targetPhone",targetPhone);

        // btnShare stays disabled until the reply. No progress text is shown here, although
        // pdialog is dismissed at the end.
        doNetRequest(btnShare, pdialog, context, mhandler, requestId, StringEntity.class,
                "https://api.valet-service.example/uc/coupon/xferOut.json", map,
                Constants.COUPON_SHARE_OK, Constants.COUPON_SHARE_FAIL);
    }

    /**
     * 微信支付
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param orderIds  订单Ids
     * @param payAmount 支付总金额 ,AmountString
     */
    public static void createWeixinPay(Context context, ProgressDialog pdialog,
                                       Handler mhandler, String requestId, String orderIds, String payAmount) {
        // orderIds and payAmount are sent unchanged, under orderIds and payment. The reply is
        // parsed into OnlinePayParameEntity, the same type createAliPay uses; only the message ids
        // differ.
        DialogUtil.showProgress(pdialog,"正在获取支付信息...");
        HashMap<String, String> map = new HashMap<>();
        map.put("orderIds",orderIds);
        map.put("payment",payAmount);

        // This url starts with a different host prefix than most requests. Like every url here, it
        // still passes through RequestUrl.prepareHostPath.
        doNetRequest(null, pdialog, context, mhandler, requestId, OnlinePayParameEntity.class,
                "https://m.valet-service.example/m/2/uc/order/createWxPay02.json", map,
                Constants.CREATE_WX_PAY_OK, Constants.CREATE_WX_PAY_FAIL);
    }

    /**
     * 支付宝支付
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param orderIds  订单Ids
     * @param payAmount 支付总金额 ,AmountString
     */
    public static void createAliPay(Context context, ProgressDialog pdialog,
                                       Handler mhandler, String requestId, String orderIds, String payAmount) {
        DialogUtil.showProgress(pdialog,"正在获取支付信息...");
        HashMap<String, String> map = new HashMap<>();
        map.put("orderIds",orderIds);
        map.put("payment",payAmount);

        doNetRequest(null, pdialog, context, mhandler, requestId, OnlinePayParameEntity.class,
                "https://api.valet-service.example/order/payment/createAlipay02.json", map,
                Constants.CREATE_ALI_PAY_OK, Constants.CREATE_ALI_PAY_FAIL);
    }

    /**
     * 优惠券充值
     * @param context
     * @param pdialog
     * @param mhandler
     * @param map
     * @param requestPayCoupon
     */
    public static void createAlipayCoupon(Context context,ProgressDialog pdialog,
                                          Handler mhandler,HashMap<String,String > map,String requestPayCoupon) {
        DialogUtil.showProgress(pdialog,"正在获取支付信息...");
        // The caller builds the whole map, and doNetRequest then adds the shared fields to it.
        // Success and failure share CREATE_ALI_PAY_OK and CREATE_ALI_PAY_FAIL with createAliPay,
        // so one handler branch receives both.
        doNetRequest(null, pdialog, context, mhandler, requestPayCoupon, OnlinePayParameEntity.class,
                "https://api.valet-service.example/parker/coupon/createAlipay.json", map,
                Constants.CREATE_ALI_PAY_OK, Constants.CREATE_ALI_PAY_FAIL);
    }
    /**
     * Mirrors createAlipayCoupon for the second payment route. It shares CREATE_WX_PAY_OK and
     * CREATE_WX_PAY_FAIL with createWeixinPay.
     */
    public static void createWxpayCoupon(Context context,ProgressDialog pdialog,
                                         Handler mhandler,HashMap<String,String > map,String requestPayCoupon) {
        DialogUtil.showProgress(pdialog,"正在获取支付信息...");
        doNetRequest(null, pdialog, context, mhandler, requestPayCoupon, OnlinePayParameEntity.class,
                "https://m.valet-service.example/m/2/mall/coupon/createWxpay.json", map,
                Constants.CREATE_WX_PAY_OK, Constants.CREATE_WX_PAY_FAIL);
    }


    /**
     * 0元支付
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param orderIds  订单Ids
     */
    public static void zeroPay(Context context, ProgressDialog pdialog,
                               Handler mhandler, String orderIds, String requestId) {
        // No progress is shown here, but pdialog is still dismissed when the reply arrives.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderIds",orderIds);

        doNetRequest(null, pdialog, context, mhandler,requestId, NoNeedPayResultDataEntity.class,
                "https://api.valet-service.example/order/zeroPay.json", map,
                Constants.ZERO_PAY_OK, Constants.ZERO_PAY_FAIL);

    }

    /**
     * 余额支付
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param orderIds  订单Ids
     */
    public static void balancePay(Context context, ProgressDialog pdialog,
                                  Handler mhandler, String orderIds, String requestId) {
        DialogUtil.showProgress(pdialog,"正在发起钱包余额支付...");
        HashMap<String, String> map = new HashMap<>();
        map.put("orderIds",orderIds);

        // Reports under ZERO_PAY_OK and ZERO_PAY_FAIL, the same ids zeroPay uses, so the handler
        // cannot tell the two apart by what.
        doNetRequest(null, pdialog, context, mhandler,requestId, NoNeedPayResultDataEntity.class,
                "https://api.valet-service.example/order/balancePay.json", map,
                Constants.ZERO_PAY_OK, Constants.ZERO_PAY_FAIL);
    }

    /**
     * 查询支付状态
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param orderIds  订单Ids
     * @param payResult  交易号
     */
    public static void getEPayStatus(Context context, ProgressDialog pdialog,
                                     Handler mhandler, String requestId, String orderIds, String payResult) {
        DialogUtil.showProgress(pdialog,"正在同步支付状态...");
        HashMap<String, String> map = new HashMap<>();
        map.put("orderIds",orderIds);
        // payResult is sent as tradeNo along with the order ids.
        map.put("tradeNo",payResult);

        doNetRequest(null, pdialog, context, mhandler, requestId, OnlinePayResultEntity.class,
                "https://m.valet-service.example/m/2/uc/order/payment/getEPayStatus.json", map,
                Constants.GET_EPAY_STATUS_OK, Constants.GET_EPAY_STATUS_FAIL);
    }

    /**
     * 查询商城支付状态
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param payResult  支付结果 ,trade_no
     */
    public static void getEMALLPayStatus(Context context, ProgressDialog pdialog,
                                         Handler mhandler, String requestId,String payResult) {
        DialogUtil.showProgress(pdialog,"正在同步支付状态...");
        HashMap<String, String> map = new HashMap<>();
        // Unlike getEPayStatus, only the trade number is sent, with no order ids. The reply is
        // parsed into EMallPayResultDataEntity.
        map.put("tradeNo",payResult);

        doNetRequest(null, pdialog, context, mhandler, requestId, EMallPayResultDataEntity.class,
                "https://api.valet-service.example/parker/epayment/checkTradePaid.json", map,
                Constants.GET_EMALL_PAY_STATUS_OK, Constants.GET_EMALL_PAY_STATUS_FAIL);
    }
    /**
     * 获取会员信息
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestMember
     */
    public static void getMemberDetail(Context context, ProgressDialog pdialog, Handler mhandler, String requestMember) {
        DialogUtil.showProgress(pdialog,"正在获取会员信息...");
        // Uses the default isCheckLogin true. The member data reaches the handler as msg.obj under
        // GET_MEMBER_DETAIL_OK.
        doNetRequest(null, pdialog, context, mhandler, requestMember, MemberDetailEntity.class,
                "https://api.valet-service.example/parker/user/member/detail.json", null,
                Constants.GET_MEMBER_DETAIL_OK, Constants.GET_MEMBER_DETAIL_FAIL);
    }

    /**
     * 获取七牛云存储的token
     * @param context
     * @param mhandler
     * @param requestToken
     */
    public static void getQiNiuToken(Context context, Handler mhandler, String requestToken) {
        // Parsed as StringEntity, so whatever its data holds reaches the handler as msg.obj under
        // GET_QINIU_TOKEN_OK.
        doNetRequest(null, null, context, mhandler, requestToken, StringEntity.class,
                "https://api.valet-service.example/parker/user/qiniu/token.json", null,
                Constants.GET_QINIU_TOKEN_OK, Constants.GET_QINIU_TOKEN_FAIL);
    }

    /**
     * 修改或上传用户头像
     * @param btnSaveImg
     * @param context
     * @param mhandler
     * @param requestSavePhoto
     * @param imgUrl
     */
    public static void saveUserPortrait(View btnSaveImg, Context context, Handler mhandler, String requestSavePhoto, String imgUrl) {
        HashMap<String,String> map = new HashMap<>();
        // The key is protrailtUrl as written. btnSaveImg stays disabled until the reply or error
        // arrives.
        map.put("protrailtUrl",imgUrl);

        doNetRequest(btnSaveImg, null, context, mhandler, requestSavePhoto, StringEntity.class,
                "https://api.valet-service.example/parker/user/saveportraitUrl.json", map, Constants.SAVE_USER_PORTRAIT_OK,
                Constants.SAVE_USER_PORTRAIT_FAIL);
    }

    /**
     * 获取积分信息
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     */
    public static void getScoreInfo(Context context, ProgressDialog pdialog,
                                     Handler mhandler, String requestId) {
        // The dialog is shown here and closed by doNetRequest's listeners. A null map means only
        // the shared fields are sent.
        DialogUtil.showProgress(pdialog,"正在获取积分信息...");

        doNetRequest(null, pdialog, context, mhandler, requestId, ScoreEntity.class,
                "https://api.valet-service.example/parker/user/score/info.json", null,
                Constants.GET_SCORE_INFO_OK, Constants.GET_SCORE_INFO_FAIL);
    }

    /**
     * 获取余额信息
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     */
    public static void getBalanceInfo(Context context, ProgressDialog pdialog,
                                    Handler mhandler, String requestId) {
        // Same pattern as getScoreInfo, parsed into BalanceInfoEntity.
        DialogUtil.showProgress(pdialog,"正在获取余额信息...");

        doNetRequest(null, pdialog, context, mhandler, requestId, BalanceInfoEntity.class,
                "https://api.valet-service.example/wallet/balance/info.json", null,
                Constants.GET_BALANCE_INFO_OK, Constants.GET_BALANCE_INFO_FAIL);
    }

    /**
     * 获取确认订单列表
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     */
    public static void getConfirmOrderList(Context context, ProgressDialog pdialog,
                                           Handler mhandler, String orderIdList, String requestId) {
        DialogUtil.showProgress(pdialog,"正在获取订单信息...");
        HashMap<String ,String > map = new HashMap<>();
        // orderIdList is sent as one string. Any joining of several ids has to happen before this
        // call.
        map.put("orderIdList",orderIdList);

        doNetRequest(null, pdialog, context, mhandler, requestId, PayOrderListEntity.class,
                "https://api.valet-service.example/order/confirmOrderList.json", map,
                Constants.GET_CONFIRM_ORDER_LIST_OK, Constants.GET_CONFIRM_ORDER_LIST_FAIL);
    }

    /**
     * 查询可用积分最大值
     * @param context
     * @param pdialog
     * @param mhandler
     * @param mOrderId
     * @param orderGoodsId
     * @param requestId
     */
    public static void getUsableScoreInfo(Context context, ProgressDialog pdialog,
                                          Handler mhandler, String mOrderId,String orderGoodsId, String requestId) {
        DialogUtil.showProgress(pdialog,"正在积分信息...");
        HashMap<String ,String > map = new HashMap<>();
        // Both ids are sent as given. The reply is parsed into UserScoreEntity and posted under
        // GET_USABLE_SCORE_INFO_OK.
        map.put("mOrderId",mOrderId);
        map.put("orderGoodsId",orderGoodsId);

        doNetRequest(null, pdialog, context, mhandler, requestId, UserScoreEntity.class,
                "https://api.valet-service.example/order/score/info.json", map,
                Constants.GET_USABLE_SCORE_INFO_OK, Constants.GET_USABLE_SCORE_INFO_FAIL);
    }

    /**
     * 使用积分抵扣商品费用
     * @param context
     * @param pdialog
     * @param mhandler
     * @param mOrderId
     * @param orderGoodsId
     * @param score
     * @param requestId
     */
    public static void useScoreForOrderGoods(Context context, ProgressDialog pdialog,
                                             Handler mhandler, String mOrderId,String orderGoodsId,
                                             String score, String requestId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mOrderId",mOrderId);
        map.put("orderGoodsId",orderGoodsId);
        // score is sent as text with no check here. The reply is parsed into PayOrderEntity, the
        // same type useCouponForOrderGoods uses.
        map.put("score",score);

        doNetRequest(null, pdialog, context, mhandler, requestId, PayOrderEntity.class,
                "https://api.valet-service.example/order/setScoreForOrderGoods.json", map,
                Constants.USE_SCORE_FOR_ORDER_GOODS_OK, Constants.USE_SCORE_FOR_ORDER_GOODS_FAIL);
    }

    /**
     * 查询可用优惠券列表
     * @param context
     * @param pdialog
     * @param mhandler
     * @param mOrderGoodsId
     * @param couponType
     * @param start
     * @param size
     * @param requestId
     */
    public static void getAbleCouponByMOrderGoodsId(Context context, ProgressDialog pdialog,
                                                    Handler mhandler, String mOrderGoodsId,String couponType,
                                                    int start,int size, String requestId) {
        HashMap<String, String> map = new HashMap<>();
        // The key here is mOrderGoodsId, while the score and coupon setters send orderGoodsId.
        // couponType is passed through unchanged.
        map.put("mOrderGoodsId",mOrderGoodsId);
        map.put("couponType",couponType);
        map.put("start",String.valueOf(start));
        map.put("size",String.valueOf(size));

        doNetRequest(null, pdialog, context, mhandler, requestId, PayOrderQuanEntity.class,
                "https://api.valet-service.example/order/getAbleCouponByMOrderGoodsId.json", map,
                Constants.GET_ABLECOUPON_BY_GOODSID_OK, Constants.GET_ABLECOUPON_BY_GOODSID_FAIL);
    }
    /**
     * 选择优惠券使用
     * @param context
     * @param pdialog
     * @param mhandler
     * @param mOrderId
     * @param orderGoodsId
     * @param couponId
     * @param requestId
     */
    public static void useCouponForOrderGoods(Context context, ProgressDialog pdialog,
                                              Handler mhandler, String mOrderId, String orderGoodsId,
                                              long couponId, String requestId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mOrderId", mOrderId);
        map.put("orderGoodsId", orderGoodsId);
        // couponId is a long turned into decimal text; for example, 42 becomes the string 42.
        map.put("couponId", String.valueOf(couponId));

        doNetRequest(null, pdialog, context, mhandler, requestId, PayOrderEntity.class,
                "https://api.valet-service.example/order/setCouponForOrderGoods.json", map,
                Constants.USE_COUPON_FOR_ORDER_GOODS_OK, Constants.USE_COUPON_FOR_ORDER_GOODS_FAIL);
    }
    /**
     * 版本检测
     * @param context
     * @param mhandler
     * @param requestId
     */
    public static void checkAppVersion(Context context, Handler mhandler, String requestId) {

        // channel=2 is already in the query string, and doNetRequest also sends channel as a
        // parameter with the same value. If this request fails with a LowVersionError, the update
        // dialog is shown and CHECK_APP_VERSION_FAIL is never posted.
        doNetRequest(null, null, context, mhandler, requestId, AppVersionEntity.class,
                "https://api.valet-service.example/parker/user/getVersion.json?channel=2", null,
                Constants.CHECK_APP_VERSION_OK, Constants.CHECK_APP_VERSION_FAIL);
    }
    /**
     * 获取钱包信息
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     */
    public static void getWalletInfo(Context context, ProgressDialog pdialog,
                                     Handler mhandler, String requestId) {

        // pdialog is dismissed but not shown here. The reply is parsed into WalletInfoEntity.
        doNetRequest(null, pdialog, context, mhandler, requestId, WalletInfoEntity.class,
                "https://api.valet-service.example/wallet/info.json", null,
                Constants.GET_WALLET_INFO_OK, Constants.GET_WALLET_INFO_FAIL);
    }
    /**
     * 获取红包列表
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     * @param start
     * @param size
     * @param type    "MAGIC" -> 神奇赠送"NORMAL" -> 运营推广"HASSIGN" -> 用户转赠/手动领取
     */
    public static void getRedbagList(Context context, ProgressDialog pdialog,
                                     Handler mhandler, String requestId,int start,int size,String type) {
        HashMap<String, String> map = new HashMap<>();
        // type is sent under the key orderBy, not under a key named type.
        map.put("orderBy", type);
        map.put("start",String.valueOf(start));
        map.put("size",String.valueOf(size));

        doNetRequest(null, pdialog, context, mhandler, requestId, HongBaoListEntity.class,
                "https://api.valet-service.example/wallet/redbag/list.json", map,
                Constants.GET_REDBAG_LIST_OK, Constants.GET_REDBAG_LIST_FAIL);
    }
    /**
     * 获取神奇红包信息
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     * */
    public static void getRedbagMagicInfo(Context context, ProgressDialog pdialog,
                                     Handler mhandler, String requestId) {

        // A null map means only the shared fields are sent. The reply is parsed into
        // MagicInfoEntity.
        doNetRequest(null, pdialog, context, mhandler, requestId, MagicInfoEntity.class,
                "https://api.valet-service.example/wallet/redbag/magic.json", null,
                Constants.GET_MAGIC_INFO_OK, Constants.GET_MAGIC_INFO_FAIL);
    }
    /**
     * 神奇领取红包
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     * @param couponId
     */
    public static void magicConverter(Context context, ProgressDialog pdialog,
                                      Handler mhandler, String requestId, long couponId) {
        HashMap<String, String> map = new HashMap<>();
        // couponId is a long turned into decimal text. The reply is a StringEntity posted under
        // MAGIC_CONVERTER_OK.
        map.put("couponId",String.valueOf(couponId));

        doNetRequest(null, pdialog, context, mhandler, requestId, StringEntity.class,
                "https://api.valet-service.example/wallet/redbag/magic/converter.json", map,
                Constants.MAGIC_CONVERTER_OK, Constants.MAGIC_CONVERTER_FAIL);
    }
    /**
     * 请求H5链接
     * @param context
     * @param mhandler
     * @param requestId
     */
    public static void getAllH5Url(Context context, Handler mhandler, String requestId) {
        // No dialog or view is involved. The parsed H5UrlListEntity data goes to the handler as
        // msg.obj.
        doNetRequest(null, null, context, mhandler, requestId, H5UrlListEntity.class,
                "https://api.valet-service.example/sys/getAllH5Url.json", null,
                Constants.GET_ALL_H5URL_OK, Constants.GET_ALL_H5URL_FAIL);
    }

    /**
     * 获取订单商品详情
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param mOrderId  订单Id
     * @param orderGoodsId  商品Id
     */
    public static void getOrderGoodsDetail(Context context, ProgressDialog pdialog,
                                           Handler mhandler, String requestId, long mOrderId,long orderGoodsId) {
        HashMap<String, String> map = new HashMap<>();
        // Both ids are longs turned into decimal text before the dialog is shown.
        map.put("mOrderId",String.valueOf(mOrderId));
        map.put("orderGoodsId",String.valueOf(orderGoodsId));
        DialogUtil.showProgress(pdialog,"正在获取信息...");

        doNetRequest(null, pdialog, context, mhandler, requestId, GoodsDetailEntity.class,
                "https://api.valet-service.example/order/orderGoodsDetail.json", map,
                Constants.GET_GOODS_DETAIL_OK, Constants.GET_GOODS_DETAIL_FAIL);

    }

    /**
     * 获首页机票行程信息
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     */
    public static void getHomeTripInfo(Context context, ProgressDialog pdialog,Handler mhandler, String requestId) {
        DialogUtil.showProgress(pdialog,"正在获取信息...");

        // A null map means only the shared fields are sent. The reply is parsed into
        // TripInfoEntity.
        doNetRequest(null, pdialog, context, mhandler, requestId, TripInfoEntity.class,
                "https://api.valet-service.example/v4/index/itinerary.json", null,
                Constants.GET_TRIP_INFO_OK, Constants.GET_TRIP_INFO_FAIL);
    }

    /**
     * 根据经纬度获取城市信息
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标示
     * @param lat   纬度
     * @param lon   经度
     */
    public static void getCityByLonAndLat(Context context,ProgressDialog pdialog, Handler mhandler, String requestId,double lat, double lon) {

        HashMap<String ,String> map = new HashMap<>();
        // String.valueOf on a double gives Java's standard text for it; for example, 31.23 stays
        // 31.23. lat and lon are not range-checked.
        map.put("lat",String.valueOf(lat));
        map.put("lon",String.valueOf(lon));

        doNetRequest(null, pdialog, context, mhandler, requestId, CityDataEntity.class,
                "https://api.valet-service.example/v4/index/getCityByLonAndLat.json", map,
                Constants.GET_CITY_BY_LONANDLAT_OK, Constants.GET_CITY_BY_LONANDLAT_FAIL);
    }

    /**
     * 查询商圈列表
     * @param context
     * @param pdialog
     * @param mhandler
     * @param requestId
     * @param cityId
     */
    public static void loadTradeArea(Context context, ProgressDialog pdialog, Handler mhandler, String requestId, long cityId) {
        DialogUtil.showProgress(pdialog,"正在获取信息...");
        HashMap<String, String> map = new HashMap<>();
        // cityId is a long sent as decimal text. The reply is parsed into TradeAreaListEntity.
        map.put("cityId",String.valueOf(cityId));

        doNetRequest(null, pdialog, context, mhandler, requestId, TradeAreaListEntity.class,
                "https://api.valet-service.example/v4/index/loadTradeArea.json", map,
                Constants.LOAD_TRADE_AREA_OK, Constants.LOAD_TRADE_AREA_FAIL);
    }

    /**
     * 航班号查询迎送点
     * @param btnFind   连点控制view
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  处理
     * @param requestId 回调标示
     * @param cityId    城市id
     * @param depTime   登机时间
     * @param flightNo  航班号
     * @param bizType   业务类型
     * @param type  服务类型
     */
    public static void searchValetPointByFlight(View btnFind, Context context, ProgressDialog pdialog, Handler mhandler,
                                                String requestId, long cityId, String depTime, String flightNo, String bizType, String type) {
        // btnFind stays disabled and the dialog stays up until the reply. cityId is sent as
        // decimal text, and the other four fields are sent as given.
        DialogUtil.showProgress(pdialog,"正在查询航班信息...");
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId",String.valueOf(cityId));
        map.put("depTime",depTime);
        map.put("flightNo",flightNo);
        map.put("bizType",bizType);
        map.put("type",type);

        doNetRequest(btnFind, pdialog, context, mhandler, requestId, SearchValetPointByFlightEntity.class,
                "https://api.valet-service.example/v4/reserve/getValetPointInfoByFlightNo.json", map,
                Constants.SEARCH_VALETPOINT_BY_FLIGHT_OK, Constants.SEARCH_VALETPOINT_BY_FLIGHT_FAIL);
    }

    /**
     * 查询代泊点迎送点
     * @param context       上下文
     * @param pdialog       进度框
     * @param mhandler      处理
     * @param requestId     标识
     * @param cityId        城市id
     * @param bizType       业务属性
     */
    public static void getValetPointList(Context context, ProgressDialog pdialog, Handler mhandler,
                                                String requestId, long cityId, String bizType) {
        DialogUtil.showProgress(pdialog,"正在查询代泊点...");
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId",String.valueOf(cityId));
        map.put("bizType",bizType);

        // The reply is parsed into PickAirportEntity and posted under GET_VALETPOINT_LIST_OK.
        doNetRequest(null, pdialog, context, mhandler, requestId, PickAirportEntity.class,
                "https://api.valet-service.example/v4/reserve/getAllAirPortValetPointList.json", map,
                Constants.GET_VALETPOINT_LIST_OK, Constants.GET_VALETPOINT_LIST_FAIL);
    }

    /**
     * 提交预约下单
     * @param btnSubmit         连点控制
     * @param context           上下文
     * @param pdialog           进度框
     * @param mhandler          返回处理
     * @param requestId         回调标识
     * @param orderType         订单类型
     * @param inFlightNo        进场航班号
     * @param inFlightTime      进场降落时间
     * @param inValetId         进场代泊点Id
     * @param inParkId          进场停车场id
     * @param inMeetingId       进场汇合点Id
     * @param inPlanTime        进场取车时间
     * @param outFlightNo       出场航班号
     * @param outFlightTime     出场登机时间
     * @param outMeetingId      出场汇合点Id
     * @param outPlanTime       出场取车时间
     * @param carNo             车牌号
     * @param carBrand          车辆品牌
     */
    public static void createBookAirValet(View btnSubmit, Context context, ProgressDialog pdialog, Handler mhandler, String requestId, String orderType,
                                          String inFlightNo, String inFlightTime, String inValetId, String inParkId, String inMeetingId, String inPlanTime,
                                          String outFlightNo, String outFlightTime, String outMeetingId, String outPlanTime, String carNo, String carBrand) {
        // Every in and out field is put even when null, since nothing here filters the values.
        DialogUtil.showProgress(pdialog, "正在创建订单，请稍后...");
        HashMap<String, String> map = new HashMap<>();
        map.put("orderType",orderType);
        map.put("inFlightNo",inFlightNo);
        map.put("inFlightTime",inFlightTime);
        map.put("inValetId",inValetId);
        map.put("inParkId",inParkId);
        map.put("inMeetingId",inMeetingId);
        map.put("inPlanTime",inPlanTime);

        map.put("outFlightNo",outFlightNo);
        map.put("outFlightTime",outFlightTime);
        map.put("outMeetingId",outMeetingId);
        map.put("outPlanTime",outPlanTime);

        map.put("carNo",carNo);
        map.put("carBrand",carBrand);

        // Only when the VariableData flag for airport valet is set are deliveryChannel, extra1 and
        // extra2 added from stored values.
        if (VariableData.getInstance().isAirportValet()){
            map.put("deliveryChannel", sUtil.getDeliveryChannel(context));
            map.put("extra1", sUtil.getExtra1(context));
            map.put("extra2", sUtil.getExtra2(context));
        }

        // Logs the url and each parameter at error level before sending. channel, versionCode, uid
        // and token are not yet in the map, so they do not appear in this log.
        Log.e("RequestFactory", "createBookAirValet-->url=https://api.valet-service.example/v4/reserve/createReserveOrder.json");
        for (String key : map.keySet()) {
            Log.e("RequestFactory", key + "=" + map.get(key));
        }
        // DetailEntity is also the reply type of getOrderDetail and allocationJieCheDriver.
        doNetRequest(btnSubmit, pdialog, context, mhandler, requestId, DetailEntity.class,
                "https://api.valet-service.example/v4/reserve/createReserveOrder.json", map,
                Constants.CREATE_BOOK_AIRVALET_OK, Constants.CREATE_BOOK_AIRVALET_FAIL);
    }

    /**
     * 查询预约订单详情
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标识
     * @param vOrderId  订单id
     */
    public static void searchBookOrder(Context context, ProgressDialog pdialog, Handler mhandler, String requestId, String vOrderId) {
        DialogUtil.showProgress(pdialog, "正在查询订单信息...");
        HashMap<String, String> map = new HashMap<>();
        // The key is vOrderId with a capital O, unlike the vorderid key used by cancelOrder.
        map.put("vOrderId", vOrderId);

        doNetRequest(null, pdialog, context, mhandler, requestId, SearchBookOrderEntity.class,
                "https://api.valet-service.example/v4/reserve/getValetReserveDetail.json", map,
                Constants.SEARCH_BOOK_ORDER_OK, Constants.SEARCH_BOOK_ORDER_FAIL);
    }

    /**
     * 修改预约订单
     * @param btnSubmit     连点控制
     * @param context   上下文
     * @param pdialog   进度框
     * @param mhandler  返回处理
     * @param requestId 回调标识
     * @param vOrderId  父单Id
     * @param bizType   业务类型
     * @param type  订单类型 inFlight进场/outFlight出场
     * @param valetId   取车代泊点Id
     * @param planTime  预约取车时间
     * @param meetingId 汇合点id
     * @param parkId    停车场id
     * @param flightNo  航班号
     * @param flightTime    登机时间
     * @param comment   预约备注信息
     */
    public static void updateBookOrder(View btnSubmit, Context context, ProgressDialog pdialog, Handler mhandler, String requestId,
                                       String vOrderId, String bizType, String type, String valetId, String planTime, String meetingId,
                                       String parkId, String flightNo, String flightTime, String comment) {
        HashMap<String, String> map = new HashMap<>();
        map.put("vOrderId", vOrderId);
        map.put("bizType", bizType);
        map.put("type", type);
        map.put("valetId", valetId);
        map.put("planTime", planTime);
        map.put("meetingId", meetingId);
        map.put("parkId", parkId);
        map.put("flightNo", flightNo);
        map.put("flightTime", flightTime);
        map.put("comment", comment);

        // Logs the parameters before the shared fields are added, as createBookAirValet does.
        Log.e("RequestFactory", "updateBookOrder-->url=https://api.valet-service.example/v4/reserve/updatePlantTime.json");
        for (String key : map.keySet()) {
            Log.e("RequestFactory", key + "=" + map.get(key));
        }
        // Here the dialog is shown after the parameters are logged, just before the request is
        // queued.
        DialogUtil.showProgress(pdialog, "正在提交，请稍后...");
        doNetRequest(btnSubmit, pdialog, context, mhandler, requestId, StringEntity.class,
                "https://api.valet-service.example/v4/reserve/updatePlantTime.json", map,
                Constants.UPDATE_BOOK_ORDER_OK, Constants.UPDATE_BOOK_ORDER_FAIL);
    }

    /**
     * 查询服务清单
     * @param context   上下文
     * @param mhandler  返回处理
     * @param requestId 回调标识
     * @param valetId   代泊点id
     */
    public static void getServiceGoods(Context context, Handler mhandler, String requestId, String valetId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("valetId", valetId);

        // No dialog or view is involved. The reply is parsed into RecommendServiceGoodEntity.
        doNetRequest(null, null, context, mhandler, requestId, RecommendServiceGoodEntity.class,
                "https://api.valet-service.example/v4/reserve/getRecommendMechanicGoodsList.json", map,
                Constants.GET_SERVICE_GOODS_OK, Constants.GET_SERVICE_GOODS_FAIL);
    }

    /**
     * 创建服务订单
     * @param btnSubmit     连点控制
     * @param context       上下文
     * @param pdialog       进度框
     * @param mhandler      返回处理
     * @param requestId     回调标示
     * @param valetId       代泊点id
     * @param vOrderId      子单id
     * @param goodsIds      服务商品id列表，逗号分割
     * @param autoNo        车牌号
     */
    public static void createServiceOrder(View btnSubmit, Context context, ProgressDialog pdialog, Handler mhandler, String requestId,
                                          String valetId, String vOrderId, String goodsIds, String autoNo) {

        // The dialog is shown before the map is built, and btnSubmit stays disabled until the
        // reply.
        DialogUtil.showProgress(pdialog, "正在创建订单，请稍后...");
        HashMap<String, String> map = new HashMap<>();
        map.put("valetId", valetId);
        map.put("vOrderId", vOrderId);
        map.put("goodsIds", goodsIds);
        map.put("autoNo", autoNo);

        doNetRequest(btnSubmit, pdialog, context, mhandler, requestId, StringEntity.class,
                "https://api.valet-service.example/v4/reserve/createMechanicOrder.json", map,
                Constants.CREATE_SERVICE_ORDER_OK, Constants.CREATE_SERVICE_ORDER_FAIL);

    }

    /**
     * 查询是否有免费服务
     * @param context   上下文
     * @param mhandler  返回处理
     * @param requestId 回调标识
     * @param valetId   代泊点Id
     * @param autoNo    车牌号
     * @param vOrderId  子单id
     */
    public static void getFreeService(Context context, Handler mhandler, String requestId,
                                      String valetId, String autoNo, String vOrderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("valetId", valetId);
        map.put("autoNo", autoNo);
        map.put("vOrderId", vOrderId);

        // No dialog or view is involved. The reply is parsed into FreeServiceEntity.
        doNetRequest(null, null, context, mhandler, requestId, FreeServiceEntity.class,
                "https://api.valet-service.example/v4/reserve/getBeautyCheckCreateResult.json", map,
                Constants.GET_FREE_SERVICE_OK, Constants.GET_FREE_SERVICE_FAIL);
    }

    /**
     * 设备号更新
     * @param context   上下文
     * @param mhandler  返回处理
     * @param requestId 回调标识
     * @param deviceId  设备Id
     */
    public static void updateDeviceId(Context context, Handler mhandler, String requestId, String deviceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);

        // Parsed into EvaluateEntity, the same type eValuateService uses.
        doNetRequest(null, null, context, mhandler, requestId, EvaluateEntity.class,
                "https://api.valet-service.example/parker/user/updateDeviceId.json", map,
                Constants.UPDATE_DEVICEID_OK, Constants.UPDATE_DEVICEID_FAIL);
    }

    /**
     * 获取订单详情
     *
     * @param pdialog
     * @param context
     * @param mhandler
     * @param vorderid
     */
    public static void getOrderDetail(ProgressDialog pdialog, Context context, Handler mhandler, String requestName, String vorderid) {
        DialogUtil.showProgress(pdialog, "正在加载数据...");
        HashMap<String, String> map = new HashMap<>();
        map.put("vorderid", vorderid);

        // The key is the lower-case vorderid. The reply is a DetailEntity posted under
        // MSG_GETDETAIL_OK.
        doNetRequest(null, pdialog, context, mhandler, requestName, DetailEntity.class, "https://api.valet-service.example/parker/vorder/getOrderDetail.json",
                map , Constants.MSG_GETDETAIL_OK, Constants.MSG_GETDETAIL_FAIL);
    }

    /**
     * 为撤回的订单分配司机
     *
     * @param context
     * @param pbtnTemp
     * @param mhandler
     * @param vorderid
     */
    public static void allocationJieCheDriver(Context context, View pbtnTemp, Handler mhandler, String requestname, String vorderid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("vorderid", vorderid);

        // pbtnTemp stays disabled until the reply. There is no dialog, so nothing is shown or
        // dismissed.
        doNetRequest(pbtnTemp, null, context, mhandler, requestname, DetailEntity.class, "https://api.valet-service.example/parker/vorder/designateParkerNew.json",
                map, Constants.MSG_GET_JIECHEDRIVER_OK, Constants.MSG_GET_JIECHEDRIVER_FAIL);
    }
    /**
     * Sends a device profile read from android.os.Build, plus the stored user id as accountId.
     * isCheckLogin is false, so a token error clears local user data and then falls to the generic
     * error branches.
     */
    public static void submitClientInfo(String submitdeviceinfo, Context context, Handler mhandler) {
        HashMap<String, String> map = new HashMap<>();
        map.put("osType", "ANDROID");
        map.put("sdkInt", String.valueOf(android.os.Build.VERSION.SDK_INT));
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("versionRelease", Build.VERSION.RELEASE);
        map.put("hardware", Build.HARDWARE);
        map.put("cpuAbi", Build.CPU_ABI);
        map.put("cpuAbi2", Build.CPU_ABI2);
        map.put("serial", Build.SERIAL);
        map.put("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
        // accountId repeats the user id that doNetRequest also sends as uid.
        map.put("accountId", String.valueOf(sUtil.getUserId(context)));

        doNetRequest(null, null, context, mhandler, submitdeviceinfo, BooleanEntity.class, "https://api.valet-service.example//sys/deviceInfo.json",
                map, Constants.SUBMIT_CLIENT_INFO_OK, Constants.SUBMIT_CLIENT_INFO_FAIL,false);


    }

    public static void prepareSms(Context context, Handler mhandler, String requestParepareSms,String deviceId) {
        HashMap<String, String> map = new HashMap<>();
        // Unlike getSmsCode, which computes the device id itself, this method takes deviceId from
        // the caller. It uses the default isCheckLogin true.
        map.put("deviceId", deviceId);
        doNetRequest(null, null, context, mhandler, requestParepareSms, StringEntity.class, "https://api.valet-service.example/parker/prepareSms.json",
                map, Constants.PREPARE_SMS_OK, Constants.PREPARE_SMS_FAIL);
    }

    /**
     * 获取服务
     *
     * @param context
     * @param mhandler
     * @param revenerservice
     */
    public static void getVOrderService(Context context, Handler mhandler, String revenerservice) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(sUtil.getUserId(context)));
        doNetRequest(null, null, context, mhandler, revenerservice, VOrderServiceDataEntity.class, "https://api.valet-service.example/parker/vorder/service.json",
                map, Constants.V_ORDER_SERVICE_OK, Constants.V_ORDER_SERVICE_FAIL);
    }

    /**
     * 获取活动
     * @param context
     * @param mhandler
     * @param acticity
     */
    public static void getActiveAdvice(Context context, Handler mhandler, String acticity) {
        // No dialog or view is involved. The reply is parsed into ActiveAdviceDataEntity.
        doNetRequest(null, null, context, mhandler, acticity, ActiveAdviceDataEntity.class, "https://api.valet-service.example/advice/getActiveAdvice.json",
                null, Constants.GET_ACTIVE_ADVICE_OK, Constants.GET_ACTIVE_ADVICE_FAIL);
    }


}
