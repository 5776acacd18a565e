/*
 * Shows MeetingPointData entries as radio buttons in item_city_point rows, reusing each row
 * through a ViewHolder kept in its tag. The row whose id string equals the current selection id is
 * checked and drawn in blue; all others are unchecked and gray. A click redraws the list and
 * passes the clicked entry to the listener. The adapter never changes curSelectId itself, so the
 * checked row moves only after setCurSelectId is called and the list redraws.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.MeetingPointData;

import java.util.List;

public class SelectMeetingPointAdapter extends BaseAdapter {
	private Context context = null;
	private List<MeetingPointData> list = null;
	/**
	 * Compared with each entry's id as a string. While it is null, no row is checked.
	 */
	private String curSelectId;
	private OnDataSelectListener citySelectListener;
	
	public SelectMeetingPointAdapter(Context context, List<MeetingPointData> list, OnDataSelectListener citySelectListener) {
		this.context = context;
		this.list = list;
		this.citySelectListener = citySelectListener;
	}
	
	/**
	 * Does not redraw by itself. The new selection appears on the next getView pass, such as the
	 * one a row click triggers.
	 */
	public void setCurSelectId(String curSelectId) {
		this.curSelectId = curSelectId;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_city_point, null);
			holder.mrRadioButton = (RadioButton) convertView.findViewById(R.id.rb_city);
			holder.mrRadioButton.setBackgroundResource(R.drawable.selector_radio_btn_gray);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final MeetingPointData data = list.get(position);
		holder.mrRadioButton.setText(data.getAirTerminal());
		// An id of 0 or less yields an empty string, and id 12 yields "12". So only positive ids
		// can match a selection id made from a number.
		String id = "";
		if(data.getId() > 0){
			id = "" + data.getId();
		}
		if (curSelectId != null && curSelectId.equals(id)) {
			holder.mrRadioButton.setChecked(true);
			holder.mrRadioButton.setTextColor(context.getResources().getColor(R.color.color_blue));
		}else{
			holder.mrRadioButton.setChecked(false);
			holder.mrRadioButton.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
		}
		// A new listener is set on every bind, so a reused row reports the entry it now shows, not
		// the one it was first built for.
		holder.mrRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
				if (citySelectListener != null) {
					citySelectListener.onDataSelect(data);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		RadioButton mrRadioButton;
	}
	
	public interface OnDataSelectListener{
		public void onDataSelect(MeetingPointData data);
	}
}
