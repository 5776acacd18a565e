/*
 * Draws completed, paid orders. Each row has an order number, fee, pay time, a panel holding one
 * block per service item, and an evaluation label. The service panel is reused across recycling:
 * surplus child blocks are removed and missing ones are inflated, so the panel ends up with one
 * block per item. While the blocks are filled, the first item with an INIT, GOOD or BAD evaluation
 * sets the label text and enabled state. Whether that item still awaits evaluation is written back
 * into the order entity through setNeedEvaluate.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.PaymentItemData;
import com.velravia.evalet.entity.PaymentOrderData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DensityUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成订单列表适配器
 */
public class FinishOrderAdapter extends BaseAdapter {

	private Context context = null;
	private List <PaymentOrderData> list = null;

	public FinishOrderAdapter(Context context, List <PaymentOrderData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_orderlist, null);
			holder.rll_service_panel = ViewFindUtils.find(convertView, R.id.rll_service_panel);
			holder.tv_order_evaluate = ViewFindUtils.find(convertView, R.id.tv_order_evaluate);
			holder.tv_order_num = ViewFindUtils.find(convertView, R.id.tv_order_num);
			holder.tv_order_cost = ViewFindUtils.find(convertView, R.id.tv_order_cost);
			holder.tv_order_pay_date = ViewFindUtils.find(convertView, R.id.tv_order_pay_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PaymentOrderData data = list.get(position);

		holder.tv_order_num.setText(data.getOrderNo());
		holder.tv_order_cost.setText("￥" + data.getFeeDisplay());
		holder.tv_order_pay_date.setText(data.getPayTime());

		// The label is hidden by default, so a row with no items does not show a label left over
		// from the order it last displayed.
		holder.tv_order_evaluate.setVisibility(View.INVISIBLE);

		ArrayList <PaymentItemData> payments = data.getItems();

		if (payments != null && payments.isEmpty() == false) {
			holder.rll_service_panel.setVisibility(View.VISIBLE);
			// Example: a recycled panel with 3 blocks showing an order of 1 item removes 2 blocks
			// starting at index 1. An order of 4 items keeps all 3 blocks and inflates one more in
			// the loop, because getChildAt(3) returns null.
			int current = holder.rll_service_panel.getChildCount();
			int needSize = payments.size();

			if (current > needSize) {
				holder.rll_service_panel.removeViews(needSize, current - needSize);
			}

			// isSetEvalute stops later items from overriding the label once one has set it;
			// isNeedEvalute records whether that item was still awaiting evaluation.
			boolean isNeedEvalute = false;
			boolean isSetEvalute = false;

			for (int i = 0, len = needSize; i < len; i++) {
				PaymentItemData itemData = payments.get(i);
				View paymentItemView = holder.rll_service_panel.getChildAt(i);

				if (paymentItemView == null) {

					paymentItemView = View.inflate(context, R.layout.item_servie_type_block, null);
					holder.rll_service_panel.addView(paymentItemView);
				}

				ImageView iv_service_type = ViewFindUtils.find(paymentItemView, R.id.iv_service_type);
				TextView tv_service_name = ViewFindUtils.find(paymentItemView, R.id.tv_service_name);

				RequestFactory.loadImage(itemData.getIcon(), iv_service_type,
					R.drawable.icon_service_gray, R.drawable.icon_service_gray);
				tv_service_name.setText(itemData.getName());

				// "NONE" hides the label without setting the flag, so a later item can still show
				// it. "INIT" gives an enabled, padded evaluate button, while "GOOD" and "BAD" give
				// disabled labels with no padding.
				if (isSetEvalute == false) {
					if ("NONE".equals(itemData.getEvaluate()) == false) {
						holder.tv_order_evaluate.setVisibility(View.VISIBLE);
						//未评价
						if ("INIT".equals(itemData.getEvaluate())) {
							holder.tv_order_evaluate.setText("去评价");
							holder.tv_order_evaluate.setEnabled(true);
							holder.tv_order_evaluate.setPadding(DensityUtil.dip2px(context, 24.0f), 0,
								DensityUtil.dip2px(context, 24.0f), 0);
							isSetEvalute = true;
							isNeedEvalute = true;
						} else if ("GOOD".equals(itemData.getEvaluate())) {
							holder.tv_order_evaluate.setText("好评");
							holder.tv_order_evaluate.setEnabled(false);
							holder.tv_order_evaluate.setPadding(0, 0, 0, 0);
							isSetEvalute = true;
						} else if ("BAD".equals(itemData.getEvaluate())) {
							holder.tv_order_evaluate.setText("差评");
							holder.tv_order_evaluate.setEnabled(false);
							holder.tv_order_evaluate.setPadding(0, 0, 0, 0);
							isSetEvalute = true;
						}
					} else {
						holder.tv_order_evaluate.setVisibility(View.GONE);
					}
				}
			}

			// The entity's flag is set here during drawing, so it holds the value from the last
			// time this row was bound.
			data.setNeedEvaluate(isNeedEvalute);
		} else {
			// An order with null or empty items hides the whole service panel, and the evaluation
			// label stays invisible from the default above.
			holder.rll_service_panel.setVisibility(View.GONE);
		}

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
		TextView tv_order_num;
		TextView tv_order_cost;
		TextView tv_order_pay_date;
		LinearLayout rll_service_panel;
		TextView tv_order_evaluate;
	}

}
