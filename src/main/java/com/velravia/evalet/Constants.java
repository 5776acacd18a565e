/*
 * Collects the app's shared fixed values in one place: page indexes, order status codes, string
 * keys for handing values between screens and for cached data, payment, coupon, grade, point and
 * service type codes, and integer result codes that mostly pair a success value with a failure
 * value. Every member is a public static final primitive or String set from a literal, so each is
 * a compile-time constant that the Java compiler copies into every class that reads it, and
 * changing a value here means recompiling all users or they keep the old number. Values repeat
 * across groups, so code must compare against the group it expects.
 */
package com.velravia.evalet;

/**
 * Holds no instance state and no methods; members are read statically, for example
 * Constants.PAGE_SIZE.
 */
public class Constants {
    public static final String SERVICEPHONE         = "4000000000";
    public static final String NOORDER_ERROR_SERVICE = "没有代泊订单";
    /**
     * Page indexes run from -1 for the error page up to 11. The numbers 5 to 9 and 11 each appear
     * twice in this block because QUCHE_GETDRIVER, QUCHEZHONG, QUCHE_DAODA, QUCHE_FINISH,
     * PAY_SUCCESS and SHUANGYUE reuse them, so an int alone cannot tell, for example,
     * PARKFINISH_FRAGMENT from QUCHE_GETDRIVER.
     */
    public static final int    ERROR_FRAGMENT = -1;//错误页面
    public static final int    VALETLIST_FRAGMENT = 0;//代泊点列表页
    public static final int    APPOINT_FRAGMENT = 1;//代泊预约页
    public static final int    JIECHE_ALLOCATIONDRIVER_FRAGMENT = 2;//代泊接车分配司机等待页
    public static final int    JIECHEZHONG_FRAGMENT = 3;//接车中
    public static final int    TINGCHEZHONG_FRAGMENT= 4;//停车中
    public static final int    PARKFINISH_FRAGMENT = 5; //代泊结束订单页
    public static final int    QUCHE_ALLOCATIONDRIVER_FRAGMENT = 6;//取车分配司机等待页
    /**
     * Shares 5 with PARKFINISH_FRAGMENT, so the two cannot both be case labels in one switch,
     * since Java rejects duplicate constant labels.
     */
    public static final int    QUCHE_GETDRIVER = 5;//代泊取车之前页
    /**
     * Shares 6 with QUCHE_ALLOCATIONDRIVER_FRAGMENT, so comparing an int to either gives the same
     * answer.
     */
    public static final int    QUCHEZHONG = 6;//代泊取车
    public static final int    QUCHE_DAODA = 7;//取车已到达
    /**
     * Equal to QUCHE_DAODA above, both 7.
     */
    public static final int    QUCHE_DRIVERINFO_FRAGMENT = 7;//取车司机信息页
    public static final int    QUCHE_FINISH = 8;//取车完成
    /**
     * Equal to QUCHE_FINISH above, both 8; the next pair, ARRIVE_FRAGMENT and PAY_SUCCESS, are
     * both 9 in the same way.
     */
    public static final int    QUCHEZHONG_FRAGMENT = 8;//取车中
    public static final int    ARRIVE_FRAGMENT = 9;//到达页
    public static final int    PAY_SUCCESS = 9;
    /**
     * Declared before PAYDETAIL_FRAGMENT but numbered after it, so sorting by value puts
     * PAYDETAIL_FRAGMENT (10) ahead of EVALUATE_FRAGMENT (11).
     */
    public static final int    EVALUATE_FRAGMENT = 11;//评价页
    public static final int    PAYDETAIL_FRAGMENT = 10;//支付详情页
    /**
     * Holds 11, the same as EVALUATE_FRAGMENT.
     */
    public static final int    SHUANGYUE = 11;
    //代泊接车状态
    public static final int    JIECHE_GETDRIVER = 0;//已预约待接车
    /**
     * With JIECHE_GETDRIVER these pickup codes run 0, 1, 2, 3, and APPOINTMENT_QUCHE continues the
     * run at 4, so any value from 0 to 4 is exactly one of these five states.
     */
    public static final int    JIECHE_JIEDAN = 1;//已接单(接车中)
    public static final int    JIECHE_DENGJI = 2;//已登记
    public static final int    JIECHE_FINISH = 3;//接车已经完成，请去车场找车
    //代泊取车状态
    public static final int    APPOINTMENT_QUCHE = 4;//预约取车
    /**
     * At -1 this lies below the 0 to 4 run, so a range test starting at 0 leaves it out; -1 is
     * also ERROR_FRAGMENT and MSG_NETWORK_ERROR.
     */
    public static final int    APPOINTMENT_JIECHE = -1;//预约接车
    /**
     * Stands apart from the 0 to 4 run; 10 is also PAYDETAIL_FRAGMENT, so a status read as a page
     * index would select that page.
     */
    public static final int    ORDER_CLOSED= 10;//该订单已结束，详情请咨询客服
    public static final String APP_URI_VALET_HOME = "app://valetHome";
    public static final String APP_URI_MALL_HOME = "app://mallHome";
    public static final String APP_URI_AIRPORT_VALET = "app://airportValet";

