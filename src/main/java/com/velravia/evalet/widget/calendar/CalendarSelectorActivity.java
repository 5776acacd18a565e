/*
 * Reads the pick range and from-day from the launching Intent and computes the first month, last
 * month and last pickable day as zero-padded strings. It then builds a CalendarAdapter on the
 * shared mCalendar and opens it at a month. Each prev/next tap lets the adapter move the month and
 * then calls updateMonth, which sets the title and arrows and disables days out of range. A tap on
 * an enabled dated cell finishes with RESULT_OK and that date; back finishes with RESULT_CANCELED.
 */
package com.velravia.evalet.widget.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：一次显示一个月，可选今天起 days_of_select 天内的日期。
 * In: "days_of_select" (int), "intent_key_from_day" / "intent_key_end_day" (yyyy#MM#dd or ""),
 * "intent_key_is_after_from" (days before the from-day can't be picked).
 * Out: RESULT_OK with "intent_key_picked_day" (yyyy#MM#dd).
 */
public class CalendarSelectorActivity extends BaseActivity {

    public static final String INTENT_KEY_DAYS_OF_SELECT = "days_of_select";
    public static final String INTENT_KEY_FROM_DAY = "intent_key_from_day";
    public static final String INTENT_KEY_END_DAY = "intent_key_end_day";
    public static final String INTENT_KEY_IS_AFTER_FROM = "intent_key_is_after_from";
    public static final String INTENT_KEY_PICKED_DAY = "intent_key_picked_day";

    private TextView mTvMonth;
    private View mTvPrev;
    private View mTvNext;
    private CalendarAdapter mAdapter;
    /** The shown month (day 1); the adapter moves it in previous() / next() */
    private Calendar mCalendar;
    private String mFromDay;
    private boolean mIsAfterFrom;
    private String mFirstMonth;
    private String mLastMonth;
    /** Last pickable day */
    private String mLastDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_selector);

        Intent intent = getIntent();
        // Without the extra, 366 days can be picked, counting today as the first.
        int daysOfSelect = intent.getIntExtra(INTENT_KEY_DAYS_OF_SELECT, 366);
        mFromDay = intent.getStringExtra(INTENT_KEY_FROM_DAY);
        if (mFromDay == null) mFromDay = "";
        String endDay = intent.getStringExtra(INTENT_KEY_END_DAY);
        if (endDay == null) endDay = "";
        mIsAfterFrom = intent.getBooleanExtra(INTENT_KEY_IS_AFTER_FROM, false);

        Calendar today = Calendar.getInstance();
        // The first seven characters of yyyy#MM#dd give "yyyy#MM". Because the format has a fixed
        // width and is zero-padded, plain string comparison orders these the same as dates.
        mFirstMonth = CalendarUtils.toDateStr(today).substring(0, 7);
        Calendar last = Calendar.getInstance();
        // The last pickable day is today plus (daysOfSelect - 1). Clamping to at least 1 means 0
        // or a negative count still leaves today pickable. With 366, it is today plus 365 days.
        last.add(Calendar.DAY_OF_MONTH, Math.max(daysOfSelect, 1) - 1);
        mLastDay = CalendarUtils.toDateStr(last);
        mLastMonth = mLastDay.substring(0, 7);

        // Open at the from-day's month when it can be picked, else at this month.
        mCalendar = Calendar.getInstance();
        // Day 1 is set first so the later set(year, month, 1) cannot land on a day the target
        // month lacks.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        String[] from = mFromDay.split("#");
        // The length check rejects the empty from-day, because "".split gives one element. A full
        // date compares greater than its own "yyyy#MM" prefix, so any from-day in this month or
        // later passes the first test. The second test keeps it on or before the last pickable
        // day.
        if (from.length == 3 && mFromDay.compareTo(mFirstMonth) > 0 && mFromDay.compareTo(mLastDay) <= 0) {
            // Calendar months are zero-based, so the parsed month is reduced by one.
            mCalendar.set(Integer.parseInt(from[0]), Integer.parseInt(from[1]) - 1, 1);
        }

        ((TextView) findViewById(R.id.tv_header_center)).setText("选择日期");
        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvMonth = (TextView) findViewById(R.id.tv_calendar_month);
        mTvPrev = findViewById(R.id.tv_calendar_prev);
        mTvNext = findViewById(R.id.tv_calendar_next);
        GridView gridView = (GridView) findViewById(R.id.gv_calendar);

        // The adapter gets the same Calendar object, so updateMonth reads whatever month the
        // adapter has moved it to.
        mAdapter = new CalendarAdapter(this, mCalendar, 0, mFromDay, endDay, mIsAfterFrom);
        gridView.setAdapter(mAdapter);
        // This first call applies the range rules to the opening month before any tap.
        updateMonth();

        mTvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.previous();
                updateMonth();
            }
        });
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.next();
                updateMonth();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day day = mAdapter.getItem(position);
                // Blank cells have no date, and disabled cells are ignored, so neither closes the
                // screen.
                if (day.getDateStr() == null || day.getType() == Day.DayType.NOT_ENABLE) return;
                Intent data = new Intent();
                data.putExtra(INTENT_KEY_PICKED_DAY, day.getDateStr());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Title, month buttons, and days out of range disabled (the adapter's month change keeps only
     * the past days disabled).
     */
    private void updateMonth() {
        String month = CalendarUtils.toDateStr(mCalendar).substring(0, 7);
        mTvMonth.setText(String.format(Locale.CHINA, "%d年%d月",
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1));
        // The arrows are made INVISIBLE rather than GONE so the header keeps its layout. Prev is
        // hidden on the current month and next on the month of the last pickable day.
        mTvPrev.setVisibility(month.compareTo(mFirstMonth) > 0 ? View.VISIBLE : View.INVISIBLE);
        mTvNext.setVisibility(month.compareTo(mLastMonth) < 0 ? View.VISIBLE : View.INVISIBLE);

        for (int i = 0; i < mAdapter.getCount(); i++) {
            Day day = mAdapter.getItem(i);
            if (day.getDateStr() == null) continue;
            // beforeFrom needs the flag and a non-empty from-day. Days before the from-day are
            // then disabled, while the from-day itself stays pickable.
            boolean beforeFrom = mIsAfterFrom && !TextUtils.isEmpty(mFromDay) && day.isBefore(mFromDay);
            // A day later than mLastDay is disabled by the same string comparison that the
            // fixed-width format allows.
            if (beforeFrom || day.getDateStr().compareTo(mLastDay) > 0) {
                // Same name as the adapter gives a disabled today.
                if (day.getType() == Day.DayType.TODAY) {
                    day.setName("今天");
                }
                day.setType(Day.DayType.NOT_ENABLE);
            }
        }
        // The Day objects were changed in place, so the grid must be told to redraw.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the header's back icon end here, so every exit other than a
        // pick returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
}
