/*
 * Backs a grid of Day cells for one month and marks the days of a trip range. The constructor gets
 * the month's days from CalendarUtils and marks them against the start_day and end_day date
 * strings. getView then styles each cell from its Day type, its ordered flag and its between flag.
 * previous and next move the shared Calendar by one month and rebuild the list.
 */
package com.velravia.evalet.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velravia.evalet.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {

    private Calendar calendar;
    /**
     * Holds the cells for the month currently shown. It is replaced whenever previous or next is
     * called.
     */
    private ArrayList<Day> days;
    private LayoutInflater mInflater;
    private Context context;

    public CalendarAdapter(Context context, Calendar calendar, int first_day_pos, String start_day, String end_day, boolean isBST) {
        this.calendar = calendar;
        this.context = context;
        // first_day_pos is used only here; previous and next pass 0 instead.
        this.days = CalendarUtils.getDaysOfMonth(this.calendar, first_day_pos);
        // The marking loop runs unless both start_day and end_day are empty, so a single bound is
        // enough to start it.
        if (!(TextUtils.isEmpty(start_day) && TextUtils.isEmpty(end_day))) {
            for (Day day : days) {
                if (day.getDateStr() == null) continue;
                if (day.getDateStr().equals(start_day)) {
                    day.setOrdered(true);
                    day.setTips("\n出发日");
                }
                // When start and end are the same day, the start tip set just above is replaced by
                // the combined tip. The day stays ordered once.
                if (day.getDateStr().equals(end_day)) {
                    if (day.isOrdered()) {
                        day.setTips("\n起/止");
                    } else {
                        day.setOrdered(true);
                        day.setTips("\n返程日");
                    }
                }
                // The between flag is set on every dated cell. It is true only where
                // isBefore(start_day) is false and isBefore(end_day) is true.
                if (!day.isBefore(start_day) && day.isBefore(end_day)) {
                    day.setBetween(true);
                } else {
                    day.setBetween(false);
                }

                // With isBST, days before start_day become NOT_ENABLE. If today is one of them,
                // its name is set to the today label first, so getView can still size it as today.
                if (isBST) {
                    if (day.isBefore(start_day)) {
                        if (Day.DayType.TODAY == day.getType()) {
                            day.setName("今天");
                        }
                        day.setType(Day.DayType.NOT_ENABLE);
                    }
                }
            }
        }

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Day getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Reuses the recycled cell and its tagged holder so findViewById runs only when a cell is
        // first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.calendar_item, parent, false);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv_calendar_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Day day = getItem(position);
        switch (day.getType()) {
            case TODAY:
                setOrderThreeDayStyle(holder.tv, day, context.getString(R.string.today));
                break;
            case TOMORROW:
            case T_D_A_T:
            // TOMORROW, T_D_A_T and ENABLE share this styling. An ordered day shows its name plus
            // its tip, and each tip begins with a newline, so it sits on a second line.
            case ENABLE:
                holder.tv.setText(day.isOrdered() ? day.getName() + day.getTips() : day.getName());
                holder.tv.setEnabled(true);
                int colorId = R.color.calendar_enable_color;
                // Color priority is ordered, then between, then plain. For example, a day inside
                // the range that is not an end is drawn blue.
                if (day.isOrdered()) {
                    colorId = R.color.textcolor_white;
                } else if (day.isBetween()) {
                    colorId = R.color.theme_normal_blue;
                }
                holder.tv.setTextColor(ContextCompat.getColor(context, colorId));
                holder.tv.setBackgroundResource(day.isOrdered() ? R.drawable.calendar_order_item_bg : R.drawable.calendar_normal_order_item_bg);
                holder.tv.setTextSize(day.isOrdered() ? context.getResources().getDimension(R.dimen.calendar_item_order_day_size) : context.getResources().getDimension(R.dimen.calendar_item_nonorder_day_size));
                break;
            case NOT_ENABLE:
                holder.tv.setText(day.getName());
                holder.tv.setEnabled(false);
                holder.tv.setTextColor(context.getResources().getColor(R.color.calendar_disable_color));
                holder.tv.setBackgroundColor(Color.WHITE);
                // This matches the name set in the constructor, so a disabled today keeps the
                // larger today text size.
                if ("今天".equals(day.getName())) {
                    holder.tv.setTextSize(context.getResources().getDimension(R.dimen.calendar_item_today_size));
                } else {
                    holder.tv.setTextSize(context.getResources().getDimension(R.dimen.calendar_item_nonorder_day_size));
                }
                break;
        }
        return convertView;
    }

    /**
     * 设置了三天内预订样式
     *
     * @param str 日期
     */
    private void setOrderThreeDayStyle(TextView tv, Day day, String str) {
        // TODAY cells show str, the today label, in place of the day name. When the cell is
        // ordered, the tip is appended.
        tv.setText(day.isOrdered() ? str + day.getTips() : str);
        tv.setEnabled(true);
        tv.setTextColor(day.isOrdered() ? Color.WHITE : context.getResources().getColor(R.color.calendar_threeday_color));
        tv.setBackgroundResource(day.isOrdered() ? R.drawable.calendar_order_item_bg : R.drawable.calendar_normal_order_item_bg);
        if (day.isOrdered()) {
            tv.setTextSize(context.getResources().getDimension(R.dimen.calendar_item_order_day_size));
        } else {
            tv.setTextSize(day.getType() == Day.DayType.TODAY ? context.getResources().getDimension(R.dimen.calendar_item_today_size) : context.getResources().getDimension(R.dimen.calendar_item_nonorder_day_size));
        }
    }

    static class ViewHolder {
        TextView tv;
    }

    public void previous() {
        // At the first month, this moves to the last month of the previous year, on day 1.
        // Otherwise add steps back one month and keeps the day where it is valid.
        if (calendar.get(Calendar.MONTH) == calendar.getActualMinimum(Calendar.MONTH)) {
            calendar.set((calendar.get(Calendar.YEAR) - 1), calendar.getActualMaximum(Calendar.MONTH), 1);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }
        // The rebuilt list does not get the start, end, between or disable marking done in the
        // constructor.
        days = CalendarUtils.getDaysOfMonth(calendar, 0);
        notifyDataSetChanged();
    }

    public void next() {
        // This mirrors previous: at the last month it moves to day 1 of the first month of the
        // next year.
        if (calendar.get(Calendar.MONTH) == calendar.getActualMaximum(Calendar.MONTH)) {
            calendar.set((calendar.get(Calendar.YEAR) + 1), calendar.getActualMinimum(Calendar.MONTH), 1);
        } else {
            calendar.add(Calendar.MONTH, 1);
        }
        days = CalendarUtils.getDaysOfMonth(calendar, 0);
        notifyDataSetChanged();
    }

}
