/*
 * Keeps the app's login, launch and version counters, launch-ad settings, city and home-page
 * caches, pushed order ids, payment lists, channel parameters and web-reload flag as typed entries
 * in one preferences file. Every accessor goes through sp() and the small get/put helpers, so no
 * value is held in memory and each read sees the last committed write. A getter falls back to a
 * fixed default when its key is missing: null for the token, -1 for the city id, 0 for other
 * numbers, the caller's value for the reload flag, and "" for other strings.
 */
package com.velravia.evalet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velravia.evalet.Constants;

/**
 * The app's settings and caches, kept in the private "sp_evalet" preferences file. One instance
 * serves everyone; the methods that callers also reach through the class name are static.
 */
public class SUtil {

    /**
     * Every key below lives in this one file, so renaming it would leave all existing values
     * behind in the old file.
     */
    private static final String sp_file_name = "sp_evalet";

    /**
     * These strings are the stored key names, so changing one, even the odd spelling of
     * secondTargeturl, makes earlier saved values unreachable.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LAST_USER_ID = "lastUserId";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_NEW_VERSION_CODE = "newVersionCode";
    private static final String KEY_COUNT = "count";
    private static final String KEY_FIRST_TIME = "firstTime";
    private static final String KEY_SECOND_TIME = "secondTime";
    private static final String KEY_SECOND_TARGET_URL = "secondTargeturl";
    private static final String KEY_CITY_ID = "cityId";
    private static final String KEY_CITY_NAME = "cityName";
    private static final String KEY_CITY_LIST = "cityList";
    private static final String KEY_HOME_BANNER_JSON = "homeBannerJson";
    private static final String KEY_TRAD_AREA_LIST_JSON = "tradAreaListJson";
    private static final String KEY_PERSON_INFO = "personInfo";
    private static final String KEY_NEW_MESSAGE_ID = "newMessageId";
    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_DES_ID = "desId";
    private static final String KEY_LOCATION_INFO = "locationInfo";
    private static final String KEY_PERSON_PHONE = "personPhone";
    private static final String KEY_USER_PHOTO = "userPhoto";
    private static final String KEY_FORCE_RELOAD_FLAG = "forceReloadFlag";
    private static final String KEY_RELOAD_URL = "reloadUrl";
    private static final String KEY_SERVER_ENV = "serverEnv";
    private static final String KEY_ORDER_ID_LIST = "orderIdList";
    private static final String KEY_CONFIRM_ORDER_LIST = "confirmOrderList";

    /**
     * The class holds no fields besides this reference, so the singleton serves only as a handle
     * for the instance methods.
     */
    private static SUtil instance;

    private SUtil() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized SUtil getInstance() {
        if (instance == null) {
            instance = new SUtil();
        }
        return instance;
    }

    /**
     * Looked up by name on every call rather than kept, so any Context of the app reaches the same
     * file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        // commit() writes to disk before it returns, on the calling thread, and a null value
        // removes the key, so the matching getter returns its default again.
        sp(context).edit().putString(key, value).commit();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, so each key has
     * to be written and read with the same helper type.
     */
    private static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    /**
     * User id, last user id, city id and desId use the long helpers, so reading them with getInt
     * would throw.
     */
    private static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    private static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    // 登录信息
    /**
     * null when logged out: TextUtils.isEmpty callers and HomeActivity's "!= null" test then
     * agree that there is no login.
     */
    public String getToken(Context context) {
        return getString(context, KEY_TOKEN, null);
    }

    public void setToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    /** 0 means not logged in. */
    public long getUserId(Context context) {
        return getLong(context, KEY_USER_ID, 0);
    }

    public void setUserId(Context context, long userId) {
        putLong(context, KEY_USER_ID, userId);
    }

    /**
     * clearUserInfo does not remove this key, so it still holds the previous user's id after
     * logout.
     */
    public long getLastUserId(Context context) {
        return getLong(context, KEY_LAST_USER_ID, 0);
    }

    public void setLastUserId(Context context, long lastUserId) {
        putLong(context, KEY_LAST_USER_ID, lastUserId);
    }

