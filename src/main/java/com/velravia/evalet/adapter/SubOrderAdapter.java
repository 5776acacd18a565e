/*
 * Shows a list of SubServiceModelData orders. Each row has an icon, title, place, planned time,
 * finish time, a cancel label and a nested panel of step rows. Rows are reused through a
 * ViewHolder kept in the view's tag. The step panel inside a reused row is trimmed or extended to
 * match the current order's step count, and its existing step views are refilled rather than
 * rebuilt. Cancel clicks on orders not yet cancelled go to the OrderItemEventListener. Step detail
 * clicks open ActionableBrowserActivity on that step's detail page.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.entity.SubServiceModelData;
import com.velravia.evalet.entity.SubServiceStepData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.List;

/**
 * 
 * desc:   订单内容列表
 * 
 */
public class SubOrderAdapter extends BaseAdapter {
	private Context context = null;
	private List<SubServiceModelData> list = null;
	/**
	 * Optional. While it is null, cancel clicks do nothing.
	 */
	private OrderItemEventListener eventListener;
	
	public SubOrderAdapter(Context context, List<SubServiceModelData> list) {
		this.context = context;
		this.list = list;
	}
	
	public void setEventListener(OrderItemEventListener eventListener) {
		this.eventListener = eventListener;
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_sub_order, null);
			holder.iv_service_type = (ImageView) ViewFindUtils.find(convertView, R.id.iv_service_type);			
			holder.ll_step_panel = (LinearLayout) ViewFindUtils.find(convertView, R.id.ll_step_panel);
			holder.ll_finish_time = (LinearLayout) ViewFindUtils.find(convertView, R.id.ll_finish_time);
			holder.tv_service_title = (TextView) ViewFindUtils.find(convertView, R.id.tv_service_title);
			holder.tv_service_cost = (TextView) ViewFindUtils.find(convertView, R.id.tv_service_cost);
			// Hidden once when the row is inflated. Binding sets its text but never changes its
			// visibility.
			holder.tv_service_cost.setVisibility(View.GONE);
			holder.tv_devider_v = (TextView) ViewFindUtils.find(convertView, R.id.tv_devider_v);
			holder.tv_service_point = (TextView) ViewFindUtils.find(convertView, R.id.tv_service_point);
			holder.tv_service_plan_time = (TextView) ViewFindUtils.find(convertView, R.id.tv_service_plan_time);
			holder.tv_finish_time = (TextView) ViewFindUtils.find(convertView, R.id.tv_finish_time);
			holder.tv_cancle_order = (TextView) ViewFindUtils.find(convertView, R.id.tv_cancle_order);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final SubServiceModelData data = list.get(position);
		// icon_service_gray is passed for both drawable arguments of loadImage.
		RequestFactory.loadImage(data.getIconUrl(), holder.iv_service_type, 
				R.drawable.icon_service_gray, R.drawable.icon_service_gray);
		holder.tv_service_title.setText(data.getName());
		holder.tv_service_cost.setText("￥" + data.getFeeDisplay());
		holder.tv_service_point.setText(data.getPosition());
		String text = data.getPlanTime();
		// A plan time at midnight shows only its date part
		if(text != null && text.endsWith("00:00")){
			// Keeps the part before the first space, so "day 00:00" shows "day". A value with no
			// space stays whole in strs[0].
			String[] strs = text.split(" ");
			holder.tv_service_plan_time.setText(strs[0]);
		}else {
			holder.tv_service_plan_time.setText(text == null ? "" : text);
		}

		// The finish-time row appears only for status "FINISH". Hiding it otherwise keeps a
		// recycled row from showing an earlier order's time.
		if("FINISH".equals(data.getStatus())){
			holder.tv_finish_time.setText(data.getStopTime());
			holder.ll_finish_time.setVisibility(View.VISIBLE);
		} else {
			holder.ll_finish_time.setVisibility(View.GONE);
		}

		// Cancelled orders show "已取消" (cancelled) in gray; others show "取消订单" (cancel order) in
		// the link color.
		final boolean isCancled = "CANCEL".equals(data.getStatus());
		if(isCancled){
			holder.tv_cancle_order.setText("已取消");
			holder.tv_cancle_order.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
		} else {
			holder.tv_cancle_order.setText("取消订单");
			holder.tv_cancle_order.setTextColor(context.getResources().getColor(R.color.textcolor_procotol));
		}
		// The label and its divider show for cancelled orders and for cancellable ones. Status
		// "CANCEL" shows them even when isCancelable is false.
		holder.tv_cancle_order.setVisibility(isCancled || data.isCancelable() ? View.VISIBLE : View.GONE);

