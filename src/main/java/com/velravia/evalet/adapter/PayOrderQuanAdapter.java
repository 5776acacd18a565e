/*
 * Lists coupons that can be applied to an order being paid. Each row has a name, a validity date,
 * an optional remaining-days note and a checkbox that reflects whether the coupon is bound.
 * Tapping a row's panel toggles the checkbox and then tells the OnListItemClickListner which
 * checkbox and position were hit, leaving the caller to decide what the selection means.
 * setDataList swaps the backing list and redraws.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.PayOrderQuanData;
import com.velravia.evalet.listener.OnListItemClickListner;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 支付订单优惠券列表适配器
 */
public class PayOrderQuanAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList <PayOrderQuanData> list = null;

	private OnListItemClickListner listItemClickListner;

	public PayOrderQuanAdapter(Context context, ArrayList <PayOrderQuanData> list) {
		this.context = context;
		this.list = list;
	}

	public void setListItemClickListner(OnListItemClickListner listItemClickListner) {
		this.listItemClickListner = listItemClickListner;
	}

	/**
	 * Replaces the list reference outright and calls notifyDataSetChanged, so the list view
	 * queries the count and rows again.
	 */
	public void setDataList(ArrayList <PayOrderQuanData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_payop_quan, null);
			holder.tv_quan_name = ViewFindUtils.find(convertView, R.id.tv_quan_name);
			holder.tv_quan_expire = ViewFindUtils.find(convertView, R.id.tv_quan_expire);
			holder.tv_remaining_days = ViewFindUtils.find(convertView, R.id.tv_remaining_days);
			holder.rd_selected = ViewFindUtils.find(convertView, R.id.rd_selected);
			holder.ll_selecte_panel = ViewFindUtils.find(convertView, R.id.ll_selecte_panel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayOrderQuanData data = list.get(position);

		holder.tv_quan_name.setText(data.getCouponName());
		holder.tv_quan_expire.setText(data.getValidDate());

		// A null or empty remaining-days string hides the view. Otherwise the text is set and the
		// view shown again, since a recycled row may have hidden it.
		if (TextUtils.isEmpty(data.getRemainingDays())) {
			holder.tv_remaining_days.setVisibility(View.GONE);
		} else {
			holder.tv_remaining_days.setText(data.getRemainingDays());
			holder.tv_remaining_days.setVisibility(View.VISIBLE);
		}

		// The checkbox is reset from the entity's bound flag on every bind, so a toggle the
		// listener does not store into the entity is lost once the row is redrawn.
		holder.rd_selected.setChecked(data.isBind());

		final CheckBox rd_selected = holder.rd_selected;

		holder.ll_selecte_panel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox before the listener runs, so the listener sees
				// the new checked state.
				rd_selected.performClick();

				if (listItemClickListner != null) {
					listItemClickListner.onItemClick(rd_selected, position);
				}
			}
		});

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

	private class ViewHolder {
		TextView tv_quan_name;
		TextView tv_quan_expire;
		TextView tv_remaining_days;
		CheckBox rd_selected;
		View ll_selecte_panel;
	}

}
