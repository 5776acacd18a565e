/*
 * Shows the signed-in user's finished orders as a paged pull-to-refresh list, and opens a tapped
 * order's detail page in a browser activity. The pull-down and pull-up listeners send list
 * requests whose offset comes from curPager and size. Results come back to
 * FinishOrderFragmentHandler, which merges each page into totalList (the list the adapter shows)
 * and switches between the list, empty, logged-out and network-error panels. doManualRefresh
 * resets paging and starts a refresh, and onResume runs it once after the user opened an order
 * that needed evaluation. curPager is raised before a next-page request and stepped back when that
 * page fails.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.adapter.FinishOrderAdapter;
import com.velravia.evalet.entity.HistoryOrderData;
import com.velravia.evalet.entity.PaymentOrderData;
import com.velravia.evalet.error.TokenError;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FinishOrderFragment extends BaseFragment {

	/**
	 * Used as the tag on every list request and to cancel those requests in onDestroy.
	 */
	public static final String TAG = "Request_FinishOrderFragment";
	/** 刷新开关*/
	private boolean needRefreshList = false;

	private LinearLayout layout_historyorder_logout;
	private Button btn_historyorder_login;
	private LinearLayout layout_historyorder_list;
	private LinearLayout layout_network_error;
	private FinishOrderAdapter mAdapter = null;

	/** pull refresh */
	private EvaletPullToRefreshListView eptf_finish_order_list;
	private ListView listView_historyorder;

	/**分页*/
	private int curPager = 1;
	/**
	 * Page size sent with each request, and also the threshold below which a returned page counts
	 * as the last one.
	 */
	private int size = 8;

	/** 无订单 */
	private LinearLayout ll_order_nodata;

	/**
	 * The adapter gets this same instance, so it is cleared and appended in place rather than
	 * replaced, and notifyDataSetChanged redraws it.
	 */
	private List<PaymentOrderData> totalList = new ArrayList<PaymentOrderData>();
	/**
	 * Passed to every list request so that results arrive in handleMessage.
	 */
	private Handler mHandler = new FinishOrderFragmentHandler();

	private RelativeLayout rll_list_panel;

	/**
	 * 处理订单列表请求的结果，刷新页面状态
	 */
	@SuppressLint("HandlerLeak")
	private class FinishOrderFragmentHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_GET_HISTORYORDER_OK:// 請求成功，有數據
				eptf_finish_order_list.onRefreshComplete();
				layout_historyorder_list.setVisibility(View.VISIBLE);
				layout_network_error.setVisibility(View.GONE);
				List<PaymentOrderData> orders = null;
				HistoryOrderData hos = (HistoryOrderData) msg.obj;
				if (hos != null) {
					orders = hos.getObjects();
				}

				if (orders != null) {
					// Page 1 replaces the accumulated rows; later pages append, e.g. a second page
					// of 8 grows the list from 8 to 16.
					if (curPager == 1) {
						totalList.clear();
					}
					totalList.addAll(orders);
				}

				// 不足一页则没有更多数据
				if ((orders != null) && orders.size() < size) {
					eptf_finish_order_list.noMoreData();
				} else {
					eptf_finish_order_list.hasMoreData();
				}

				// totalList is never null here, so the panel choice depends only on whether any
				// rows have accumulated.
				if ((totalList != null) && !totalList.isEmpty()) {
					rll_list_panel.setVisibility(View.VISIBLE);
					ll_order_nodata.setVisibility(View.GONE);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					rll_list_panel.setVisibility(View.GONE);
					ll_order_nodata.setVisibility(View.VISIBLE);
				}


				break;
			case Constants.MSG_GET_HISTORYORDER_FAIL: // fail
				// Ends the refresh indicator, then falls through to share the token and error
				// handling below.
				eptf_finish_order_list.onRefreshComplete();
				// fall through
			case 22:
				// A token error puts the login prompt in place of the list and error panels.
				if (msg.obj instanceof TokenError) {
					layout_historyorder_logout.setVisibility(View.VISIBLE);
					layout_historyorder_list.setVisibility(View.GONE);
					layout_network_error.setVisibility(View.GONE);
				} else {
					// Only a failed first page swaps the list for the error panel; a failed later
					// page keeps the shown rows and lowers curPager, so the next pull-up asks for
					// the same offset again.
					if (curPager == 1) {
						layout_historyorder_list.setVisibility(View.GONE);
						layout_network_error.setVisibility(View.VISIBLE);
					} else {
						curPager--;
					}
				}

				break;

			// This stops the refresh indicator, steps back a failed next page and leaves the
			// visible panels unchanged.
			case Constants.MSG_NETWORK_ERROR:
				eptf_finish_order_list.onRefreshComplete();
				if (curPager > 1) {
					curPager--;
				}
				break;
			}
		}
	}

	public FinishOrderFragment() {
		super();
	}

	public static FinishOrderFragment newInstance(Bundle bund) {
		FinishOrderFragment fragment = new FinishOrderFragment();
		if (bund != null) {
			fragment.setArguments(bund);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContentView = inflater.inflate(R.layout.fragment_orderlist,
				null);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		initView(mContentView);
		// The adapter needs listView_historyorder from initView, and must be set before
		// doManualRefresh so that results have a view to fill.
		mAdapter = new FinishOrderAdapter(mFragmentActivity, totalList);
		listView_historyorder.setAdapter(mAdapter);
		addListener(mContentView);

		// Requests the first page as soon as the view is built.
		doManualRefresh();
		return mContentView;
	}

	private void initView(View mContentView) {
		layout_historyorder_logout = ViewFindUtils.find(mContentView,
				R.id.layout_historyorder_logout);
		btn_historyorder_login = ViewFindUtils.find(mContentView,
				R.id.btn_historyorder_login);
		layout_network_error = (LinearLayout) mContentView
				.findViewById(R.id.layout_network_error);
		layout_historyorder_list = ViewFindUtils.find(mContentView,
				R.id.layout_historyorder_list);
		ll_order_nodata = ViewFindUtils.find(mContentView, R.id.ll_order_nodata);
		ll_order_nodata.setVisibility(View.GONE);
		eptf_finish_order_list = ViewFindUtils.find(mContentView, R.id.eptf_historyorder);
		eptf_finish_order_list.setPtfTag(this.getClass().getCanonicalName());
		listView_historyorder = eptf_finish_order_list.getRefreshableView();
		rll_list_panel = ViewFindUtils.find(mContentView, R.id.rll_list_panel);
	}

	private void addListener(View mContentView) {
		btn_historyorder_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mFragmentActivity,
						LoginActivity.class);
				// Clears activities above an existing login screen; the order-record flag set next
				// is read outside this fragment.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				VariableData.getInstance().setFromOrderRecode(true);
				startActivity(intent);
			}
		});

		mContentView.findViewById(R.id.tv_refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doManualRefresh();
					}
				});
		// The header's right icon is looked up in the host activity, not in this fragment's view.
		ViewFindUtils.find(mFragmentActivity, R.id.img_header_right)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doManualRefresh();
			}
		});

		eptf_finish_order_list
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Offset is (curPager - 1) * size, so page 1 asks for offset 0 and page 3 for
				// offset 16 with a size of 8.
				curPager = 1;
				RequestFactory.getHistoryOrderListNew(null, mFragmentActivity,
						mHandler,
						TAG, (curPager - 1) * size, size);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When the last page was short, no request is sent and only the refresh animation
				// is ended.
				if (eptf_finish_order_list.isHasMoreData()) {
					if (NetStateUtil
							.isNetworkConnected(mFragmentActivity)) {
						// Raised before the request; the handler lowers it again if this page
						// fails.
						curPager++;
						RequestFactory.getHistoryOrderListNew(
								null,
								mFragmentActivity,
								mHandler,
								TAG,
								(curPager - 1) * size, size);
					} else {
						// While offline on page 1 the error panel is shown; on later pages the
						// loaded rows stay visible.
						if (curPager == 1) {
							layout_historyorder_list
							.setVisibility(View.GONE);
							layout_network_error
							.setVisibility(View.VISIBLE);
						}
						eptf_finish_order_list.onRefreshComplete();
					}

				} else {
					eptf_finish_order_list.onRefreshComplete();
				}

			}
		});

		listView_historyorder
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (totalList.isEmpty()) {
					return;
				}

				// Subtracts header views so that the list position maps to an index in totalList;
				// the modulo then keeps the index below the list size.
				int finalPosition = position - listView_historyorder.getHeaderViewsCount();
				
				VariableData.getInstance().setFromHistory(true);

				PaymentOrderData passOrder = totalList.get(finalPosition % totalList.size());
				// An order awaiting evaluation marks the list for reload when the user comes back.
				needRefreshList = passOrder.isNeedEvaluate();
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("https://m.valet.example/m/2/");
				stringBuilder.append("order/paymentDetail?paymentId=");
				stringBuilder.append(passOrder.getId());
				Intent intent = new Intent(mFragmentActivity,
						ActionableBrowserActivity.class);
				intent.putExtra("intent_key_url", stringBuilder.toString());
				intent.putExtra("intent_key_action", "type_action_order_detail");

				mFragmentActivity.startActivity(intent);
			}
		});

		mContentView.findViewById(R.id.btn_valet_now).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mFragmentActivity,
								HomeActivity.class);
						// Presets the index tab before starting the home activity, then finishes
						// the host activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						VariableData.getInstance().setCurrentTargetTab(HomeActivity.TYPE_INDEAX);
						mFragmentActivity.startActivity(intent);
						mFragmentActivity.finish();
					}
				});

	}

	private void doManualRefresh() {
		// While offline only a toast is shown, plus the error panel when still on page 1, and no
		// refresh starts.
		if (!NetStateUtil.isNetworkConnected(mFragmentActivity)) {
			toast("网络异常，请检查网络");
			if (curPager == 1) {
				layout_historyorder_list.setVisibility(View.GONE);
				layout_network_error.setVisibility(View.VISIBLE);
			}
			return;
		}
		// Resetting to page 1 makes the next successful result replace totalList instead of
		// appending to it.
		curPager = 1;
		eptf_finish_order_list.startRefreshList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty stored token is treated as logged out.
		if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
			// 未登录
			layout_historyorder_logout.setVisibility(View.VISIBLE);
			layout_historyorder_list.setVisibility(View.GONE);
			layout_network_error.setVisibility(View.GONE);
		} else {
			// 已登录
			layout_historyorder_list.setVisibility(View.VISIBLE);
			layout_historyorder_logout.setVisibility(View.GONE);
			layout_network_error.setVisibility(View.GONE);
		}
		
		// Cleared after one refresh, so each tap on an order awaiting evaluation causes at most
		// one reload.
		if(needRefreshList){
			doManualRefresh();
			needRefreshList = false;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every pending request tagged TAG when the fragment is destroyed.
		MyRequest.getInstance(getActivity().getApplicationContext(), TAG).cancelRequests(TAG);
	}

}
