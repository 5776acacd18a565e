/*
 * Lists SimpleSelectedData entries as radio buttons in reused item_city_point rows. It checks the
 * row whose key equals the selection id given through setCurSelectId. A row's key is its numeric
 * id when that id is positive, and otherwise its code, so one string can match either form.
 * Clicking a row redraws the list and passes its entry to the listener; the adapter never changes
 * the selection itself.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.SimpleSelectedData;

import java.util.List;

public class SimpleDataSelectAdapter extends BaseAdapter {
	private Context context = null;
	private List<SimpleSelectedData> list = null;
	/**
	 * Compared with each row's key. While it is null, no row is checked.
	 */
	private String curSelectId;
	private OnDataSelectListener citySelectListener;
	
	public SimpleDataSelectAdapter(Context context, List<SimpleSelectedData> list, OnDataSelectListener citySelectListener) {
		this.context = context;
		this.list = list;
		this.citySelectListener = citySelectListener;
	}
	
	/**
	 * Takes effect on the next redraw, such as one from notifyDataSetChanged or a row click.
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
		final SimpleSelectedData data = list.get(position);
		// The message is shown only when the name is empty and the message is not. Otherwise the
		// name is shown, even if it is empty.
		if(TextUtils.isEmpty(data.getName()) && !TextUtils.isEmpty(data.getMessage())){
			holder.mrRadioButton.setText(data.getMessage());
		} else {
			holder.mrRadioButton.setText(data.getName());
		}
		String code = data.getCode();
		// Key choice: id 7 gives "7", and id 0 with code "A1" gives "A1". With id 0 and a null
		// code, the key is null and never equals a selection id.
		String id = "";
		if(data.getId() > 0){
			id = "" + data.getId();
		} else {
			id = code;
		}
		if (curSelectId != null && curSelectId.equals(id)) {
			holder.mrRadioButton.setChecked(true);
			holder.mrRadioButton.setTextColor(context.getResources().getColor(R.color.color_blue));
		}else{
			holder.mrRadioButton.setChecked(false);
			holder.mrRadioButton.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
		}
		// Each bind sets a new listener, so a recycled row reports the entry it now shows.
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
		public void onDataSelect(SimpleSelectedData data);
	}
}
