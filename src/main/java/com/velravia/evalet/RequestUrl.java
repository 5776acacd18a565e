/*
 * Lists server endpoint URLs as string constants, each made by joining a base address with a
 * relative path. Most endpoints hang off host, which is set to the online base. Several payment,
 * status and HTML5 entries use host4WeiXin instead, and their paths start with a slash. The static
 * map entry is a format template, not a plain URL. prepareHostPath rewrites ".test." markers in a
 * URL using the prefix from getHostEnvPrefix.
 */
package com.velravia.evalet;

import android.content.Context;

/**
 * Final, with only static members, so it is used without an instance.
 */
public final class RequestUrl {

    /**
     * Alternative base; because these constants are compile-time strings, Java inlines them into
     * calling classes, so changing host takes effect only after those classes are recompiled.
     */
    private static final String test = "https://api-test.carservice.example/";
    private static final String online = "https://api.carservice.example/";

    /**
     * Every host-based constant below is built from this value.
     */
    public static final String host = online;
    /**
     * This base has no trailing slash, so each path appended to it begins with "/".
     */
    public static final String host4WeiXin = "https://m.carservice.example/m/2";

    /**
     * Set on its own; nothing in this class derives it from host.
     */
    public static final boolean isOnline = true;

    /**
     * Image base, kept separate from host; the static map template embeds an image address as
     * well.
     */
    public static final String QINIU_HOST = "http://img-qiniu.carservice.example/";

    //登录接口
    public static final String LOGIN = host + "parker/doLogin.json";
    //获取验证码
    public static final String GET_SMS_CODE = host + "parker/getSmsValicationCode.json";
    //获取城市列表
    public static final String GET_CITY_LIST = host + "parker/getCityList.json";
    //验证token
    public static final String CHECK_TOKEN = host + "parker/user/checkToken.json";
    //获取验证码
    public static final String PREPARE_SMS_SEND = host + "parker/prepareSms.json";
    //获取机场代泊点列表
    public static final String GET_VALETPOINT_LIST = host + "v4/reserve/getAllAirPortValetPointList.json";
    //用户订单列表
    public static final String GET_ORDER_LIST_NEW = host + "order/listPayment.json";
    //用户订单明细
    public static final String ORDERDETAIL = host + "parker/vorder/getOrderDetail.json";
    //订单详情
    public static final String GET_PAY_ORDERGOODS_DETAIL = host + "order/orderGoodsDetail.json";
    //取消订单
    public static final String CANCEL_ORDER = host + "parker/vorder/cancel.json";

    /**
     * Relative to host like the order detail and cancel endpoints, under the same parker/vorder
     * path.
     */
    public static final String V_ORDER_SERVICE = host + "parker/vorder/service.json";

    /**
     * Car brand, plate abbreviation and color lists are lookup endpoints under the parker path.
     */
    public static final String GET_CAR_BRAND_LIST = host + "parker/getAllValidCarBrandList.json";

    public static final String GET_CAR_ABBREVIATION_LIST = host + "parker/getCarNoAbbreviationList.json";

    public static final String GET_CAR_COLOR_LIST = host + "parker/getCarColorList.json";


