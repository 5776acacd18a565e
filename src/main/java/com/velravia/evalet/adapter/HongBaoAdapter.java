/*
 * Shows each red-packet entry as a face price with a yuan sign, a validity date and a description.
 * A "new" corner flag appears only when the entity asks for it. Child views are looked up once per
 * inflated row and kept in a ViewHolder on the row's tag, and every field is rebound for the
 * current position.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.HongBaoData;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.List;

/**
 * 红包列表适配器
 */
public class HongBaoAdapter extends BaseAdapter {

	private Context context = null;
	private List <HongBaoData> list = null;

	public HongBaoAdapter(Context context, List <HongBaoData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_hong_bao, null);
			holder.iv_new_flag = ViewFindUtils.find(convertView, R.id.iv_new_flag);
			holder.tv_hongbao_price = ViewFindUtils.find(convertView, R.id.tv_hongbao_price);
			holder.tv_hongbao_date = ViewFindUtils.find(convertView, R.id.tv_hongbao_date);
			holder.tv_hongbao_desc = ViewFindUtils.find(convertView, R.id.tv_hongbao_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HongBaoData data = list.get(position);

		// Visibility is set in both branches because a recycled row may still show the flag from
		// its previous entry.
		if (data.isShowCornerMark()) {
			holder.iv_new_flag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_new_flag.setVisibility(View.GONE);
		}

		// The face price is appended to the yuan sign as returned, with no formatting applied
		// here.
		holder.tv_hongbao_price.setText("￥" + data.getFacePrice());
		holder.tv_hongbao_date.setText(data.getValidUntil());
		holder.tv_hongbao_desc.setText(data.getComment());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Caches a row's child views, so rebinding a recycled row avoids repeated lookups.
	 */
	private class ViewHolder {
		ImageView iv_new_flag;
		TextView tv_hongbao_price;
		TextView tv_hongbao_date;
		TextView tv_hongbao_desc;
	}

}
