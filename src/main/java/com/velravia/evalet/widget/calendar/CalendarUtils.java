/*
 * Converts a Calendar to the fixed-width yyyy#MM#dd string and builds one month's grid of Day
 * cells. Leading blank cells line the 1st up under its weekday column, and the dated cells follow
 * in order. Today and the next two days get special types and labels, earlier days are disabled,
 * and later days are enabled.
 */
package com.velravia.evalet.widget.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    /** yyyy#MM#dd, the form the calendar screens pass around */
    public static String toDateStr(Calendar c) {
        return String.format(Locale.US, "%04d#%02d#%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 某月的日期格：先是空格，再是1号到月底。
     *
     * @param calendar    any day of the month (not changed)
     * @param firstDayPos first column's day of week, 0 = Sunday, 1 = Monday ...
     */
    public static ArrayList<Day> getDaysOfMonth(Calendar calendar, int firstDayPos) {
        ArrayList<Day> days = new ArrayList<Day>();
        // The clone keeps the caller's Calendar unchanged while this method moves through the
        // month.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK minus SUNDAY gives 0 for Sunday through 6 for Saturday. Adding 14 keeps the
        // value non-negative before the modulo. For example, a month starting on Wednesday with
        // firstDayPos 1 gives (3 - 1 + 14) % 7 = 2 blanks.
        int blanks = ((c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) - firstDayPos + 14) % 7;
        for (int i = 0; i < blanks; i++) {
            days.add(new Day(null, "", Day.DayType.NOT_ENABLE));
        }

        // The three reference days come from the device clock, not from the given month. add()
        // rolls over month and year ends correctly.
        Calendar day = Calendar.getInstance();
        String today = toDateStr(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = toDateStr(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        String dayAfterTomorrow = toDateStr(day);

        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= max; i++) {
            c.set(Calendar.DAY_OF_MONTH, i);
            String dateStr = toDateStr(c);
            Day.DayType type;
            String name = String.valueOf(i);
            // Today is checked before the past-day test and keeps its number as its label.
            if (dateStr.equals(today)) {
                type = Day.DayType.TODAY;
            } else if (dateStr.equals(tomorrow)) {
                type = Day.DayType.TOMORROW;
                name = "明天";
            } else if (dateStr.equals(dayAfterTomorrow)) {
                type = Day.DayType.T_D_A_T;
                name = "后天";
            } else if (dateStr.compareTo(today) < 0) {
                type = Day.DayType.NOT_ENABLE;
            } else {
                type = Day.DayType.ENABLE;
            }
            days.add(new Day(dateStr, name, type));
        }
        return days;
    }
}
