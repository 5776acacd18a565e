/*
 * Keeps H5 page URLs in a private SharedPreferences file, keyed by the string constants below, so
 * one part of the app can store a URL and another can read it back later. Reads and writes both
 * use the same file name, and a null context makes either call do nothing.
 */
package com.velravia.evalet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class H5UrlBox {

    /**
     * Name of the preferences file shared by both accessors; changing it leaves every value
     * already stored under the old name out of reach.
     */
    private static final String sp_file_name = "sp_h5_urls";

    //h5 url列表

    //第一列
    public static final String H5_USE_RULE = "H5_QUESTIONS"; // 使用规则
    public static final String H5_TRAD_AREA_LIST = "H5_TRAD_AREA_LIST"; // 商圈列表
    public static final String H5_PROTOCOL = "H5_PROTOCOL"; // 协议
    public static final String H5_PRICE_RULE = "H5_PRICE_RULE"; // 价格规则
    public static final String H5_QUESTIONS = "H5_QUESTIONS"; // 常见问题

    //第二列
    public static final String H5_YUE_JIESHAO = "H5_YUE_JIESHAO"; // 余额介绍
    public static final String H5_YUE_MINGXI = "H5_YUE_MINGXI"; // 余额明细
    public static final String H5_CARE_INDEX = "H5_CARE_INDEX";
    public static final String H5_TRIP_INDEX = "H5_TRIP_INDEX";
    public static final String H5_MALL_INDEX = "H5_MALL_INDEX"; // 商城

    //第三列
    public static final String H5_INDEX_ACTIVITY = "H5_INDEX_ACTIVITY"; // 活動通知
    public static final String H5_MORE_SERVICES = "H5_MORE_SERVICES"; // 其它服务
    public static final String H5_ABOUT_EDAIBO = "H5_ABOUT_EDAIBO"; // 關于e代泊
    public static final String H5_MEMBER_WELFARE = "H5_MEMBER_WELFARE"; // 会员福利
    public static final String H5_PARTNER_BRAND = "H5_PARTNER_BRAND"; // 合作伙伴

    //会员福利界面列表
    public static final String H5_DAIBO_INFO = "H5_DAIBO_INFO"; // 代泊介绍
    public static final String H5_HONGBAO_MOFA_JIESHAO = "H5_HONGBAO_MOFA_JIESHAO"; // 红包魔法介绍

    //积分界面列表
    public static final String H5_JIFEN_FULI = "H5_JIFEN_FULI"; // 福利
    public static final String H5_JIFEN_MINGXI = "H5_JIFEN_MINGXI"; // 明细
    public static final String H5_JIFEN_GUIZE = "H5_JIFEN_GUIZE"; // 规则

    //等级界面列表
    public static final String H5_DENGJI_JIESHAO = "H5_DENGJI_JIESHAO"; // 等级介绍
    public static final String H5_DENGJI_TEQUAN_JIESHAO = "H5_DENGJI_TEQUAN_JIESHAO"; // 等级特权介绍

    public static String getStringData(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        // A missing key and a null context both give the empty string, so callers cannot tell
        // "never stored" from "no context". A key holding a non-string value would make getString
        // throw ClassCastException.
        if (!preferences.contains(key)) {
            return "";
        } else {
            return preferences.getString(key, "");
        }
    }

    public static void setStringData(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored,
        // so a failed write goes unreported.
        editor.commit();
    }

}
