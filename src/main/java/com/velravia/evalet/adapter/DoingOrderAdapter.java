/*
 * Binds a list of in-progress orders to rows. Each row shows the name, status, location, creation
 * time and an icon, plus either a cost or a cancel link, an unread marker and a checkbox for
 * combined payment. getView caches each row's child views in a ViewHolder stored as the row's tag,
 * then rebinds every field and click listener for the current position, so a recycled row does not
 * keep another order's state. Checking a row writes the choice back into the order entity and
 * reports it through ItemCheckedListener. Cancelling first asks for confirmation in a dialog, then
 * hands the order id to RequestFactory.cancelOrder along with the progress dialog, handler and
 * request tag given to the constructor.
 */
package com.velravia.evalet.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.DoingOrderData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.TUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.List;

/**
 * 进行中订单列表适配器
 */
public class DoingOrderAdapter extends BaseAdapter {

	private Context context = null;
	private List <DoingOrderData> list = null;
	private ItemCheckedListener itemCheckedListener;
	private ProgressDialog mProgressDialog;
	/**
	 * The handler and request tag are not used for drawing; they are only forwarded to
	 * RequestFactory.cancelOrder when the user confirms a cancel.
	 */
	private Handler mHandler;
	private String requestTag = "";

	/**
	 * Called after a row's checkbox is toggled, with the new checked state, the row position and
	 * the order it belongs to; it is set via setItemCheckedListener and may be left null, in which
	 * case toggles only update the entity.
	 */
	public interface ItemCheckedListener {
		void onCheckItem(boolean isCheck, int position, DoingOrderData data);
	}

	public void setItemCheckedListener(ItemCheckedListener itemCheckedListener) {
		this.itemCheckedListener = itemCheckedListener;
	}

	public DoingOrderAdapter(Context context, ProgressDialog mProgressDialog, Handler mHandler, String requestTag,
		List <DoingOrderData> list) {
		this.context = context;
		this.list = list;
		this.mProgressDialog = mProgressDialog;
		this.mHandler = mHandler;
		this.requestTag = requestTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_doing_order, null);
			holder.tv_service_name = ViewFindUtils.find(convertView, R.id.tv_service_name);
			holder.tv_service_status = ViewFindUtils.find(convertView, R.id.tv_service_status);
			holder.tv_service_point = ViewFindUtils.find(convertView, R.id.tv_service_point);
			holder.tv_service_time = ViewFindUtils.find(convertView, R.id.tv_service_time);
			holder.tv_service_cost = ViewFindUtils.find(convertView, R.id.tv_service_cost);
			holder.cb_check_service = ViewFindUtils.find(convertView, R.id.cb_check_service);
			holder.iv_service_type = ViewFindUtils.find(convertView, R.id.iv_service_type);
			holder.tv_message_tips = ViewFindUtils.find(convertView, R.id.tv_message_tips);
			holder.tv_service_cancel = ViewFindUtils.find(convertView, R.id.tv_service_cancel);
			holder.rll_left_panel = ViewFindUtils.find(convertView, R.id.rll_left_panel);
			// A tap on the panel is forwarded to the checkbox with performClick, which toggles it
			// and runs the checkbox listener bound below, so both tap targets share one code path.
			final CheckBox checkBoxTemp = holder.cb_check_service;
			holder.rll_left_panel.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					checkBoxTemp.performClick();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DoingOrderData data = list.get(position);

		holder.tv_service_name.setText(data.getName());
		// A PARK order whose status reads "INIT" and whose valet order status is -1 is labelled as
		// a self-service parking reservation; every other order shows the status display text from
		// the entity.
		if ("PARK".equals(data.getServiceType()) && "INIT".equals(String.valueOf(data.getStatus()))
			&& data.getValetOrderStatus() == -1) {
			holder.tv_service_status.setText("自助停车预约");
		} else {
			holder.tv_service_status.setText(data.getStatusDisplay());
		}

		holder.tv_service_point.setText(data.getPosition());
		holder.tv_service_time.setText(data.getCreateTime());
		holder.tv_service_cost.setText("￥" + data.getPaymentDisplay());

		// Only orders that are neither VALET nor PARK show a cost. For those two types the cost is
		// hidden, and the cancel link appears while the valet order status is below 2: a status of
		// 1 shows it, a status of 2 hides it.
		if (!"VALET".equals(data.getServiceType()) && !"PARK".equals(data.getServiceType())) {
			holder.tv_service_cost.setVisibility(View.VISIBLE);
			holder.tv_service_cancel.setVisibility(View.GONE);
		} else {
			holder.tv_service_cost.setVisibility(View.GONE);
			if (data.getValetOrderStatus() < 2) {
				holder.tv_service_cancel.setVisibility(View.VISIBLE);
			} else {
				holder.tv_service_cancel.setVisibility(View.GONE);
			}
		}

		RequestFactory.loadImage(data.getIcon(), holder.iv_service_type,
			R.drawable.icon_service_gray, R.drawable.icon_service_gray);

		// The checked state comes from the entity, not the view, because a recycled row still
		// holds the previous order's checkbox state.
		holder.cb_check_service.setChecked(data.isCheck());

		// Selection is offered only when the order allows combined payment and is payable, and the
		// click handler checks the same pair again before changing anything.
		if (data.isCombinePay() && data.isPayable()) {
			holder.rll_left_panel.setVisibility(View.VISIBLE);
			holder.cb_check_service.setVisibility(View.VISIBLE);
		} else {
			holder.cb_check_service.setVisibility(View.GONE);
			holder.rll_left_panel.setVisibility(View.GONE);
		}

		// Listeners are rebound on every call, so the captured data and position match the row now
		// shown rather than the one the view was created for.
		holder.cb_check_service.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (data.isCombinePay() && data.isPayable()) {
					data.setCheck(((CheckBox) v).isChecked());

					if (itemCheckedListener != null) {
						itemCheckedListener.onCheckItem(((CheckBox) v).isChecked(), position, data);
					}
				}
			}
		});

		holder.tv_service_cancel.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {

				// An id of zero or less shows a toast and stops before any dialog appears.
				if (data.getValetOrderId() <= 0) {
					TUtil.s(context, "获取订单信息失败");
					return;
				}

				DialogUtil.showConfirmDialog(context, "服务提示", "您确定要取消订单吗？",
					new DialogUtil.DialogClickListener <String>() {

						@Override public void onClickOk(String t) {
							RequestFactory.cancelOrder(mProgressDialog, context, mHandler, requestTag,
								String.valueOf(data.getValetOrderId()));
						}

						@Override public void onClickCancle() {

						}
					});
			}
		});

		// The unread-message marker follows the entity's news flag and is set on every bind.
		holder.tv_message_tips.setVisibility((data.isNews() ? View.VISIBLE : View.GONE));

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
	 * Holds the row's child views, found once when the row is inflated and reused through the view
	 * tag.
	 */
	private final class ViewHolder {
		TextView tv_service_name;
		TextView tv_service_status;
		TextView tv_service_point;
		TextView tv_service_time;
		TextView tv_service_cost;
		CheckBox cb_check_service;
		ImageView iv_service_type;
		TextView tv_message_tips;
		TextView tv_service_cancel;
		RelativeLayout rll_left_panel;
	}

}