    /**
     * Sits under order/ with the payment list, goods detail and cancel-service endpoints.
     */
    public static final String GET_CONFIRM_ORDER_LIST = host + "order/confirmOrderList.json";
    //【订车】
    public static final String JIECHE_DRIVER_NEW = host + "parker/vorder/designateParkerNew.json";
    //检查版本更新
    public static final String CHECK_APP_VERSION = host + "parker/user/getVersion.json?channel=2";
    //获取红包列表
    public static final String GET_REDBAG_LIST = host + "wallet/redbag/list.json";
    //获取优惠券列表
    public static final String COUPON_LIST = host + "uc/coupon/listCoupons.json";
    //创建支付宝支付
    public static final String CREATE_ALI_PAY = host + "order/payment/createAlipay02.json";
    //创建微信支付
    public static final String CREATE_WX_PAY = host4WeiXin + "/uc/order/createWxPay02.json";
    //余额支付
    public static final String BALANCE_PAY = host + "order/balancePay.json";
    // 请求订单支付的状态
    public static final String GET_EPAY_STATUS = host4WeiXin + "/uc/order/payment/getEPayStatus.json";
    //0元支付
    public static final String ZERO_PAY = host + "order/zeroPay.json";
    //分享
    public static final String GET_SHARE_LIST = host + "parker/getShareList.json";
    //取消服务
    public static final String CANCEL_CARE_SERVICE = host + "order/cancelService.json";
    // 消息列表
    public static final String GET_MESSAGE_LIST = host + "parker/getValetActivityList.json";
    //获取服务详情
    public static final String GET_CARE_DETAIL = host + "order/careDetail.json";
    // 评价
    public static final String EVALUATE = host + "parker/vorder/doevaluate.json";
    //优惠券微信支付
    public static final String CREATE_WXPAY_COUPON = host4WeiXin + "/mall/coupon/createWxpay.json";
    //优惠券支付宝支付
    public static final String CREATE_ALIPAY_COUPON = host + "parker/coupon/createAlipay.json";
    //积分信息
    public static final String GET_SCORE_INFO = host + "parker/user/score/info.json";
    //查询订单可用优惠券抵用券
    public static final String GET_ABLECOUPON_BY_GOODSID = host + "order/getAbleCouponByMOrderGoodsId.json";
    //查询订单可用积分
    public static final String GET_USABLE_SCORE_INFO = host + "order/score/info.json";

    /**
     * Shares the wallet/redbag/magic path with GET_MAGIC_CONVERTER.
     */
    public static final String GET_MAGIC_INFO = host + "wallet/redbag/magic.json";
    //订单使用优惠券
    public static final String USE_COUPON_FOR_ORDER_GOODS = host + "order/setCouponForOrderGoods.json";
    //订单使用积分
    public static final String USE_SCORE_FOR_ORDER_GOODS = host + "order/setScoreForOrderGoods.json";
    //获取用户钱包信息
    public static final String GET_WALLET_INFO = host + "wallet/info.json";
    //获取钱包余额明细信息
    public static final String GET_BALANCE_INFO = host + "wallet/balance/info.json";

    /**
     * Under parker/user, like the user info and personal info endpoints.
     */
    public static final String GET_MEMBER_DETAIL = host + "parker/user/member/detail.json";


    //拿取消了的订单信息列表
    public static final String GET_CANCELEDORDER_LIST_NEW = host + "order/listCancel.json";

    /**
     * Active orders, next to the paid list and canceled list endpoints, all under order/.
     */
    public static final String GET_LIST_ACTIVE = host + "order/listActive.json";
    //用户消息列表
    public static final String GET_USER_MESSAGE_LIST = host + "parker/getUserMessageList.json";
    //获取最新消息
    public static final String GET_NEW_MESSAGE_ID = host + "parker/getLatestValetActivity.json";
    //用户信息
    public static final String GET_USER_INFO = host + "parker/user/info.json";
    //个人资料
    public static final String GET_PERSON_INFO = host + "parker/user/personInfo.json";
    //获取用户车辆
    public static final String GET_USER_CAR = host + "parker/getUserCar.json";
    //设备信息上报
    public static final String POST_DEVICE_INFO = host + "sys/deviceInfo.json";
    //保存头像
    public static final String SAVE_PORTRAIT = host + "parker/user/saveportraitUrl.json";
    //保存或更新用户车辆
    public static final String UPDATE_USER_CAR_INFO = host + "parker/saveOrUpdateUserCar.json";
    //首页横幅列表
    public static final String GET_HOME_BANNER_LIST = host + "parker/user/getHomeBannerList.json";
    //保存数据
    public static final String SAVE_USER_INFO = host + "parker/user/saveUserInfo.json";

    //获取七牛的token
    public static final String GET_QINIU_TOKEN = host + "parker/user/qiniu/token.json";

    //检查交易是否已支付
    public static final String CHECK_TRADE_PAID = host + "parker/epayment/checkTradePaid.json";

