/*
 * Shows the signed-in user's in-progress orders in a pull-to-refresh list and lets them tick
 * several orders to pay together. A refresh calls RequestFactory.getDoingOrder, and the result
 * comes back as a Message on mHandler. DoingOrderFragmentHandler then fills the shared list, which
 * the adapter also holds, or switches between the no-data, network-error and logged-out layouts.
 * Ticking a row updates checkItemMap, and from it the total and the pay button. onCreateView must
 * run initView before the adapter is built, and onResume chooses between the login prompt and a
 * refresh each time the page is shown.
 */
package com.velravia.evalet.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.PayActivity;
import com.velravia.evalet.activity.SubOrderDetailActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.adapter.DoingOrderAdapter;
import com.velravia.evalet.entity.DoingOrderData;
import com.velravia.evalet.entity.DoingOrderListData;
import com.velravia.evalet.error.TokenError;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 进行中的订单
 */
public class DoingOrderFragment extends BaseFragment
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Used as the request tag passed to RequestFactory and the adapter, and again in onDestroy to
	 * cancel every request carrying it.
	 */
	public static final String		TAG				= "Request_DoingOrderFragment";

	private RelativeLayout			mRllPayPanel;										// 待付款面板
	private Button					mBtnGoPay;											// 马上支付按钮
	private TextView				mTvSumCostTips, mTvSumCost;							// 待支付提醒文字，待支付总金额
	private RelativeLayout			mRllListPanel;									// 是否有列表的布局
	private EvaletPullToRefreshListView		mEptfDoingOrderList;						// 订单列表
	private ListView				mListviewHistoryOrder;								// 历史订单列表
	private LinearLayout			mLayoutHistoryorderLogout;							// 登出布局
	private Button					mBtnHistoryorderLogin;								// 登录按钮
	private LinearLayout			mLayoutHistoryorderList, mLayoutNetworkError,
		mLlOrderNodata;
	private TextView				mTvRefresh;											// 刷新(错误和无数据都用同样的按钮)
	private Button					mBtnValetNow; // 马上代泊(错误和无数据都用同样的按钮)
	private DoingOrderAdapter		mAdapter		= null;								// 列表适配器
	/**
	 * The adapter is given this same instance, so the list is changed in place and then
	 * notifyDataSetChanged is called; it is never replaced.
	 */
	private ArrayList<DoingOrderData>	list			= new ArrayList<DoingOrderData>();	// 订单列表数据
	private ImageView				mImgHeaderRight;
	/**
	 * Maps order id to its payment for each ticked row; ticking the same id again overwrites the
	 * entry, so each order is counted once in the total.
	 */
	private HashMap<Long, Double>	checkItemMap	= new HashMap<Long, Double>();		// 已经check的数据

	/**
	 * Network requests and adapter actions report back through this handler; see
	 * DoingOrderFragmentHandler for the message codes.
	 */
	private Handler					mHandler		= new DoingOrderFragmentHandler();

	/**
	 * 静态函数，创建本类Fragment
	 * 
	 * @return 创建的本类Fragment
	 */
	public static DoingOrderFragment newInstance(Bundle args) {
		DoingOrderFragment frag = new DoingOrderFragment();
		if (args != null) {
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// Inflated with no parent, so the match-parent layout params are set by hand on the next
		// line.
		View mCurView = inflater.inflate(R.layout.fragment_orderlist, null);
		mCurView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		initView(mCurView);
		// Built after initView because it is attached to mListviewHistoryOrder, which initView
		// assigns.
		mAdapter = new DoingOrderAdapter(this.mFragmentActivity,
			this.mProgressDialog, mHandler, TAG, list);
		this.mListviewHistoryOrder.setAdapter(mAdapter);
		mAdapter.setItemCheckedListener(new DoingOrderAdapter.ItemCheckedListener() {
			@Override
			public void onCheckItem(boolean isChecked, int position,
				DoingOrderData item) {
				if (item != null) {
					if (isChecked) {
						checkItemMap.put(item.getId(), item.getPayment());
					} else {
						checkItemMap.remove(item.getId()); // 如果本来就不存在该key，不会出异常
					}
				}
				// Runs after every toggle, even when item is null, so the pay panel always matches
				// checkItemMap.
				updatePayInfo(); // 更新信息
			}
		});
		return mCurView;
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 *            当前界面视图
	 */
	private void initView(View view) {
		mRllPayPanel = (RelativeLayout) ViewFindUtils.find(view,
			R.id.rll_pay_panel);
		mBtnGoPay = (Button) ViewFindUtils.find(view, R.id.btn_go_pay);
		mTvSumCostTips = (TextView) ViewFindUtils.find(view,
			R.id.tv_sum_cost_tips);
		mTvSumCost = (TextView) ViewFindUtils.find(view, R.id.tv_sum_cost);

		mRllListPanel = (RelativeLayout) ViewFindUtils.find(view,
			R.id.rll_list_panel);
		mLayoutHistoryorderLogout = (LinearLayout) ViewFindUtils.find(view,
			R.id.layout_historyorder_logout);
		mBtnHistoryorderLogin = (Button) ViewFindUtils.find(view,
			R.id.btn_historyorder_login);

		mLayoutHistoryorderList = (LinearLayout) view
			.findViewById(R.id.layout_historyorder_list);
		mLayoutNetworkError = (LinearLayout) view
			.findViewById(R.id.layout_network_error);
		mLayoutNetworkError = (LinearLayout) view
			.findViewById(R.id.layout_network_error);
		mLlOrderNodata = (LinearLayout) view.findViewById(R.id.ll_order_nodata);
		mLlOrderNodata.setVisibility(View.GONE);

		mEptfDoingOrderList = (EvaletPullToRefreshListView) ViewFindUtils.find(
			view, R.id.eptf_historyorder);
		// Pull-to-refresh only from the top; each pull calls getDoingOrder.
		mEptfDoingOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mEptfDoingOrderList.setPtfTag(getClass().getCanonicalName());
		mListviewHistoryOrder = mEptfDoingOrderList
			.getRefreshableView();
		mEptfDoingOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDoingOrder();
			}
		});

		mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
		mTvRefresh.setOnClickListener(this);

		// Looked up in the hosting activity rather than in this fragment's view, so the activity
		// layout must contain this header view.
		mImgHeaderRight = (ImageView) ViewFindUtils.find(mFragmentActivity,
			R.id.img_header_right);
		mImgHeaderRight.setOnClickListener(this);
		mBtnHistoryorderLogin.setOnClickListener(this);
		mListviewHistoryOrder.setOnItemClickListener(this);

		mBtnValetNow = (Button) view.findViewById(R.id.btn_valet_now);
		mBtnValetNow.setOnClickListener(this);
		mBtnGoPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_go_pay:
			goPayNow();
			break;
		case R.id.btn_valet_now:
			goToBookAirValetActivity("VALET"); // 立即代客泊车
			break;
		case R.id.btn_historyorder_login:
			Intent intent = new Intent(this.mFragmentActivity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Records in the shared VariableData that login was started from the order record page
			// before LoginActivity opens.
			VariableData.getInstance().setFromOrderRecode(true);
			startActivity(intent);
			break;
		case R.id.tv_refresh:
			doManualRefresh();
			break;
		// The header icon and the refresh text both run the same network check and refresh.
		case R.id.img_header_right:
			doManualRefresh();
		}

	}

	/**
	 * 跳转至预约代泊界面，未登录时跳转至登录界面
	 * 
	 * @param orderType
	 *            预约订单类型
	 */
	private void goToBookAirValetActivity(String orderType) {
		// 1.登录判断
		if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
			// With no token the user is sent to login and no booking screen opens.
			Intent it = new Intent(mFragmentActivity, LoginActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mFragmentActivity.startActivity(it);
			return;
		}

		Intent intent = new Intent(mFragmentActivity,BookAirValetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_order_type",orderType);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        doItemClickInfoOperation(position);
	}

    /**
     *  响应按条目的处理的跳转操作.
     */
    private void doItemClickInfoOperation(int position){
        if(list.isEmpty())
            return;
        // The position includes header rows, so the header count is subtracted. For example, with
        // 1 header, a tap at position 3 reads list index 2. The modulo then wraps any index past
        // the end back into range.
        position = position - mListviewHistoryOrder.getHeaderViewsCount();
        DoingOrderData order = list.get(position % list.size());
        if (order == null)
            return;
        // Clears the "new" mark and redraws so the row shows as opened.
        order.setNews(false);
        mAdapter.notifyDataSetChanged();// 为了记住点开过的item

        // 1.VALET、PARK、TRANSFER 都转到 代泊界面.
        if ("VALET".equals(order.getServiceType())
                || "PARK".equals(order.getServiceType())
                || "TRANSFER".equals(order.getServiceType())) {
            // Valet point type "S", in any case, opens the H5 valet page with vOrderId set to the
            // order's valet order id; any other type opens the trip index page.
            if ("S".equalsIgnoreCase(order.getValetPointType())) { // 是否是代客泊车
                startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_DAIBO_INFO") + "?vOrderId="
                        + order.getValetOrderId(), true, false);
            }else {
                startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX"), true, false);
            }
        }else if ("BEAUTY".equals(order.getServiceType())){ // 3.美容
            // BEAUTY, MAINTENANCE and WASH orders all open SubOrderDetailActivity with the order
            // id passed as a string.
            Intent orderitent = new Intent(mFragmentActivity,SubOrderDetailActivity.class);
            orderitent.putExtra("intent_key_order_id", order.getId() + "");
            mFragmentActivity.startActivity(orderitent);

        }else if ("MAINTENANCE".equals(order.getServiceType())){ // 4.保养
            Intent orderitent = new Intent(mFragmentActivity,SubOrderDetailActivity.class);
            orderitent.putExtra("intent_key_order_id", order.getId() + "");
            mFragmentActivity.startActivity(orderitent);

        }else if ("WASH".equals(order.getServiceType())){ // 5.洗车
            Intent orderitent = new Intent(mFragmentActivity,SubOrderDetailActivity.class);
            orderitent.putExtra("intent_key_order_id", order.getId() + "");
            mFragmentActivity.startActivity(orderitent);

        }else if (!TextUtils.isEmpty(order.getDetailUrl())){ // 6.包含了H5中型App下单的订单
            // Any other service type opens its detail URL in the in-app browser; with no URL the
            // tap does nothing after marking the row read.
            Intent intent = new Intent(mFragmentActivity,
                    ActionableBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("intent_key_url",
                    order.getDetailUrl());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

	/**
	 * 马上支付功能
	 */
	private void goPayNow() {
		// Builds a comma list from the ticked ids; ids 12 and 34 give ",12,34" and then "12,34".
		// HashMap gives no set order for the ids.
		String idList = "";
		for (Long id : checkItemMap.keySet()) {
			if (id != null)
				idList += "," + id;
		}
		if (idList.length() > 0) {
			// Drops the leading comma; if no id was added, an empty string is sent.
			idList = idList.substring(1);
		}

		Intent intent = new Intent(mFragmentActivity, PayActivity.class);
		intent.putExtra("key_inetnt_orderid_list", idList);
		mFragmentActivity.startActivity(intent);
	}

	/**
	 * 更新支付界面的信息
	 */
	private void updatePayInfo() {
		// The pay button is enabled only while at least one order is ticked.
		if (checkItemMap.isEmpty()) {// 无check的订单
			mBtnGoPay.setEnabled(false);
			mTvSumCost.setText("总价：￥0.00");
			mTvSumCostTips.setText("支持勾选多项订单，合并支付哟");
		} else {// 有check的订单
			mBtnGoPay.setEnabled(true);
			double sumPay = 0;
			for (Double pay : checkItemMap.values()) {
				sumPay += pay;
			}
			// Payments are summed and then divided by 100; for example, 1500 + 2550 = 4050 becomes
			// "40.50".
			DecimalFormat df = new DecimalFormat("##0.00");
			mTvSumCost.setText("总价：￥" + df.format(sumPay / 100));
			mTvSumCostTips.setText("已勾选了" + checkItemMap.size() + "项服务");
		}
	}

	/**
	 * 手动刷新的操作
	 */
	private void doManualRefresh() {
		if (NetStateUtil.isNetworkConnected(mFragmentActivity)) {
			// Starts a list refresh rather than requesting directly, so the pull-to-refresh
			// indicator shows.
			mEptfDoingOrderList.startRefreshList();
		} else {
			// Offline, the list is hidden and the network error layout with the refresh button is
			// shown instead.
			toast("网络异常，请检查网络");
			mLayoutHistoryorderList.setVisibility(View.GONE);
			mLayoutNetworkError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取进行中的订单数据，结果通过mHandler返回
	 */
	private void getDoingOrder() {
		if (NetStateUtil.isNetworkConnected(mFragmentActivity)) {
			// The response is delivered to mHandler as MSG_SERVICE_ORDER_OK,
			// MSG_SERVICE_ORDER_FAIL or MSG_NETWORK_ERROR.
			RequestFactory.getDoingOrder(null,this.mFragmentActivity,
				mHandler, TAG);
		} else {
			// No request will answer here, so the refresh indicator is stopped now or it would
			// keep spinning.
			mEptfDoingOrderList.onRefreshComplete();
			toast("网络异常，请检查网络");
			mLayoutHistoryorderList.setVisibility(View.GONE);
			mLayoutNetworkError.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty token means not logged in: only the login prompt is shown and nothing is
		// requested.
		if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
			// 没有登录时
			this.mLayoutHistoryorderLogout.setVisibility(View.VISIBLE);
			this.mLayoutHistoryorderList.setVisibility(View.GONE);
			this.mLayoutNetworkError.setVisibility(View.GONE);
		} else { // 登录时
			this.mLayoutHistoryorderList.setVisibility(View.VISIBLE);
			this.mRllListPanel.setVisibility(View.VISIBLE);

			this.mLayoutHistoryorderLogout.setVisibility(View.GONE);
			this.mLayoutNetworkError.setVisibility(View.GONE);
			// Refreshes on every resume, so the list reloads when the user returns from paying or
			// from a detail screen.
			doManualRefresh();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged TAG so their results are not delivered after the
		// fragment is destroyed.
		MyRequest.getInstance(getActivity().getApplicationContext(), TAG)
			.cancelRequests(TAG);
	}

	@SuppressLint("HandlerLeak")
	private class DoingOrderFragmentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a successful cancel, the whole list is fetched again.
			case Constants.MSG_CANCELORDEROK: // 重新请求
				getDoingOrder();
				break;
			case Constants.MSG_SERVICE_ORDER_OK:
				serviceOrderOK(msg);
				break;
			case Constants.MSG_SERVICE_ORDER_FAIL:
				// Each failure path stops the refresh indicator before handling the error.
				mEptfDoingOrderList.onRefreshComplete();
				serviceOrderFailError(msg);
				break;
			case Constants.MSG_NETWORK_ERROR:
			case Constants.MSG_CANCELORDER_FAIL: // 请求出错
				mEptfDoingOrderList.onRefreshComplete();
				// A toast is shown only when the payload is a VolleyError; other payloads just end
				// the refresh.
				if (msg.obj instanceof VolleyError) {
					VolleyError error = (VolleyError) msg.obj;
					toast(error.getMessage());
				}
				break;

			}
		}

		/**
		 * 订单成功获取处理
		 * 
		 * @param msg
		 *            handler传入的信息
		 */
		private void serviceOrderOK(Message msg) {
			mEptfDoingOrderList.onRefreshComplete();
			// Payloads of any other type leave the list untouched, and only the indicator is
			// stopped.
			mLayoutHistoryorderList.setVisibility(View.VISIBLE);

			if (msg.obj instanceof DoingOrderListData) {
				DoingOrderListData retOrderData = (DoingOrderListData) msg.obj;

				// 数据为空时的处理
				if (retOrderData == null || retOrderData.getOrderList() == null
					|| retOrderData.getOrderList().isEmpty()) { // 数据为空时
					// An empty or missing order list shows the no-data layout and returns early,
					// leaving list and checkItemMap as they were.
					mRllListPanel.setVisibility(View.GONE);
					mLayoutNetworkError.setVisibility(View.GONE);
					mLlOrderNodata.setVisibility(View.VISIBLE);

					showFinishedOrderList();// 无进行中的数据,显示已完成界面
					return;
				}

				mRllListPanel.setVisibility(View.VISIBLE);
				mLayoutNetworkError.setVisibility(View.GONE);
				mLlOrderNodata.setVisibility(View.GONE);
				// Old rows and ticks are cleared together so no tick points at an order that is
				// gone; updatePayInfo then resets the total to 0.00.
				list.clear();
				checkItemMap.clear();
				updatePayInfo();// 没有勾选的
				list.addAll(retOrderData.getOrderList());
				mAdapter.notifyDataSetChanged();

				// The pay panel is shown only once a non-empty list has loaded.
				mRllPayPanel.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 执行订单处理失败处理
		 * 
		 * @param msg
		 *            handler传入的信息
		 */
		private void serviceOrderFailError(Message msg) {
			if (msg.obj instanceof TokenError) {// TOKEN问题
				// A token error is treated as logged out, so the login prompt replaces the list.
				mLayoutHistoryorderLogout.setVisibility(View.VISIBLE);
				mLayoutHistoryorderList.setVisibility(View.GONE);
				mLayoutNetworkError.setVisibility(View.GONE);
			} else if (msg.obj instanceof VolleyError) {// 网络问题
				VolleyError error = (VolleyError) msg.obj;
				if (error != null) {
					toast(error.getMessage());
					// 返回"没有代泊订单"时按无数据处理
					if (!TextUtils.isEmpty(error.getMessage())
						&& error.getMessage().contains("没有代泊订单")) {
						mRllListPanel.setVisibility(View.GONE);
						mLayoutNetworkError.setVisibility(View.GONE);
						mLlOrderNodata.setVisibility(View.VISIBLE);

						showFinishedOrderList();// 无进行中的数据,显示已完成界面
						return;
					}
				}

				// Every other VolleyError hides the list and shows the network error layout.
				mLayoutHistoryorderList.setVisibility(View.GONE);
				mLlOrderNodata.setVisibility(View.GONE);
				mLayoutNetworkError.setVisibility(View.VISIBLE);
			}
		}

		// 首次加载时无进行中订单就显示已完成
		private void showFinishedOrderList() {
			// Switching happens at most once: it needs the shared first-load flag, and the flag is
			// cleared only after a switch.
			if (!VariableData.getInstance().isFirstLoad())
				return;

			// The switch is made only when the host is OrderRecodeActivity, calling doSwitch(1) on
			// it; under any other host the flag stays set.
			if (getActivity() instanceof OrderRecodeActivity) {
				((OrderRecodeActivity) getActivity()).doSwitch(1);
				VariableData.getInstance().setFirstLoad(false);
			}
		}
	}
}