		holder.tv_devider_v.setVisibility(isCancled || data.isCancelable() ? View.VISIBLE : View.GONE);

		holder.tv_cancle_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancelled order's label still receives clicks, but they are ignored here.
				if(!isCancled){
					if(eventListener != null){
						eventListener.cancleServiceOrder(position, data);
					}
				}
			}
		});

		List<SubServiceStepData> stepdatas = data.getSteps();
		if (stepdatas != null && !stepdatas.isEmpty()) {
			holder.ll_step_panel.setVisibility(View.VISIBLE);
			// Extra step views left from a longer order are removed from the end. For example, 5
			// old views and 3 steps removes the views at indexes 3 and 4.
			int oldCount = holder.ll_step_panel.getChildCount();
			int newCount = stepdatas.size();
			if(oldCount > newCount){
				holder.ll_step_panel.removeViews(newCount, oldCount - newCount);
			}

			for(int n = 0; n < stepdatas.size(); n++){
				final SubServiceStepData stepData = stepdatas.get(n);
				// A null child means the panel has fewer views than steps. A new step row is
				// inflated and appended, so child n always lines up with step n.
				View itemView = holder.ll_step_panel.getChildAt(n);
				if(itemView == null){
					itemView = View.inflate(context, R.layout.item_sub_order_step, null);
					holder.ll_step_panel.addView(itemView);
				}

				TextView tv_step_name = (TextView) ViewFindUtils.find(itemView, R.id.tv_step_name);
				TextView tv_step_status = (TextView) ViewFindUtils.find(itemView, R.id.tv_step_status);
				TextView tv_step_time = (TextView) ViewFindUtils.find(itemView, R.id.tv_step_time);
				TextView tv_step_detail = (TextView) ViewFindUtils.find(itemView, R.id.tv_step_detail);
				// The size is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
				// scaling it a second time as sp.
				float fontsize = context.getResources().getDimensionPixelSize(R.dimen.fontsize14);
				tv_step_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				tv_step_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				tv_step_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				tv_step_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				tv_step_name.setText(stepData.getName());
				tv_step_status.setText(stepData.getStatusDisplay());
				// Steps without a stop time show "--".
				if(TextUtils.isEmpty(stepData.getStopTime())){
					tv_step_time.setText("--");
				} else {
					tv_step_time.setText(stepData.getStopTime());
				}

				// The detail link appears on every step of orders that are neither cancelled nor
				// of type "WASH". Otherwise the step shows "--" in light black and its click is
				// ignored.
				final boolean hasDetailBtn = !isCancled && !"WASH".equals(data.getType());
				if(!hasDetailBtn){
					tv_step_detail.setText("--");
					tv_step_detail.setTextColor(context.getResources().getColor(R.color.textcolor_black_light));
				} else {
					tv_step_detail.setText(Html.fromHtml("<u>详情</u>"));
					tv_step_detail.setTextColor(context.getResources().getColor(R.color.textcolor_procotol));
				}

				tv_step_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(hasDetailBtn){
							Intent intent = new Intent(context, ActionableBrowserActivity.class);
							// The step id goes into the stepId query parameter. A second extra
							// passes the chat action to the browser activity.
							intent.putExtra("intent_key_url", "https://m.evalet.example/m/2/uc/order/stepDetail.html?stepId=" + stepData.getId());
							intent.putExtra("intent_key_action", "type_action_chat");
							context.startActivity(intent);
						}
					}
				});
			}
		}else {
			// With null or empty steps the panel is hidden. Its old child views remain and are
			// reused or trimmed on a later bind.
			holder.ll_step_panel.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private final class ViewHolder{
		ImageView iv_service_type;
		LinearLayout ll_step_panel;
		LinearLayout ll_finish_time;
		TextView tv_service_title;
		TextView tv_service_cost;
		TextView tv_devider_v;
		TextView tv_service_point;
		TextView tv_service_plan_time;
		TextView tv_finish_time;
		TextView tv_cancle_order;
	}
	
	/**
	 * Receives the row position and order when the cancel label of an order that is not yet
	 * cancelled is clicked.
	 */
	public interface OrderItemEventListener{
		void cancleServiceOrder(int position, SubServiceModelData subServiceModelData);
	}
}
