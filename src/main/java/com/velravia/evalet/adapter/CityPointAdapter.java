/*
 * Shows cities as radio buttons and keeps a single selection. The selected city id lives in the
 * VariableData singleton, not in the adapter, so every adapter reading it agrees on the selection.
 * Each getView compares that id with the row's city to set the checked state and text color. A
 * click writes the new id to the singleton and to SUtil storage, redraws all rows with
 * notifyDataSetChanged, then hands the city to the optional listener.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.CityData;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.widget.AutoTextSizeRadioButton;

import java.util.List;

public class CityPointAdapter extends BaseAdapter {

    public interface OnCitySelectListener {
        void onCitySelect(CityData data);
    }

    private Context context = null;

    private List<CityData> list = null;

    /**
     * May be null; the click handler checks for null before calling it.
     */
    private OnCitySelectListener citySelectListener = null;

    public CityPointAdapter(Context context, List<CityData> list,OnCitySelectListener citySelectListener) {
        this.context = context;
        this.list = list;
        this.citySelectListener = citySelectListener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_city_point, null);
            holder.mrRadioButton = (AutoTextSizeRadioButton) convertView.findViewById(R.id.rb_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CityData data = list.get(position);
        holder.mrRadioButton.setRadioText(data.getCityName());
        // Both branches set the checked state and the color, because a recycled button still
        // carries the previous row's state.
        if (VariableData.getInstance().getSelectedCityId() == data.getId()) {
            holder.mrRadioButton.setChecked(true);
            holder.mrRadioButton.setTextColor(context.getResources().getColor(R.color.color_blue));
        } else {
            holder.mrRadioButton.setChecked(false);
            holder.mrRadioButton.setTextColor(context.getResources().getColor(R.color.theme_black));
        }

        // A new listener is attached on each bind and captures this row's data, so a recycled
        // button reports the city it now shows.
        holder.mrRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VariableData.getInstance().setSelectedCityId(data.getId());
                // Stored at once: the application's onTerminate never runs on a device.
                SUtil.getInstance().setCityId(context, data.getId());
                // The redraw unchecks the previous city's row, since every row re-reads the stored
                // id on its next bind.
                notifyDataSetChanged();
                if (citySelectListener!=null){
                    citySelectListener.onCitySelect(data);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {

        AutoTextSizeRadioButton mrRadioButton;
    }
}