    /**
     * Phone and photo are only written here; clearUserInfo removes both of them.
     */
    public void setPersonPhone(Context context, String phone) {
        putString(context, KEY_PERSON_PHONE, phone);
    }

    public void setUserPhoto(Context context, String photo) {
        putString(context, KEY_USER_PHOTO, photo);
    }

    public String getPersonInfo(Context context) {
        // Cached profile JSON, "" when none; FormatUtil.jsonToObject turns "" into null instead of
        // a parse error.
        return getString(context, KEY_PERSON_INFO, "");
    }

    public void setPersonInfo(Context context, String personInfoJson) {
        putString(context, KEY_PERSON_INFO, personInfoJson);
    }

    /**
     * Logs out: drops the token, user id and the cached profile of that user.
     */
    public void clearUserInfo(Context context) {
        // All five removals go into one editor and one commit, so this method never leaves a token
        // without its user id or the reverse; the city, version, ad, order and channel entries
        // stay.
        sp(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_PERSON_INFO)
                .remove(KEY_PERSON_PHONE)
                .remove(KEY_USER_PHOTO)
                .commit();
    }

    // 启动与版本
    public static int getVersionCode(Context context) {
        // Static like its setter, so it can be read without the singleton; 0 when no version was
        // ever stored.
        return getInt(context, KEY_VERSION_CODE, 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        putInt(context, KEY_VERSION_CODE, versionCode);
    }

    public static int getNewVersionCode(Context context) {
        // The getter is static but the setter is an instance method; both use the same key, so
        // either path sees the other's value.
        return getInt(context, KEY_NEW_VERSION_CODE, 0);
    }

    public void setNewVersionCode(Context context, int newVersionCode) {
        putInt(context, KEY_NEW_VERSION_CODE, newVersionCode);
    }

    /** 0 on the first launch. */
    public int getCount(Context context) {
        return getInt(context, KEY_COUNT, 0);
    }

    public void setCount(Context context, int count) {
        putInt(context, KEY_COUNT, count);
    }

    // 开屏广告
    public int getFirstTime(Context context) {
        return getInt(context, KEY_FIRST_TIME, 0);
    }

    public void setFirstTime(Context context, int times) {
        putInt(context, KEY_FIRST_TIME, times);
    }

    public int getSecondTime(Context context) {
        return getInt(context, KEY_SECOND_TIME, 0);
    }

    public void setSecondTime(Context context, int times) {
        putInt(context, KEY_SECOND_TIME, times);
    }

    /**
     * Returns "" when no target URL was saved.
     */
    public String getSecondTargeturl(Context context) {
        return getString(context, KEY_SECOND_TARGET_URL, "");
    }

    public void setSecondTargeturl(Context context, String url) {
        putString(context, KEY_SECOND_TARGET_URL, url);
    }

    public static String getServerEnv(Context context) {
        return getString(context, KEY_SERVER_ENV, "");
    }

    public static void setServerEnv(Context context, String serverEnv) {
        putString(context, KEY_SERVER_ENV, serverEnv);
    }

    // 城市与首页缓存
    /** -1 until a city is known, as in VariableData. */
    public long getCityId(Context context) {
        return getLong(context, KEY_CITY_ID, -1);
    }

    public void setCityId(Context context, long cityId) {
        // A stored -1 cannot be told apart from a city that was never set.
        putLong(context, KEY_CITY_ID, cityId);
    }

    public String getCityName(Context context) {
        return getString(context, KEY_CITY_NAME, "");
    }

    public void setCityName(Context context, String cityName) {
        putString(context, KEY_CITY_NAME, cityName);
    }

    public String getCityList(Context context) {
        // JSON text of the city list, "" when it has not been cached yet.
        return getString(context, KEY_CITY_LIST, "");
    }

    public void setCityList(Context context, String cityListJson) {
        putString(context, KEY_CITY_LIST, cityListJson);
    }

    public void setLocationInfo(Context context, String locationInfo) {
        putString(context, KEY_LOCATION_INFO, locationInfo);
    }

    public String getHomeBannerJson(Context context) {
        // Banner JSON, "" when none is cached, which jsonToObject treats as no data and returns
        // null for.
        return getString(context, KEY_HOME_BANNER_JSON, "");
    }

    public void setHomeBannerJson(Context context, String json) {
        putString(context, KEY_HOME_BANNER_JSON, json);
    }

    public void setTradAreaListJson(Context context, String json) {
        putString(context, KEY_TRAD_AREA_LIST_JSON, json);
    }

    /** Never null ("" when none; a null put removes the key): callers call equals on it. */
    public String getNewMessageId(Context context) {
        return getString(context, KEY_NEW_MESSAGE_ID, "");
    }

    public void setNewMessageId(Context context, String newMessageId) {
        putString(context, KEY_NEW_MESSAGE_ID, newMessageId);
    }

    // 推送订单
    public String getOrderId(Context context) {
        // Holds a single order id; each set replaces the previous value rather than adding to it.
        return getString(context, KEY_ORDER_ID, "");
    }

    public void setOrderId(Context context, String orderId) {
        putString(context, KEY_ORDER_ID, orderId);
    }

    /**
     * Stored as a long, so it can only be read back with a long getter.
     */
    public void setDesId(Context context, long desId) {
        putLong(context, KEY_DES_ID, desId);
    }

    // 支付
    public static String getOrderIdList(Context context) {
        // Kept as one string; any list structure inside it is up to the callers.
        return getString(context, KEY_ORDER_ID_LIST, "");
    }

    public static void setOrderIdList(Context context, String orderIdList) {
        putString(context, KEY_ORDER_ID_LIST, orderIdList);
    }

    public static String getConfirmOrderList(Context context) {
        // JSON of the orders to confirm, "" when none is stored.
        return getString(context, KEY_CONFIRM_ORDER_LIST, "");
    }

    public static void setConfirmOrderList(Context context, String json) {
        putString(context, KEY_CONFIRM_ORDER_LIST, json);
    }

    // 机场代泊渠道参数
    public String getDeliveryChannel(Context context) {
        // These keys come from Constants rather than from the list above, so their values have to
        // differ from those keys or the entries would overwrite each other.
        return getString(context, Constants.DELIVERY_CHANNEL, "");
    }

    public void setDeliveryChannel(Context context, String deliveryChannel) {
        putString(context, Constants.DELIVERY_CHANNEL, deliveryChannel);
    }

    public String getExtra1(Context context) {
        // Uses the same file and the same "" default as the channel entry.
        return getString(context, Constants.EXTRA1, "");
    }

    public void setExtra1(Context context, String extra1) {
        putString(context, Constants.EXTRA1, extra1);
    }

    public String getExtra2(Context context) {
        return getString(context, Constants.EXTRA2, "");
    }

    public void setExtra2(Context context, String extra2) {
        putString(context, Constants.EXTRA2, extra2);
    }

    // 网页强制刷新
    public static boolean getForceReloadFlag(Context context, boolean defValue) {
        // The only boolean entry; the caller picks the default because the flag may never have
        // been written.
        return sp(context).getBoolean(KEY_FORCE_RELOAD_FLAG, defValue);
    }

    public static void setForceReloadFlag(Context context, boolean flag) {
        sp(context).edit().putBoolean(KEY_FORCE_RELOAD_FLAG, flag).commit();
    }

    public static String getReloadUrl(Context context) {
        // Returns "" when no reload URL was stored.
        return getString(context, KEY_RELOAD_URL, "");
    }

    public static void setReloadUrl(Context context, String url) {
        putString(context, KEY_RELOAD_URL, url);
    }

    // 通用整数
    public static int getIntData(Context context, String key) {
        // Reads any caller-chosen key in the same file; 0 when missing, and ClassCastException if
        // that key already holds a non-int value such as userId.
        return getInt(context, key, 0);
    }

    public static void setData(Context context, String key, int value) {
        // Despite its general name it stores only ints, committed like every other setter.
        putInt(context, key, value);
    }
}
