/*
 * Loads one order, chosen by the id passed in the intent extra, and renders it according to its
 * business type and numeric status. requestDataForBosch sends the detail request, and
 * BoschOrderDetailHandler routes the reply to one of three views: the content, the error panel or
 * the no-data text. bindData fills the labels and stores orderStatus and driverPhoneNum. The
 * bottom panel's click handler reads those two fields to decide between reassigning a driver and
 * placing a call. When a driver assignment succeeds, the detail is requested again, which re-runs
 * bindData.
 */
package com.velravia.evalet.activity.bosch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.entity.DetailData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

public class BoschOrderDetailActivity extends BaseActivity {

	public static final String TAG = "Request_BoschOrderDetailActivity";

	private TextView tv_header_center, tv_bosch_orderdetail_nodata,
			tv_bosch_orderdetail_status, tv_bosch_orderdetail_address,
			tv_bosch_orderdetail_time, tv_bosch_orderdetail_driver,
			tv_bosch_orderdetail_pickCarNo, tv_bosch_orderdetail_btntip;
	private ImageView iv_bosch_orderdetail_icon;
	private LinearLayout ll_bosch_orderdetail_operate, ll_cityList_bosch_error;
	private Button btn_citylist_refresh;
	private ScrollView sl_bosch_orderdetail_content;

	/**
	 * driverPhoneNum is only overwritten when the reply carries a driver, so it can still hold the
	 * number from an earlier bind.
	 */
	private String orderId, driverPhoneNum = "";
	/**
	 * orderStatus is -2 until a non-type-1 order has been bound, because bindData never updates it
	 * for business type 1.
	 */
	private int orderStatus = -2;
	/**
	 * detailData stays null until the first successful reply, and requestDataForBosch uses it to
	 * show the progress dialog only on the first load.
	 */
	private DetailData detailData = null;

