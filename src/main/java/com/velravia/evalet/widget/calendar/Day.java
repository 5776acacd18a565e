/*
 * A mutable grid cell. CalendarUtils sets its date, label and type, and CalendarSelectorActivity
 * may overwrite the label and type afterwards. The tips, ordered and between fields start as ""
 * and false, and only their setters change them.
 */
package com.velravia.evalet.widget.calendar;

import android.text.TextUtils;

/**
 * One cell of the month grid. Blank cells have no date string.
 */
public class Day {

    public enum DayType {
        /**
         * getDaysOfMonth uses TODAY, TOMORROW and T_D_A_T for today and the next two days. It uses
         * NOT_ENABLE for blank cells and past days.
         */
        TODAY, TOMORROW, T_D_A_T, ENABLE, NOT_ENABLE
    }

    /** yyyy#MM#dd, null for a blank cell */
    private String dateStr;
    private String name;
    /**
     * Starts empty rather than null, so getTips never returns null unless setTips is given null.
     */
    private String tips = "";
    private DayType type;
    private boolean ordered;
    private boolean between;

    public Day(String dateStr, String name, DayType type) {
        this.dateStr = dateStr;
        this.name = name;
        this.type = type;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public DayType getType() {
        return type;
    }

    public void setType(DayType type) {
        this.type = type;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    public boolean isBetween() {
        return between;
    }

    public void setBetween(boolean between) {
        this.between = between;
    }

    /**
     * 是否早于dateStr(yyyy#MM#dd)；dateStr为空或本格无日期时为false
     */
    public boolean isBefore(String dateStr) {
        if (this.dateStr == null || TextUtils.isEmpty(dateStr)) return false;
        // Lexicographic order equals date order only because both strings are zero-padded
        // yyyy#MM#dd.
        return this.dateStr.compareTo(dateStr) < 0;
    }
}