    public static final String USER_DEFAULT_PHOTO_URL = "http://cdn.example/app_res_logo_default_user.png";

    /**
     * DELIVERY_CHANNEL, EXTRA1 and EXTRA2 are plain lowercase keys; a value stored under one is
     * found only by the same exact string.
     */
    public static final String DELIVERY_CHANNEL = "deliveryChannel";
    public static final String EXTRA1 = "extra1";
    public static final String EXTRA2 = "extra2";
    /**
     * Eleven # marks grouped 3, 4 and 4 with single spaces; a formatter that fills each # with one
     * digit turns 12345678901 into 123 4567 8901, and input of another length does not fill the
     * pattern exactly.
     */
    public static final String FORMAT_PHONE = "### #### ####";

    /**
     * Each KEY_INETNT_ value is the constant's own name in lowercase, which keeps all of them
     * distinct; the letters themselves are the key, so editing a value changes what every reader
     * must look up.
     */
    public static final String KEY_INETNT_URL = "key_inetnt_url";
    public static final String KEY_INETNT_ORDER_ID = "key_inetnt_order_id";
    public static final String KEY_INETNT_ORDERID_LIST = "key_inetnt_orderid_list";
    public static final String KEY_INETNT_SERVICE_ID = "key_inetnt_service_id";
    public static final String KEY_INETNT_CITY_ID = "key_inetnt_city_id";
    public static final String KEY_INETNT_CITY_NAME = "key_inetnt_city_name";
    public static final String KEY_INETNT_HONGBAO_ID = "key_inetnt_hongbao_id";
    public static final String KEY_INETNT_HONGBAO_PRICE = "key_inetnt_hongbao_price";
    public static final String KEY_INETNT_BZORDER_ID = "key_inetnt_bzorder_id";
    public static final String KEY_INETNT_BZORDER_PRICE = "key_inetnt_bzorder_price";
    public static final String KEY_INETNT_FROM_PUSH = "key_inetnt_from_push";
    public static final String KEY_INETNT_BACK_TO_HOME = "key_inetnt_back_to_home";
    public static final String KEY_INETNT_PAY_CHANNEL = "key_inetnt_pay_channel";
    public static final String KEY_INETNT_PAY_TYPE = "key_inetnt_pay_type";
    public static final String KEY_INETNT_ORDER_STATUS = "key_inetnt_order_status";
    public static final String KEY_INETNT_HOME_TAB = "key_inetnt_home_tab";
    public static final String KEY_INETNT_POSITION = "key_inetnt_position";
    public static final String KEY_INETNT_MALL_PAY_PARAMS = "key_inetnt_mall_pay_params";
    public static final String KEY_INETNT_MALL_PAY_TITLE = "key_inetnt_mall_pay_title";
    //本地缓存数据的key
    public static final String KEY_VERSION_HOME_BUTTON = "key_version_home_button";
    /**
     * These cache keys follow the same lowercase-name pattern; a changed value no longer finds
     * data saved under the old one.
     */
    public static final String KEY_VERSION_HOME_PROMOTION = "key_version_home_promotion";
    public static final String KEY_VERSION_BANNER_LIST = "key_version_banner_list";