	private BoschOrderDetailHandler mHandler = new BoschOrderDetailHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bosch_order_detail);
		this.setIsBoschActivity(true);

		orderId = this.getIntent().getStringExtra(
				"key_inetnt_order_id");

		initViews();
		addListeners();

		if (!NetStateUtil.isNetworkConnected(this)) {
			this.showBoschNetworkDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extra is read again on each resume, so the request always uses the intent's current
		// id.
		orderId = this.getIntent().getStringExtra(
				"key_inetnt_order_id");

		requestDataForBosch();
	}

	private void initViews() {
		// 标题栏和返回键
		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
		tv_header_center.setText("订单详情");

		// 可滚动的容器
		sl_bosch_orderdetail_content = ViewFindUtils.find(this,
				R.id.sl_bosch_orderdetail_content);

		// 底部操作按钮
		ll_bosch_orderdetail_operate = ViewFindUtils.find(this,
				R.id.ll_bosch_orderdetail_operate);
		// 订单状态的图标
		iv_bosch_orderdetail_icon = ViewFindUtils.find(this,
				R.id.iv_bosch_orderdetail_icon);
		// 无数据
		tv_bosch_orderdetail_nodata = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_nodata);

		// 订单状态
		tv_bosch_orderdetail_status = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_status);
		// 地址
		tv_bosch_orderdetail_address = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_address);
		// 时间
		tv_bosch_orderdetail_time = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_time);
		// 代泊员
		tv_bosch_orderdetail_driver = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_driver);
		// 密码
		tv_bosch_orderdetail_pickCarNo = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_pickCarNo);
		// 底部按钮文字
		tv_bosch_orderdetail_btntip = ViewFindUtils.find(this,
				R.id.tv_bosch_orderdetail_btntip);

		// 请求失败的界面和按钮
		ll_cityList_bosch_error = ViewFindUtils.find(this,
				R.id.ll_cityList_bosch_error);
		btn_citylist_refresh = ViewFindUtils.find(this,
				R.id.btn_citylist_refresh);
	}

	private void addListeners() {
		// 返回
		findViewById(R.id.iv_header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// 请求数据失败后，刷新按钮
		btn_citylist_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetStateUtil.isNetworkConnected(BoschOrderDetailActivity.this)) {
					showBoschNetworkDialog();
					return;
				}

				// Without an order id the refresh button does nothing, because the detail request
				// needs the id.
				if (!TextUtils.isEmpty(orderId)) {
					DialogUtil.showBoschProgressDialog(mPDialogBosch, "正在获取订单信息...");
					RequestFactory.getOrderDetail(null, BoschOrderDetailActivity.this,
							mHandler, TAG, orderId);
				}
			}
		});

		// 底部按钮操作
		ll_bosch_orderdetail_operate.setOnClickListener(new View.OnClickListener() {

			// The branch is chosen from the last bound status. -1 asks the server to assign a
			// driver. 2, 3 and 4 call customer service. Every other value calls driverPhoneNum.
			// For example, status 6 dials the pickup driver that bindData stored.
			@Override
			public void onClick(View v) {
				// 未接单 -> 重新派单
				if (orderStatus == -1) {
					if (!NetStateUtil.isNetworkConnected(BoschOrderDetailActivity.this)) {
						showBoschNetworkDialog();
						return;
					} else {
						DialogUtil.showBoschProgressDialog(mPDialogBosch, "正在分配代泊员，请稍后...");
						RequestFactory.allocationJieCheDriver(BoschOrderDetailActivity.this,
								ll_bosch_orderdetail_operate, mHandler, TAG, orderId);
					}
				} 
				// 已接车，已到达停车场 -> 联系客服
				else if (orderStatus >= 2 && orderStatus < 5) {
					// 拨打客服电话
					boschCallPhone("联系客服", "4000000000");
				} 
				else {
					// 其它的 -> 联系代泊员
					boschCallPhone("联系代泊员", driverPhoneNum);
				}
			}
		});
	}

	/**
	 * The request is skipped silently with no network or no id. Later reloads, such as on resume
	 * or after a driver assignment, run without a dialog because detailData is already set.
	 */
	private void requestDataForBosch() {
		if (!NetStateUtil.isNetworkConnected(this) || TextUtils.isEmpty(orderId)) {
			return;
		} else {
			if (detailData == null) {
				DialogUtil.showBoschProgressDialog(mPDialogBosch, "正在获取订单信息...");
			}

			RequestFactory.getOrderDetail(null, this, mHandler, TAG, orderId);
		}
	}

	private void bindData(DetailData info) {
		// Business type 1 shows only the type and the car park name and hides the bottom panel, so
		// orderStatus keeps its previous value.
		if (info.getBizType() == 1) {
			tv_bosch_orderdetail_status.setText("订单类型：自助停车单");
			tv_bosch_orderdetail_address.setText("停车场："
					+ info.getVparkName());

			tv_bosch_orderdetail_status.setVisibility(View.VISIBLE);
			tv_bosch_orderdetail_address.setVisibility(View.VISIBLE);
			tv_bosch_orderdetail_time.setVisibility(View.GONE);
			tv_bosch_orderdetail_driver.setVisibility(View.GONE);
			tv_bosch_orderdetail_pickCarNo.setVisibility(View.GONE);
			ll_bosch_orderdetail_operate.setVisibility(View.GONE);
		} else {
			orderStatus = info.getStatus();
			
			// Each text defaults to empty, so a missing nested object shows a label with nothing
			// after it rather than null.
			String address = "", time = "", driverName = "", carPwd = "", driverStatus = "";

			// status < 3 接停车类型
			if (orderStatus < 3) {
				// Statuses below 3 read the drop-off meeting point, the reservation and the
				// driver. Status 3 reads the car park, the parking time and the card number. Above
				// 3 the pickup-side objects are read. For example, status 4 takes the pickup
				// meeting point's terminal, the pickup reservation time and the card number.
				if (info.getValetpointMeetingAddress() != null) {
					address = info.getValetpointMeetingAddress().getAirTerminal();
				}

				if (info.getInReserve() != null) {
					time = info.getInReserve().getPlanTimeDisplay();
				}

				// 代泊员
				if (info.getDesignator() != null) {
					driverName = info.getDesignator().getDesigname();
					// The driver's phone is stored here for the bottom button's "contact driver"
					// call.
					driverPhoneNum = info.getDesignator().getPhone();
				}
			} 
			// status == 3  已停车
			else if (orderStatus == 3) {
				// 停车场
				address = info.getVparkName();
				// 停车时间
				time = info.getFromtimeDisplay();
				// 密码
				carPwd = info.getPickupcardNo();
			} 
			// status > 3 取车类型
			else {
				if (info.getPickupValetpointMeetingAddress() != null) {
					address = info.getPickupValetpointMeetingAddress().getAirTerminal();
				}
				
				if (info.getOutReserve() != null) {
					time = info.getOutReserve().getPlanTimeDisplay();
				}
				
				// 代泊员
				if (info.getPickupDesignator() != null) {
					driverName = info.getPickupDesignator().getDesigname();
					driverPhoneNum = info.getPickupDesignator().getPhone();
				}
				
				// 密码
				carPwd = info.getPickupcardNo();
			}

			// 订单状态  -1未接单(重新派单) 0接车代泊员已分配 1接车中 2已接车 3已停车 4取车预约 5取车代泊员已分配 ...
			if (orderStatus == -1) {
				// Before a driver accepts, only the meeting point and the time are shown, and the
				// button offers driver reassignment through the -1 click path.
				driverStatus = "代泊预约";
				// 地址
				tv_bosch_orderdetail_address.setText("汇合点：" + address);
				// 时间
				tv_bosch_orderdetail_time.setText("预约时间：" + time);

				tv_bosch_orderdetail_address.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_time.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_driver.setVisibility(View.GONE);
				tv_bosch_orderdetail_pickCarNo.setVisibility(View.GONE);
				
				tv_bosch_orderdetail_btntip.setText("已到达汇合点");
			}
			 else if (orderStatus == 0 || orderStatus == 1) {
				 driverStatus = (orderStatus == 0) ? "接车代泊员已分配" : "接车中";
				// 地址
				tv_bosch_orderdetail_address.setText("汇合点：" + address);
				// 时间
				tv_bosch_orderdetail_time.setText("预约时间：" + time);
				// 代泊员
				tv_bosch_orderdetail_driver.setText("代泊员：" + driverName);

				tv_bosch_orderdetail_address.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_time.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_driver.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_pickCarNo.setVisibility(View.GONE);
				
				tv_bosch_orderdetail_btntip.setText("联系代泊员");
			} 
			else if (orderStatus == 2) {
				// After the car is taken only the meeting point is shown, and a click on the
				// bottom panel calls customer service because 2 falls in the 2 to 4 range.
				driverStatus = "已接车";
				// 地址
				tv_bosch_orderdetail_address.setText("汇合点：" + address);

				tv_bosch_orderdetail_address.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_time.setVisibility(View.GONE);
				tv_bosch_orderdetail_driver.setVisibility(View.GONE);
				tv_bosch_orderdetail_pickCarNo.setVisibility(View.GONE);
				
				tv_bosch_orderdetail_btntip.setText("预约取车");
			} 
			else if (orderStatus == 3 || info.getStatus() == 4) {
				// This test is the same as orderStatus == 4. Both statuses show the car park, time
				// and pickup code, and the time label differs: parking time for 3, reservation
				// time for 4.
				if (orderStatus == 3) {
					driverStatus = "已停车";
					// 停车时间
					tv_bosch_orderdetail_time.setText("停车时间：" + time);
				} else {
					driverStatus = "取车预约";
					// 停车时间
					tv_bosch_orderdetail_time.setText("预约时间：" + time);
				}

				// 停车场
				tv_bosch_orderdetail_address.setText("停车场：" + address);
				// 密码
				tv_bosch_orderdetail_pickCarNo.setText("取车密码：" + carPwd);

				tv_bosch_orderdetail_address.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_time.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_pickCarNo.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_driver.setVisibility(View.GONE);
				
				tv_bosch_orderdetail_btntip.setText("联系客服");
				
			} 
			else if (orderStatus < 9) {
				// Statuses 5 to 8 show every field. A status below -1 also lands here, with an
				// empty status label.
				if (orderStatus == 5) {
					driverStatus = "取车代泊员已分配";
				} else if (orderStatus == 6) {
					driverStatus = "取车中";
				} else if (orderStatus == 7) {
					driverStatus = "车辆已到达交车点";
				} else if (orderStatus == 8) {
					driverStatus = "已取车";
				}

				// 地址
				tv_bosch_orderdetail_address.setText("汇合点：" + address);
				// 时间
				tv_bosch_orderdetail_time.setText("预约时间：" + time);
				// 代泊员
				tv_bosch_orderdetail_driver.setText("代泊员：" + driverName);
				// 密码
				tv_bosch_orderdetail_pickCarNo.setText("取车密码：" + carPwd);

				tv_bosch_orderdetail_address.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_time.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_driver.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_pickCarNo.setVisibility(View.VISIBLE);
				
				tv_bosch_orderdetail_btntip.setText("联系代泊员");
			} 
			else {
				// Statuses 9 and above hide all detail fields. Values above 11 leave the status
				// label empty.
				if (orderStatus == 9) {
					driverStatus = "已付款";
				} else if (orderStatus == 10) {
					driverStatus = "已完成";
				} else if (orderStatus == 11) {
					driverStatus = "已关闭";
				}

				tv_bosch_orderdetail_address.setVisibility(View.GONE);
				tv_bosch_orderdetail_time.setVisibility(View.GONE);
				tv_bosch_orderdetail_driver.setVisibility(View.GONE);
				tv_bosch_orderdetail_pickCarNo.setVisibility(View.GONE);
			}

			tv_bosch_orderdetail_status.setText("订单状态：" + driverStatus);
			tv_bosch_orderdetail_status.setVisibility(View.VISIBLE);
			
			// 订单状态图标 和 底部按钮
			// 已付款，已完成和已关闭时，底部按钮和订单状态icon都隐藏
			if (orderStatus >= -1 && orderStatus < 9) {
				// 未接单的时候，没有icon显示
				if (orderStatus == -1){
					iv_bosch_orderdetail_icon.setVisibility(View.GONE);
				}else{
					iv_bosch_orderdetail_icon.setVisibility(View.VISIBLE);
				}
				
				// 已停车的时候，如果已经预约了取车，那么底部也不需要显示按钮
				if(orderStatus == 3 && info.getOutReserve()!=null){
					// Once parked, a pickup reservation that already exists removes the bottom
					// panel, so the customer-service call for status 3 is only offered before
					// booking.
					ll_bosch_orderdetail_operate.setVisibility(View.GONE);
				}else{
					ll_bosch_orderdetail_operate.setVisibility(View.VISIBLE);
				}
			} else {
				// Statuses 9 and above, and any below -1, hide the bottom panel.
				ll_bosch_orderdetail_operate.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the in-flight requests under TAG so that late replies do not touch views after
		// the activity is destroyed.
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(TAG);
	}

	@SuppressLint("HandlerLeak")
	private final class BoschOrderDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the progress dialog, including replies to driver assignment and
			// to refresh.
			DialogUtil.dismissBoschProgressDialog(mPDialogBosch);

			switch (msg.what) {
			// 请求失败
			case Constants.MSG_GETDETAIL_FAIL:
				// A failed request shows the error panel, whose refresh button re-sends the same
				// detail request.
				sl_bosch_orderdetail_content.setVisibility(View.GONE);
				ll_cityList_bosch_error.setVisibility(View.VISIBLE);
				tv_bosch_orderdetail_nodata.setVisibility(View.GONE);
				break;
				
			// 订单详情
			case Constants.MSG_GETDETAIL_OK:
				if ((msg.obj instanceof DetailData)) {
					detailData = (DetailData) msg.obj;
					if (detailData != null) {
						sl_bosch_orderdetail_content.setVisibility(View.VISIBLE);
						ll_cityList_bosch_error.setVisibility(View.GONE);
						tv_bosch_orderdetail_nodata.setVisibility(View.GONE);
						
						bindData(detailData);
						// The return skips the fallback below. That fallback runs only when obj is
						// not a DetailData (a null obj counts), and shows the no-data text.
						return;
					}
				}
				sl_bosch_orderdetail_content.setVisibility(View.GONE);
				ll_cityList_bosch_error.setVisibility(View.GONE);
				tv_bosch_orderdetail_nodata.setVisibility(View.VISIBLE);
				
				break;
				
				//给订单分配带坡员
			case Constants.MSG_GET_JIECHEDRIVER_FAIL:
				// 接车代泊员繁忙
				DialogUtil.showBoschConfirmDialog(BoschOrderDetailActivity.this, "代泊员繁忙", "泊哥已忙翻，请稍后再试", "再次召唤", "取消", new DialogUtil.DialogClickListener<String>() {
					
					@Override
					public void onClickOk(String s) {
						// "Summon again" retries the assignment with the same order id and passes
						// the same bottom panel view as before.
						DialogUtil.showBoschProgressDialog(mPDialogBosch, "正在分配代泊员，请稍后...");
						RequestFactory.allocationJieCheDriver(BoschOrderDetailActivity.this,
								ll_bosch_orderdetail_operate, mHandler, TAG, orderId);
					}
					@Override
					public void onClickCancle() {
					}
				});
				
				break;
				
			// 重新请求订单详情
			case Constants.MSG_GET_JIECHEDRIVER_OK:
				// A successful assignment reloads the detail, so bindData picks up the new status
				// and driver.
				requestDataForBosch();
				break;
			}
		}
	}
}
