/*
 * Shows a DatePicker or a 24-hour TimePicker in an AlertDialog, preset from a parsed string, or
 * from now when parsing fails or the string is empty. On confirm, the listener gets zero-padded
 * month, day, hour and minute strings. The date dialog sends "00" for hour and minute, and the
 * time dialog sends today's date as read when the button is pressed. Cancel only closes the
 * dialog.
 */
package com.velravia.evalet.widget.datepick.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.velravia.evalet.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time pickers in a dialog. Values handed to the listener are zero-padded
 * (yyyy, MM, dd, HH, mm).
 */
public class DatePickerDialog {

    public interface OnDatePickedListener {
        /**
         * The year is String.valueOf of the picked year and is not padded; the other four values
         * pass through pad.
         */
        void onClick(String year, String month, String day, String hour, String minute);
    }

    /**
     * 选择日期
     *
     * @param initDate   "yyyy-MM-dd", empty or null for today
     * @param beforeNow  true: the last yearSpan years up to today (e.g. a birthday); false: today
     *                   and the next yearSpan years
     * @param yearSpan   how many years can be picked
     */
    public static void showDatePickDialog(Activity activity, String initDate, boolean beforeNow, int yearSpan,
                                          final OnDatePickedListener listener) {
        Calendar init = parse(initDate, "yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        Calendar limit = Calendar.getInstance();
        // The limit lies yearSpan years back when beforeNow is true, and forward otherwise. With
        // 100 and beforeNow, the earliest pickable day is 100 years ago.
        limit.add(Calendar.YEAR, beforeNow ? -yearSpan : yearSpan);

        final DatePicker picker = new DatePicker(activity);
        picker.setCalendarViewShown(false);
        if (beforeNow) {
            picker.setMinDate(limit.getTimeInMillis());
            picker.setMaxDate(now.getTimeInMillis());
        } else {
            // The minimum is set one second earlier than the current time.
            picker.setMinDate(now.getTimeInMillis() - 1000);
            picker.setMaxDate(limit.getTimeInMillis());
        }
        picker.updateDate(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));

        new AlertDialog.Builder(activity)
                .setTitle("选择日期")
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clearFocus commits a value still being typed into a picker field before
                        // the values are read.
                        picker.clearFocus();
                        if (listener != null) {
                            // DatePicker months are zero-based, hence the + 1 before padding.
                            listener.onClick(String.valueOf(picker.getYear()), pad(picker.getMonth() + 1),
                                    pad(picker.getDayOfMonth()), "00", "00");
                        }
                    }
                })
                .show();
    }

    /**
     * 选择时间(时、分)；日期部分为今天
     *
     * @param initTime "HH:mm:ss", empty or null for now
     */
    public static void showDateTimePickDialog(Activity activity, String initTime, final OnDatePickedListener listener) {
        Calendar init = parse(initTime, "HH:mm:ss");

        final TimePicker picker = new TimePicker(activity);
        picker.setIs24HourView(true);
        picker.setCurrentHour(init.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(init.get(Calendar.MINUTE));

        new AlertDialog.Builder(activity)
                .setTitle("选择时间")
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        // Today is read at confirm time, not when the dialog opened.
                        Calendar today = Calendar.getInstance();
                        if (listener != null) {
                            listener.onClick(String.valueOf(today.get(Calendar.YEAR)),
                                    pad(today.get(Calendar.MONTH) + 1), pad(today.get(Calendar.DAY_OF_MONTH)),
                                    pad(picker.getCurrentHour()), pad(picker.getCurrentMinute()));
                        }
                    }
                })
                .show();
    }

    private static String pad(int value) {
        // Pads to two digits: 7 gives "07" and 12 gives "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Only the fields in the pattern are taken from the text; the others stay at now. */
    private static Calendar parse(String text, String pattern) {
        Calendar result = Calendar.getInstance();
        // With empty or null text, the result is simply the current time.
        if (TextUtils.isEmpty(text)) return result;
        try {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
            // The date pattern copies year, month and day; the time pattern copies only hour and
            // minute. Seconds and the other fields stay at the current time.
            if (pattern.startsWith("yyyy")) {
                result.set(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
            } else {
                result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
                result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            }
        } catch (ParseException e) {
            // On a parse failure the result stays at the current time.
            LogUtil.d("DatePickerDialog", "bad date " + text);
        }
        return result;
    }
}