    /**
     * Same lowercase-name pattern as the other KEY_INETNT_ keys, declared apart from them.
     */
    public static final String KEY_INETNT_REDIRECT = "key_inetnt_redirect";

    public static final String                     WX_APP_ID            = "YOUR_WX_APP_ID";
    /**
     * Eight items per page, so a list of 20 items fills 3 pages: two of 8 and a last one of 4.
     */
    public static final int                        PAGE_SIZE            = 8;
    /**
     * The value -2 differs from every page index and order status constant above, though it equals
     * MSG_DAIBODIAN_FAIL further down.
     */
    public static final int                        orderStatus          = -2;
    /**
     * By name, the pay tags fall into method, channel and status families; each value is its
     * constant's name in lowercase.
     */
    public static final String TYPE_PAY_WEIXIN = "type_pay_weixin";//微信
    public static final String TYPE_PAY_ALI = "type_pay_ali";//支付宝
    public static final String TYPE_PAY_CHANNEL_MALL = "type_pay_channel_mall";//商城
    public static final String TYPE_PAY_CHANNEL_SERVICE = "type_pay_channel_service";//服务
    /**
     * The five status tags are distinct strings, so a switch on a status string can give each its
     * own case.
     */
    public static final String TYPE_PAY_STATUS_PAID = "type_pay_status_paid";//订单支付已支付
    public static final String TYPE_PAY_STATUS_WAIT = "type_pay_status_wait";//订单待支付
    public static final String TYPE_PAY_STATUS_CANCLE = "type_pay_status_cancle";//订单已取消，不用支付
    public static final String TYPE_PAY_STATUS_FAIL = "type_pay_status_fail";//订单支付失败
    public static final String TYPE_PAY_STATUS_SYNCING = "type_pay_status_syncing";//后台支付更新中
    /**
     * SCORE and REDBAG are uppercase, unlike the lowercase pay tags above; String.equals is
     * case-sensitive, so score in lowercase would not match.
     */
    public static final String TYPE_DISCOUNT_JIFEN = "SCORE";//积分
    public static final String TYPE_DISCOUNT_REDBAG = "REDBAG";//红包
    //优惠券类型
    public static final String TYPE_COUPION_TYPE_GOODS = "GOODS";
    /**
     * Coupon type codes are uppercase words that do not always follow the constant name, so
     * compare against the constant rather than retyping its name.
     */
    public static final String TYPE_COUPION_TYPE_PARKER = "PARKER";
    /**
     * Same text as TYPE_SERVICE_TYPE_TRANSFER; equal String compile-time constants are one
     * interned object, so even == between them is true and the value alone cannot tell a coupon
     * type from a service type.
     */
    public static final String TYPE_COUPION_TYPE_TRANSFER = "TRANSFER";
    /**
     * Holds LOUNGE, not a word taken from the name VIP.
     */
    public static final String TYPE_COUPION_TYPE_VIP = "LOUNGE";
    public static final String TYPE_COUPION_TYPE_VOUCHER = "VOUCHER";
    public static final String TYPE_COUPON_SERVICE = "SERVICE_COUPON";
    //会员等级
    public static final String TYPE_GRADE_GENERAL = "GENERAL";
    /**
     * Five grade codes with no numeric rank attached here, so any order between grades has to be
     * written where grades are compared.
     */
    public static final String TYPE_GRADE_ARGENTUM = "ARGENTUM";
    public static final String TYPE_GRADE_GOLDEN = "GOLDEN";
    public static final String TYPE_GRADE_PLATINUM = "PLATINUM";
    public static final String TYPE_GRADE_DIAMOND = "DIAMOND";
    //代泊点类型
    public static final String TYPE_POINT_TYPE_AIRPORT = "T";
    /**
     * Point type codes are one or two letters; T, S and ZZ share no prefix, so whole-string
     * comparison separates them.
     */
    public static final String TYPE_POINT_TYPE_CITY = "S";
    public static final String TYPE_POINT_TYPE_ZIZHU = "ZZ";
    //服务类型
    public static final String TYPE_SERVICE_TYPE_BEAUTY = "BEAUTY";
    /**
     * Six service codes; TRANSFER also appears among the coupon types.
     */
    public static final String TYPE_SERVICE_TYPE_MAINTENANCE = "MAINTENANCE";
    public static final String TYPE_SERVICE_TYPE_PARK = "PARK";
    public static final String TYPE_SERVICE_TYPE_TRANSFER = "TRANSFER";
    public static final String TYPE_SERVICE_TYPE_VALET = "VALET";
    public static final String TYPE_SERVICE_TYPE_WASH = "WASH";
    /**
     * From here each request has an _OK and a _FAIL code, under two schemes: the failure is the
     * negated success, as 497 and -497, or the next integer, as 430 and 431. The failure cannot be
     * derived from the success by one rule, so read it from its own constant.
     */
    public static final int CHECK_APP_VERSION_OK = 497;
    public static final int CHECK_APP_VERSION_FAIL = -497;
    public static final int GET_SHARE_LIST_OK = 430;
    public static final int GET_SHARE_LIST_FAIL = 431;
    public static final int GET_USER_MESSAGE_LIST_OK = 434;
    public static final int GET_USER_MESSAGE_LIST_FAIL = 435;
    public static final int GET_VALET_PARK_LIST_OK = 450;
    public static final int GET_VALET_PARK_LIST_FAIL = 451;
    public static final int CREATE_NO_VALET_ORDER_OK = 452;
    public static final int CREATE_NO_VALET_ORDER_FAIL = 453;
    public static final int GET_USABLE_SCORE_INFO_OK = 486;
    public static final int GET_USABLE_SCORE_INFO_FAIL = -486;
    public static final int USE_SCORE_FOR_ORDER_GOODS_OK = 487;
    public static final int USE_SCORE_FOR_ORDER_GOODS_FAIL = -487;
    public static final int GET_LIST_COUPON_OK = 449;
    public static final int GET_LIST_COUPON_FAIL = -449;
    public static final int LOCATION_OK = 448;
    public static final int LOCATION_FAIL = -448;
    public static final int GET_TRIP_INFO_OK = 503;
    public static final int GET_TRIP_INFO_FAIL = -503;
    public static final int GET_CITY_BY_LONANDLAT_OK = 504;
    public static final int GET_CITY_BY_LONANDLAT_FAIL = -504;
    public static final int LOAD_TRADE_AREA_OK = 505;
    public static final int LOAD_TRADE_AREA_FAIL = -505;
    public static final int SEARCH_VALETPOINT_BY_FLIGHT_OK = 506;
    public static final int SEARCH_VALETPOINT_BY_FLIGHT_FAIL = -506;
    public static final int GET_SMS_CODE_OK = 494;
    public static final int GET_SMS_CODE_FAIL = -494;
    public static final int SUBMIT_LOGIN_OK = 495;
    public static final int SUBMIT_LOGIN_FAIL = -495;
    public static final int GET_ALL_H5URL_OK = 501;
    public static final int GET_ALL_H5URL_FAIL = -501;
    public static final int GET_CONFIRM_ORDER_LIST_OK = 485;
    public static final int GET_CONFIRM_ORDER_LIST_FAIL = -485;
    public static final int GET_SCORE_INFO_OK = 484;
    public static final int GET_SCORE_INFO_FAIL = -484;
    public static final int GET_VALETPOINT_LIST_OK = 507;
    public static final int GET_VALETPOINT_LIST_FAIL = -507;
    public static final int COUPON_SHARE_OK = 476;
    public static final int COUPON_SHARE_FAIL = -476;
    public static final int CHECK_TOKEN_OK = 474;
    /**
     * This pair follows the next-integer scheme: 474 then 475.
     */
    public static final int CHECK_TOKEN_FAIL = 475;
    public static final int GET_VIDEO_PARAMS_OK = 472;
    public static final int GET_VIDEO_PARAMS_FAIL = 473;
    /**
     * Below the 430 to 518 band of most other request codes; the cancel pair is 386 and 387, the
     * create pair 381 and 382.
     */
    public static final int CANCLE_RESERVE_VALET_ORDER_OK = 386;
    public static final int CANCLE_RESERVE_VALET_ORDER_FAIL = 387;
    public static final int CREATE_RESERVE_VALET_ORDER_OK = 381;
    public static final int CREATE_RESERVE_VALET_ORDER_FAIL = 382;
    public static final int CREATE_WX_PAY_OK = 478;
    public static final int CREATE_WX_PAY_FAIL = -478;
    public static final int SAVE_USER_PORTRAIT_OK = 483;
    public static final int SAVE_USER_PORTRAIT_FAIL = -483;
    public static final int GET_MEMBER_DETAIL_OK = 481;
    public static final int GET_MEMBER_DETAIL_FAIL = -481;
    public static final int GET_EPAY_STATUS_OK = 480;
    public static final int GET_EPAY_STATUS_FAIL = -480;
    public static final int CREATE_ALI_PAY_OK = 479;
    public static final int CREATE_ALI_PAY_FAIL = -479;
    public static final int GET_QINIU_TOKEN_OK = 482;
    public static final int GET_QINIU_TOKEN_FAIL = -482;
    public static final int GET_SERVICE_GOODS_OK = 511;
    public static final int GET_SERVICE_GOODS_FAIL = -511;
    public static final int GET_BALANCE_INFO_OK = 492;
    public static final int GET_BALANCE_INFO_FAIL = -492;
    public static final int GET_GOODS_DETAIL_OK = 491;
    public static final int GET_GOODS_DETAIL_FAIL = -491;
    public static final int GET_EMALL_PAY_STATUS_OK = 493;
    public static final int GET_EMALL_PAY_STATUS_FAIL = -493;
    public static final int GET_LOCATION_UPDATEPARAM_OK = 440;
    public static final int GET_LOCATION_UPDATEPARAM_FAIL = 441;
    public static final int GET_QUCHE_BOOK_INFO_OK = 446;
    public static final int GET_QUCHE_BOOK_INFO_FAIL = 447;
    public static final int CREATE_BOOK_AIRVALET_OK = 508;
    public static final int CREATE_BOOK_AIRVALET_FAIL = -508;
    public static final int SEARCH_BOOK_ORDER_OK = 509;
    public static final int SEARCH_BOOK_ORDER_FAIL = -509;
    public static final int UPDATE_BOOK_ORDER_OK = 510;
    public static final int UPDATE_BOOK_ORDER_FAIL = -510;
    /**
     * Shares 499 with GET_MAGIC_INFO_OK, and its failure -499 with GET_MAGIC_INFO_FAIL, so a
     * handler cannot tell the two requests apart by code alone, and one switch cannot list both as
     * cases.
     */
    public static final int GET_REDBAG_LIST_OK = 499;
    public static final int GET_REDBAG_LIST_FAIL = -499;
    public static final int GET_WALLET_INFO_OK = 498;
    public static final int GET_WALLET_INFO_FAIL = -498;
    public static final int GET_DAY_DISTANT_LIST_OK = 466;
    public static final int GET_DAY_DISTANT_LIST_FAIL = 467;
    //首页
    public static final int     GET_HOME_BANNER_LIST_OK = 462;
    public static final int     GET_HOME_BANNER_LIST_FAIL = 463;
    public static final int     GET_CHECK_FLAG_OK = 460;
    public static final int     GET_CHECK_FLAG_FAIL = 461;
    //代泊
    public static final int     CANCEL_CARE_SERVICE_OK = 456;
    public static final int     CANCEL_CARE_SERVICE_FAIL = 457;
    public static final int     NOT_NEED_PAY_OK = 458;
    public static final int     NOT_NEED_PAY_FAIL = 459;
    public static final int     GET_CARE_DETAIL_OK = 454;
    public static final int     GET_CARE_DETAIL_FAIL = 455;
    //magic
    public static final int     MAGIC_CONVERTER_OK = 500;
    /**
     * 500 is also RQC_PICK_VALET_POINT, a request code in a separate group.
     */
    public static final int     MAGIC_CONVERTER_FAIL = -500;
    /**
     * Same values as the GET_REDBAG_LIST pair, 499 and -499.
     */
    public static final int     GET_MAGIC_INFO_OK = 499;
    public static final int     GET_MAGIC_INFO_FAIL = -499;

