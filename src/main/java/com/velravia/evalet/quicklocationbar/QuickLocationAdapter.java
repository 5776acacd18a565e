/*
 * Adapter whose rows show a SortData name under a header with its first pinyin letter. The header
 * is visible only on the first row carrying that letter. The constructor scans the list once to
 * record each letter's first position. getView checks its position against that map, and
 * getCityMap exposes the same map. Sorting is left to the caller: in an unsorted list a letter
 * shows only where it first occurs.
 */
package com.velravia.evalet.quicklocationbar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravia.evalet.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 快速定位列表：每个首字母的第一行上方显示该字母。列表须已按首字母排序。
 */
public class QuickLocationAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<SortData> mList;
    /** 首字母 -> 第一次出现的位置 */
    private final HashMap<String, Integer> mCityMap = new HashMap<String, Integer>();

    public QuickLocationAdapter(Context context, ArrayList<SortData> list) {
        mContext = context;
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        mList = list == null ? new ArrayList<SortData>() : list;
        for (int i = 0; i < mList.size(); i++) {
            String first = mList.get(i).getFirstPinYin();
            // Only the first index per letter is kept: letters A, A, B give A->0 and B->2.
            if (!mCityMap.containsKey(first)) {
                mCityMap.put(first, i);
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, Integer> getCityMap() {
        return mCityMap;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SortData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are built in code once and recycled; the holder in the tag saves looking up the two
        // views again.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.tvLetter = newText(Color.GRAY, 13, 6);
            holder.tvLetter.setBackgroundColor(0xFFEEEEEE);
            holder.tvName = newText(Color.rgb(0x33, 0x33, 0x33), 15, 14);
            row.addView(holder.tvLetter);
            row.addView(holder.tvName);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortData item = getItem(position);
        String first = item.getFirstPinYin();
        Integer firstPos = mCityMap.get(first);
        // Set on every bind because a recycled row may have shown the header for another position.
        holder.tvLetter.setVisibility(firstPos != null && firstPos == position ? View.VISIBLE : View.GONE);
        holder.tvLetter.setText(first);
        holder.tvName.setText(item.getName());
        return convertView;
    }

    private TextView newText(int color, int sp, int paddingDp) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // Horizontal padding is fixed at 16 dp and vertical padding comes from the argument; text
        // size is in sp.
        int h = DensityUtil.dip2px(mContext, 16);
        int v = DensityUtil.dip2px(mContext, paddingDp);
        tv.setPadding(h, v, h, v);
        return tv;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }
}
