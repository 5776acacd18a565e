/*
 * Adapts a list of CityData into grid cells, each a radio button labelled with the city name;
 * clicking one reports that city to OnCitySelectListener. The list is held by reference, so the
 * owner's in-place changes appear after notifyDataSetChanged.
 */
package com.velravia.evalet.activity.bosch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.CityData;
import com.velravia.evalet.widget.AutoTextSizeRadioButton;

import java.util.List;

public class BoschCityListAdapter extends BaseAdapter {

	private Context context = null;
	private List<CityData> list = null;
	private OnCitySelectListener citySelectListener;

	public BoschCityListAdapter(Context context, List<CityData> list, OnCitySelectListener citySelectListener) {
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;

		// Reuses the recycled cell and its ViewHolder, so each button is looked up only once per
		// inflated view.
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_valetpoint_bosch, null);
			viewHolder = new ViewHolder();
			viewHolder.mrRadioButton = (AutoTextSizeRadioButton) view.findViewById(R.id.rb_city_bosch);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		final CityData data = list.get(position);
		viewHolder.mrRadioButton.setRadioText(data.getCityName());
		// The listener is replaced on every bind, so a recycled cell reports its current city
		// rather than an earlier one.
		viewHolder.mrRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redraws all cells before reporting the selection; a null listener only triggers
				// the redraw.
				notifyDataSetChanged();
				if (citySelectListener != null) {
					citySelectListener.onCitySelect(data);
				}
			}
		});
		return view;
	}

	private class ViewHolder {
		AutoTextSizeRadioButton mrRadioButton;
	}

	public interface OnCitySelectListener {
		void onCitySelect(CityData city);
	}
}