    public static final int     USE_COUPON_FOR_ORDER_GOODS_OK = 489;
    public static final int     USE_COUPON_FOR_ORDER_GOODS_FAIL = -489;

    public static final int     ZERO_PAY_OK = 490;
    public static final int     ZERO_PAY_FAIL = -490;
    public static final int     GET_ABLECOUPON_BY_GOODSID_OK = 488;
    public static final int     GET_ABLECOUPON_BY_GOODSID_FAIL = -488;

    /**
     * Declared before CREATE_SERVICE_ORDER but numbered one higher: 513 against 512.
     */
    public static final int     GET_FREE_SERVICE_OK = 513;
    public static final int     GET_FREE_SERVICE_FAIL = -513;
    public static final int     CREATE_SERVICE_ORDER_OK = 512;
    public static final int     CREATE_SERVICE_ORDER_FAIL = -512;
    /**
     * These pairs continue the negated scheme in sequence: 514 up to 518, each failure its success
     * with the sign flipped.
     */
    public static final int     UPDATE_DEVICEID_OK = 514;
    public static final int     UPDATE_DEVICEID_FAIL = -514;
    public static final int     SUBMIT_CLIENT_INFO_OK = 515;
    public static final int     SUBMIT_CLIENT_INFO_FAIL = -515;
    public static final int     PREPARE_SMS_OK = 516;
    public static final int     PREPARE_SMS_FAIL = -516;
    public static final int     V_ORDER_SERVICE_OK = 517;
    public static final int     V_ORDER_SERVICE_FAIL = -517;
    public static final int     GET_ACTIVE_ADVICE_OK = 518;
    public static final int     GET_ACTIVE_ADVICE_FAIL = -518;

