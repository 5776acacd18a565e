package com.velravia.evalet.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.regex.Pattern;

/**
 * Input formats and checks, and Gson conversions.
 */
public class FormatUtil {

    private static final Pattern PHONE = Pattern.compile("^\\d{11}$");
    /** One region character, a letter, then 5 or 6 letters/digits, e.g. "沪A12345". */
    private static final Pattern CAR_NO = Pattern.compile("^[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5,6}$");
    /** Two-character airline code (letters, or a letter and a digit) and 3-4 digits, e.g. "MU5101", "3U8888". */
    private static final Pattern FLIGHT_NO = Pattern.compile("^([A-Za-z]{2}|[A-Za-z]\\d|\\d[A-Za-z])\\d{3,4}$");

    /**
     * Lays the digits of the input out on the pattern, '#' taking one digit each, e.g.
     * "13812345678" with "### #### ####" gives "138 1234 5678". Other characters are dropped;
     * separators are put only before a following digit, and extra digits are cut off.
     */
    public static String formatNumber(String input, String pattern) {
        String digits = input == null ? "" : input.replaceAll("\\D", "");
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < pattern.length() && d < digits.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '#') {
                sb.append(digits.charAt(d++));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 11 digits once spaces are removed. */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.replaceAll(" ", "")).matches();
    }

    /** A Chinese plate with its region character; toasts when it is not one. */
    public static boolean isCarNo(Context context, String carNo) {
        if (carNo != null && CAR_NO.matcher(carNo.trim()).matches()) {
            return true;
        }
        TUtil.s(context, "请输入正确的车牌号");
        return false;
    }

    /** A flight number such as "MU5101"; toasts when it is not one. */
    public static boolean isFlightNo(Context context, String flightNo) {
        if (TextUtils.isEmpty(flightNo)) {
            TUtil.s(context, "请输入航班号");
            return false;
        }
        if (FLIGHT_NO.matcher(flightNo.trim()).matches()) {
            return true;
        }
        TUtil.s(context, "请输入正确的航班号");
        return false;
    }

    /**
     * Gson parse into the token's type. null for empty input; malformed JSON throws
     * JsonSyntaxException.
     */
    public static <T> T jsonToObject(String json, TypeToken<T> typeToken) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, typeToken.getType());
    }

    public static String objectToJson(Object object) {
        return new Gson().toJson(object);
    }
}
