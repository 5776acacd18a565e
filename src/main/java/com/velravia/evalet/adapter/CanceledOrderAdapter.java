/*
 * Supplies a list widget with one row per canceled order, reading rows straight from the list
 * reference given to the constructor, which is not copied. getView reuses a recycled row when one
 * is passed in and keeps that row's child views in a ViewHolder stored as its tag. It then fills
 * in the name, position, creation time and cancel time, and starts an image load for the service
 * icon. A change to the caller's list shows only after notifyDataSetChanged is called on this
 * adapter.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.CancledOrderData;
import com.velravia.evalet.net.RequestFactory;

import java.util.List;

public class CanceledOrderAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Shared with the caller; a null list throws NullPointerException in getCount.
     */
    private List<CancledOrderData> list = null;


    public CanceledOrderAdapter(Context context, List<CancledOrderData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so the same order gets a new id once rows before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // The findViewById lookups run only when a row is first inflated; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_canceled_order, null);
            viewHolder.iv_service_type = (ImageView) convertView.findViewById(R.id.iv_service_type);
            viewHolder.tv_service_title = (TextView) convertView.findViewById(R.id.tv_service_title);
            viewHolder.tv_service_point = (TextView) convertView.findViewById(R.id.tv_service_point);
            viewHolder.tv_service_c_time = (TextView) convertView.findViewById(R.id.tv_service_c_time);
            viewHolder.tv_service_e_time = (TextView) convertView.findViewById(R.id.tv_service_e_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CancledOrderData data = list.get(position);

        viewHolder.tv_service_title.setText(data.getName());
        viewHolder.tv_service_point.setText(data.getPosition());

        viewHolder.tv_service_c_time.setText(data.getCreateTime());
        viewHolder.tv_service_e_time.setText(data.getCancelTime());

        // The same gray service drawable is passed for both trailing arguments.
        RequestFactory.loadImage(data.getIcon(), viewHolder.iv_service_type,
                R.drawable.icon_service_gray, R.drawable.icon_service_gray);

        return convertView;
    }

    class ViewHolder {

        ImageView iv_service_type;
        TextView tv_service_title;

        TextView tv_service_point;

        TextView tv_service_c_time;
        TextView tv_service_e_time;
    }
}