    /**
     * Format template, not based on host: %1$f and %2$f each appear twice, so one String.format
     * call with two floating-point values fills both center and marker, e.g.
     * format(GET_STATIC_MAP_IMG, 121.5, 31.2). Passing integers throws
     * IllegalFormatConversionException. Size 400x250 and zoom 18 are fixed.
     */
    public static final String GET_STATIC_MAP_IMG = "http://api.map.baidu.com/staticimage?width=400&height=250&center=%1$f,%2$f&zoom=18&markers=%1$f,%2$f&markerStyles=-1,http://img-qiniu.carservice.example/img_park_map.png";
    //更新设备ID
    public static final String UPDATE_DEVICEID = host + "parker/user/updateDeviceId.json";
    //行程信息
    public static final String GET_TRIP_INFO = host + "v4/index/itinerary.json";
    //转赠优惠券
    public static final String COUPON_SHARE = host + "uc/coupon/xferOut.json";
    //兑换优惠码
    public static final String EXCHANGE_COUPON_CODE = host + "parker/activateValetCouPon2.json";
    //加载商圈
    public static final String LOAD_TRADE_AREA = host + "v4/index/loadTradeArea.json";

    //api配置接口
    public static final String GET_ALL_H5URL = host + "sys/getAllH5Url.json";
    //获取当前提示
    public static final String GET_ACTIVE_ADVICE = host + "advice/getActiveAdvice.json";


    // html5页面
    public static final String HTML5_ORDER_STEP_DETAIL = host4WeiXin + "/uc/order/stepDetail.html?stepId=";
    // html5页面
    public static final String HTML5_PAYMENT_DETAIL = host4WeiXin + "/order/paymentDetail?paymentId=";

    //预约接送-查询预约详情
    public static final String SEARCH_BOOK_ORDER = host + "v4/reserve/getValetReserveDetail.json";
    //预约接送-修改预约信息
    public static final String UPDATE_BOOK_ORDER = host + "v4/reserve/updatePlantTime.json";
    //预约接送-根据航班搜索机场代泊点
    public static final String SEARCH_VALETPOINT_BY_FLIGHT = host + "v4/reserve/getValetPointInfoByFlightNo.json";
    //预约接送-根据代泊点ID和业务类型获取接送点列表
    public static final String GET_VALET_PARK_LIST = host + "v4/reserve/getValetParkListByValetIdAndBizType.json";
    //预约接送-根据代泊点ID获取同一代泊点下的接送点列表
    public static final String GET_MEETING_LIST_BY_VALETID = host + "v4/reserve/getValetpointMeetingAddressListByValetId.json";
    //预约接送 确认下单
    public static final String CREATE_BOOK_AIRVALET = host + "v4/reserve/createReserveOrder.json";
    //获取定位城市
    public static final String GET_CITY_BY_LONANDLAT = host + "v4/index/getCityByLonAndLat.json";
    //服务预约确认下单
    public static final String CREATE_SERVICE_ORDER = host + "v4/reserve/createMechanicOrder.json";
    //获取服务商品列表
    public static final String GET_SERVICE_GOODS = host + "v4/reserve/getRecommendMechanicGoodsList.json";
    //获取美容检测下单结果
    public static final String GET_FREE_SERVICE = host + "v4/reserve/getBeautyCheckCreateResult.json";

    /**
     * Converter counterpart of GET_MAGIC_INFO under the same wallet path.
     */
    public static final String GET_MAGIC_CONVERTER = host + "wallet/redbag/magic/converter.json";

    /**
     * Replaces every ".test." in the path with the prefix and returns null unchanged; the context
     * is used only to get the prefix.
     */
    public static final String prepareHostPath(String path, Context context) {
        if (path != null) {
            path = path.replace(".test.", getHostEnvPrefix(context));
        }
        return path;
    }

    /**
     * Ignores the context and returns ".", so prepareHostPath collapses each ".test." to a single
     * dot: "a.test.b" becomes "a.b".
     */
    public static final String getHostEnvPrefix(Context context) {
        return ".";
    }

}