    //验证码错误类型
    public static final int    ERRORCODE_SMS_2020 = 2020;//手机号或者验证码错误
    /**
     * The two SMS error codes carry the number in their names, 2020 and 2021; no other constant in
     * the class holds either value.
     */
    public static final int    ERRORCODE_SMS_2021 = 2021;//验证码已过期


    /**
     * The MSG_ codes mix looser schemes: failure negated (MSG_DAIBODIANOK 2 against -2), offset by
     * 100 (MSG_ALIPAY_INFO 18 and 118, MSG_PCOINCOUPON_NUM 19 and 119), or unrelated
     * (MSG_SERVICE_ORDER 1 and 21).
     */
    public static final int                        MSG_DAIBODIANOK = 2;
    public static final int                        MSG_DAIBODIAN_FAIL = -2;
    public static final int                        MSG_SERVICE_ORDER_OK = 1;
    public static final int                        MSG_SERVICE_ORDER_FAIL = 21;
    public static final int                        MSG_GETCOUPONLIST_OK = 20;
    public static final int                        MSG_PCOINCOUPON_NUM_OK = 19;
    public static final int                        MSG_PCOINCOUPON_NUM_FAIL = 119;
    public static final int                        MSG_ALIPAY_INFO_OK = 18;
    public static final int                        MSG_ALIPAY_INFO_FAIL = 118;
    /**
     * Pairs with MSG_CANCELORDEROK below, 5 and 115, an offset of 110.
     */
    public static final int                        MSG_CANCELORDER_FAIL = 115;
    public static final int                        MSG_GET_CANCELEDORDER_OK = 29;
    public static final int                        MSG_GET_CANCELEDORDER_FAIL = 30;
    public static final int                        MSG_CANCELORDEROK = 5;

