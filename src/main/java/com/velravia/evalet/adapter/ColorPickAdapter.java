/*
 * Shows color swatches seven cells at a time; while more items remain, the last visible cell
 * becomes a "more" cell that opens the next page. A non-empty curSelectId turns paging off and
 * shows every item. getCount computes hasMore as a side effect and getView reads it, so getView
 * relies on getCount having run on the same state. The selection is tracked both by position
 * (curSelectIndex) and by id string (curSelectId). Binding the row whose id matches curSelectId
 * calls the listener, so the listener fires during drawing as well as on a click.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.ColorPickData;

import java.util.ArrayList;
import java.util.List;

public class ColorPickAdapter extends BaseAdapter {

    public interface OnColorPickedListener {
        void onColorPicked(ColorPickData colorPickData);
    }

    /**
     * Counts cells per page, the "more" cell included.
     */
    private final int pageSize = 7;
    private int curPage = 1;
    private boolean hasMore = false;
    private Context context = null;
    /**
     * -1 means no position has been clicked yet.
     */
    private int curSelectIndex = -1;
    /**
     * Empty means paged mode; any other value means all items show and the selection is matched by
     * id.
     */
    private String curSelectId = "";
    private List<ColorPickData> list = new ArrayList<>();
    private OnColorPickedListener colorPickedListener;

    public ColorPickAdapter(Context context, List<ColorPickData> list, OnColorPickedListener colorPickedListener) {
        this.context = context;
        this.list = list;
        this.colorPickedListener = colorPickedListener;
    }

    /**
     * A non-empty id switches to showing every item, and the redraw lets the matching row report
     * itself to the listener.
     */
    public void setCurSelectId(String curSelectId) {
        this.curSelectId = curSelectId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (!TextUtils.isEmpty(curSelectId)) {
            hasMore = false;
            return list.size();
        }
        // curPage only ever goes up from 1; this keeps the product at one page or more.
        if (curPage < 1) {
            curPage = 1;
        }
        // Example: with 10 items on page 1, 7 <= 10, so the count is 7 and cell 6 is "more"; on
        // page 2, 14 > 10, so all 10 show. With exactly 7 items, page 1 still shows "more" in cell
        // 6.
        hasMore = curPage * pageSize <= list.size();
        return hasMore ? curPage * pageSize : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_color_pick, null);
            viewHolder.tv_color_pick = (TextView) convertView.findViewById(R.id.tv_color_pick);
            viewHolder.iv_color_pick = (ImageView) convertView.findViewById(R.id.iv_color_pick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The "more" cell takes the slot of the item at that position, so that item appears only
        // once the next page opens.
        if (hasMore && position == getCount() - 1) {
            viewHolder.tv_color_pick.setVisibility(View.VISIBLE);
            viewHolder.iv_color_pick.setVisibility(View.GONE);
            viewHolder.tv_color_pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each page adds seven to the count that getCount computes.
                    curPage++;
                    notifyDataSetChanged();
                }
            });
        } else {
            final ColorPickData data = list.get(position);
            viewHolder.tv_color_pick.setVisibility(View.GONE);
            viewHolder.iv_color_pick.setVisibility(View.VISIBLE);

            viewHolder.iv_color_pick.setBackgroundColor(data.getColor());
            // Ids are compared as strings, made by appending "" to getId(); a match by id also
            // records the row's position in curSelectIndex.
            if (curSelectIndex == position || (curSelectId != null && curSelectId.equals(data.getId() + ""))) {
                curSelectIndex = position;
                // The last list item uses the "others" artwork, whether checked or not.
                if (position == list.size() - 1) {
                    viewHolder.iv_color_pick.setImageResource(R.drawable.icon_car_color_others_checked);
                } else {
                    viewHolder.iv_color_pick.setImageResource(R.drawable.icon_car_color_checked);
                }
                // Runs on every bind of the matching row, so the listener can be called again on
                // each redraw.
                if (curSelectId != null && curSelectId.equals(data.getId() + "") && colorPickedListener != null) {
                    colorPickedListener.onColorPicked(data);
                }
            } else {
                if (position == list.size() - 1) {
                    viewHolder.iv_color_pick.setImageResource(R.drawable.icon_car_color_ohers);
                } else {
                    // Clears any check mark left on a recycled view.
                    viewHolder.iv_color_pick.setImageDrawable(null);
                }
            }

            viewHolder.iv_color_pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    curSelectIndex = position;
                    notifyDataSetChanged();

                    if (colorPickedListener != null) {
                        // The id is updated only in id mode, so a click in paged mode never turns
                        // paging off.
                        if (!TextUtils.isEmpty(curSelectId)) {
                            curSelectId = data.getId() + "";
                        }
                        colorPickedListener.onColorPicked(data);
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_color_pick;
        ImageView iv_color_pick;
    }
}
