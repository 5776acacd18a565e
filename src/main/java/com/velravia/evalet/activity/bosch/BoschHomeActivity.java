/*
 * Shows the home screen's three image buttons and keeps track of whether the signed-in user has a
 * current trip. Each time the screen resumes it asks RequestFactory for trip info, as long as
 * there is a network connection and a stored token. BoschHomeHandler receives the reply on the
 * main thread and stores haveOrder and vorderId. The click listeners then read those two fields:
 * they either open the order detail screen with the order id, or fall back to a phone call or to
 * the city list. Requests sent under TAG are cancelled when the activity is destroyed.
 */
package com.velravia.evalet.activity.bosch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.entity.TripInfo;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

public class BoschHomeActivity extends BaseActivity {

	public static final String TAG = "Request_BoschHomeActivity";

	private ImageView iv_home_book, iv_home_airport, iv_home_order;

	/**
	 * Both fields start empty and are only filled from the latest trip reply, so clicks made
	 * before the first reply take the no-order paths.
	 */
	private boolean haveOrder = false;
	private String vorderId = "";

	private Handler mHandler = new BoschHomeHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bosch_home);
		this.setIsBoschActivity(true);

		initViews();
		addListeners();

		if (!NetStateUtil.isNetworkConnected(this)) {
			this.showBoschNetworkDialog();
		}
	}

	/**
	 * The request is repeated on every resume, so returning from another screen refreshes the
	 * order state and the order icon.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 获取订单
		requestDataForBosch();
	}

	private void initViews() {
		iv_home_book = ViewFindUtils.find(this, R.id.iv_home_book);
		iv_home_airport = ViewFindUtils.find(this, R.id.iv_home_airport);
		iv_home_order = ViewFindUtils.find(this, R.id.iv_home_order);
	}

	private void addListeners() {
		// 点击客服按钮 -> 如果有有效的订单，打开该订单，否则，拨打客服电话
		iv_home_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three conditions must hold to open the order: a trip flag, a non-empty order
				// id and a stored token. If any one fails, for example because there is no token
				// after sign-out, the button places a phone call instead.
				if (haveOrder && !TextUtils.isEmpty(vorderId)
						&& !TextUtils.isEmpty(sUtil.getToken(BoschHomeActivity.this))) {
					if (!NetStateUtil.isNetworkConnected(BoschHomeActivity.this)) {
						showBoschNetworkDialog();
						return;
					}
					Intent intent = new Intent(BoschHomeActivity.this,
							BoschOrderDetailActivity.class);
					intent.putExtra("key_inetnt_order_id", vorderId);
					startActivity(intent);
				} else {
					// 拨打客服电话
					boschCallPhone("联系客服", "4000000000");
				}
			}
		});

		// 点击机场按钮->城市列表
		iv_home_airport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetStateUtil.isNetworkConnected(BoschHomeActivity.this)) {
					showBoschNetworkDialog();
					return;
				}
				Intent intent = new Intent(BoschHomeActivity.this,
						BoschCityListActivity.class);
				startActivity(intent);
			}
		});

		// 点击订单图标->订单详情
		iv_home_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetStateUtil.isNetworkConnected(BoschHomeActivity.this)) {
					showBoschNetworkDialog();
					return;
				}

				// An empty id or token makes the click do nothing, although the icon is normally
				// hidden in that case anyway.
				if (TextUtils.isEmpty(vorderId) || TextUtils.isEmpty(sUtil.getToken(BoschHomeActivity.this))) {
					return;
				}

				Intent intent = new Intent(BoschHomeActivity.this,
						BoschOrderDetailActivity.class);
				intent.putExtra("key_inetnt_order_id", vorderId);
				startActivity(intent);
			}
		});
	}

	private void requestDataForBosch() {
		// With no network or no token the request is skipped without any message, and the previous
		// haveOrder and vorderId stay in place.
		if (!NetStateUtil.isNetworkConnected(this) || TextUtils.isEmpty(sUtil.getToken(this))) {
			return;
		} else {
			// 请求当前订单信息
			RequestFactory.getHomeTripInfo(this, null, mHandler, TAG);
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the in-flight requests that were tagged with TAG, so no reply reaches the
		// handler after the screen has gone.
		MyRequest.getInstance(this, TAG).cancelRequests(TAG);
	}

	private class BoschHomeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, whatever its type.
			DialogUtil.dismissBoschProgressDialog(mPDialogBosch);

			switch (msg.what) {
			// 当前订单信息
			case Constants.GET_TRIP_INFO_OK:
				// The instanceof test also rejects a null obj, and any other message type leaves
				// the state unchanged.
				if (!(msg.obj instanceof TripInfo)) {
					return;
				} else {
					TripInfo info = (TripInfo) msg.obj;
					if (null != info) {
						haveOrder = info.isHaveRoute();
						vorderId = info.getOrderId();

						// The order icon is shown only when both the flag and the id are present.
						// For example, haveOrder true with an empty id hides it.
						if (haveOrder && !TextUtils.isEmpty(vorderId)) {
							iv_home_order.setVisibility(View.VISIBLE);
						} else {
							iv_home_order.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
		}
	}
}
