/*
 * Binds a list of DaiBoDianItem entries to rows inflated from item_valet_point, reusing each row
 * through a ViewHolder kept in the view's tag. Each row shows the point name. It also shows or
 * hides the is_show_or_not label, based on the order type given to the constructor and the item's
 * isDaibo flag.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.DaiBoDianItem;

import java.util.List;

public class PickValetPointAdapter extends BaseAdapter {
	private Context context = null;
	private List<DaiBoDianItem> list = null;
	/**
	 * Set once in the constructor. When it equals "PARK", every row hides its is_show_or_not
	 * label, whatever the item says.
	 */
	private String bizOrderType = "";
	
	public PickValetPointAdapter(Context context, List<DaiBoDianItem> list, String type) {
		this.context = context;
		this.list = list;
		this.bizOrderType = type;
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
			convertView = View.inflate(context, R.layout.item_valet_point, null);
			holder.tv_valet_name = (TextView) convertView.findViewById(R.id.tv_valet_name);
			holder.is_show_or_not = (TextView) convertView.findViewById(R.id.is_show_or_not);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		DaiBoDianItem item = list.get(position);

		// The label is visible only when the type is not "PARK" and isDaibo is false. For example,
		// type "" with isDaibo false shows it, and type "" with isDaibo true hides it.
		if(!bizOrderType.isEmpty() && "PARK".equals(bizOrderType)){
			holder.is_show_or_not.setVisibility(View.GONE);
		} else if(item.isDaibo()){
			holder.is_show_or_not.setVisibility(View.GONE);
		} else {
			holder.is_show_or_not.setVisibility(View.VISIBLE);
		}

		holder.tv_valet_name.setText(item.getPointName());
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_valet_name;
		TextView is_show_or_not;
	}
}
