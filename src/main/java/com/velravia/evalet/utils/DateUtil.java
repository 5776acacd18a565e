/*
 * Formats a date as local time with seconds, using a new SimpleDateFormat and the device's default
 * locale on each call.
 */
package com.velravia.evalet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** e.g. "2018-09-26 08:46:14". */
    public static String getDateFormatStringSS(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