    public static final int                        MSG_GET_CAR_COLOR_LIST_OK = 426;
    public static final int                        MSG_GET_CAR_COLOR_LIST_FAIL = 427;
    public static final int                        MSG_UPDATE_USER_CAR_INFO_OK = 428;
    public static final int                        MSG_UPDATE_USER_CAR_INFO_FAIL = 429;
    /**
     * -1 is also ERROR_FRAGMENT and APPOINTMENT_JIECHE. MSG_LOGINOK is 0, the default value of an
     * int field, so a field never assigned already reads as MSG_LOGINOK.
     */
    public static final int                        MSG_NETWORK_ERROR = -1;
    public static final int                        MSG_LOGINOK = 0;
    public static final int                        MSG_SAVE_USER_INFO_OK = 422;
    public static final int                        MSG_SAVE_USER_INFO_FAIL = -422;
    public static final int                        MSG_GET_USER_CAR_OK = 425;
    public static final int                        MSG_GET_USER_CAR_FAIL = -425;
    public static final int                        MSG_CRERATEORDEROK = 3;
    public static final int                        MSG_EVALUATE_OK = 13;
    public static final int                        MSG_EVALUATE_FAIL = 14;
    public static final int                        MSG_GET_HISTORYORDER_OK = 10;
    public static final int                        MSG_GET_HISTORYORDER_FAIL = -10;
    public static final int MSG_USER_BASE_INFO_OK = 420;
    public static final int MSG_USER_BASE_INFO_FAIL = -420;
    /**
     * The driver pairs differ in shape: the QUCHE driver pair is 8 and 9, the JIECHE driver pair 4
     * and 11.
     */
    public static final int                        MSG_GET_QUCHEDRIVER_OK = 8;
    public static final int                        MSG_GET_QUCHEDRIVER_FAIL = 9;
    public static final int                        MSG_GET_JIECHEDRIVER_OK = 4;
    public static final int                        MSG_GET_JIECHEDRIVER_FAIL = 11;
    public static final int                        MSG_QUCHE_OK = 7;
    public static final int                        MSG_GETDETAIL_OK = 6;
    public static final int                        MSG_GETDETAIL_FAIL = -6;
    public static final int                        MSG_ASSGIN_DRIVER_FAIL = 338;
    public static final int                        MSG_QUCHE_FAIL = -7;
    public static final int                        MSG_GET_MESSAGELIST_OK = 27;
    public static final int                        MSG_GET_MESSAGELIST_FAIL = 28;
    public static final int                        MSG_APPOINT_OK = 23;
    public static final int                        MSG_APPOINT_FAIL = 24;
    public static final int                        MSG_GETSTATUS_OK = 25;
    public static final int                        MSG_GETSTATUS_FAIL = 26;
    public static final int                        MSG_GETINFO_FAIL = 22;
    public static final int                        MSG_USER_INFO_OK = 421;
    public static final int                        MSG_GET_PERSON_INFO_OK = 423;
    public static final int                        MSG_USER_INFO_FAIL = -421;
    public static final int                        MSG_GET_PERSON_INFO_FAIL = -423;
    public static final int                        MSG_GET_NEWMESSAGE_ID_OK = 341;
    public static final int                        MSG_GET_USER_ACCOUNT_LOG_OK = 336;
    public static final int                        MSG_GET_USER_ACCOUNT_OK = 331;
    public static final int                        MSG_GET_CITY_LIST_OK = 321;
    public static final int                        MSG_EXCHANGE_COUPON_CODE_OK = 311;
    public static final int                        MSG_GET_USER_ACCOUNT_LOG_FAIL = 337;
    public static final int                        MSG_GET_CITY_LIST_FAIL = 322;
    public static final int                        MSG_EXCHANGE_COUPON_CODE_FAIL = 312;
    public static final int                        MSG_GET_NEWMESSAGE_ID_FAIL = 342;
    public static final int                        MSG_GET_PCOINLIST_OK = 12;
    public static final int                        MSG_GET_FEEDER_BUS_OK = 442;
    public static final int                        MSG_GET_FEEDER_BUS_FAIL = 443;
    public static final int                        MSG_QUCHE_BOOK_OK = 444;
    public static final int                        MSG_QUCHE_BOOK_FAIL = 445;
    public static final int                        MSG_POST_LOCATION_OK = 371;
    public static final int                        MSG_POST_LOCATION_FAIL = 372;
    public static final int                        MSG_POST_LOCATION_PARAMS_OK = 376;
    public static final int                        MSG_GET_LOCATION_OK = 410;
    public static final int                        MSG_GET_LOCATION_FAIL = 411;
    public static final int                        MSG_POST_LOCATION_PARAMS_FAIL = 377;
    public static final int                        MSG_GET_TOKEN_ERROR = 100;
    public static final int                        MSG_GET_MEETING_LIST_FAIL = 362;
    public static final int                        MSG_GET_MEETING_LIST_OK = 361;
    public static final int                        MSG_CREATE_AIRE_ORDER_FAIL = 364;
    public static final int                        MSG_CREATE_AIRE_ORDER_OK = 363;
    public static final int                        MSG_GET_CAR_SHORT_NUM_LIST_FAIL = 367;
    public static final int                        MSG_GET_CAR_BRAND_LIST_OK = 424;
    public static final int                        MSG_GET_CAR_SHORT_NUM_LIST_OK = 366;
    public static final int                        MSG_GET_CAR_BRAND_LIST_FAIL = -424;
    /**
     * A single value, not an OK and FAIL pair; 393 follows directly after MSG_GET_IMAGE's 391 and
     * 392.
     */
    public static final int                        MSG_TIMERTASK = 393;
    public static final int                        MSG_GET_ACTIVITY_PRICE_OK = 351;
    public static final int                        MSG_GET_ACTIVITY_PRICE_FAIL = 352;
    public static final int                        MSG_GET_IMAGE_OK = 391;
    public static final int                        MSG_GET_IMAGE_FAIL = 392;
    //页面请求码
    public static final int                        RQC_PICK_CITY = 200;//选择城市
    /**
     * Request codes step by 100 from 200 to 600; 500 equals MAGIC_CONVERTER_OK, so a handler must
     * know which kind of code it received.
     */
    public static final int                        RQC_PICK_HONGBAO = 300;//选择红包
    public static final int                        RQC_PICK_DATE = 400;//选择日期
    public static final int                        RQC_PICK_VALET_POINT = 500;//选择代泊点
    public static final int                        RQC_PICK_PARK = 600;//选择停车点
    /**
     * DOWN_ERROR, UPDATA_CLIENT and GET_UNDATAINFO_ERROR take 17, 15 and 16, values no other
     * constant in the class holds, since the MSG_ codes skip from 14 to 18.
     */
    public static final int                        DOWN_ERROR = 17;
    public static final int                        UPDATA_CLIENT = 15;
    public static final int                        GET_UNDATAINFO_ERROR = 16;


}
