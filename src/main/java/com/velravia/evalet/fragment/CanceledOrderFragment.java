/*
 * Shows the user's cancelled orders as a paged pull-to-refresh list. Pull-down or a manual refresh
 * sets curPager to 1, and pull-up advances it. Both send a RequestFactory request, tagged with
 * TAG, with offset (curPager-1)*size and this fragment's Handler. The Handler fills totalList,
 * which the adapter shares, and decides whether more pages exist. It switches between the list,
 * empty, network-error and logged-out panels, and it steps curPager back when a later page fails
 * so the next pull-up retries that page.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.adapter.CanceledOrderAdapter;
import com.velravia.evalet.entity.CancledOrderData;
import com.velravia.evalet.entity.CancledOrderListData;
import com.velravia.evalet.error.TokenError;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;

public class CanceledOrderFragment extends BaseFragment{
	public static CanceledOrderFragment newInstance(Bundle args){
		CanceledOrderFragment fragment = new CanceledOrderFragment();
		if(args != null){
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	public static final String TAG = "Request_CanceledOrderFragment";
	private LinearLayout layout_historyorder_logout;
	private LinearLayout layout_historyorder_list;
	private Button btn_historyorder_login;
	private EvaletPullToRefreshListView eptf_canceled_order_list;
	private ListView listView_historyorder;
	private CanceledOrderAdapter mAdapter = null;
	private RelativeLayout rll_list_panel;
	private LinearLayout ll_order_nodata;
	private TextView tv_refresh;
	private LinearLayout layout_network_error;// 无网络错误界面
	
	/**
	 * One-based page index. A request asks for offset (curPager-1)*size, so page 3 with size 8
	 * starts at row 16.
	 */
	private int curPager = 1;
	/**
	 * Page size; a reply with fewer rows than this marks the end of the list.
	 */
	private int size = 8;
	
	/**
	 * Holds every loaded page. The adapter is given this same list, so changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CancledOrderData> totalList = new ArrayList<CancledOrderData>();
	/**
	 * Passed to every RequestFactory call in this class; its handleMessage reacts to the result
	 * codes.
	 */
	private Handler mHandler = new CandeledOrderFragmentHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderlist, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Views must be found before the adapter and listeners are attached, and the first load
		// starts only once both are in place.
		initView(view);
		bindData();
		addListener(view);
		
		doManualRefresh();
		return view;
	}
	
	private void bindData() {
		mAdapter = new CanceledOrderAdapter(mFragmentActivity,totalList);
		listView_historyorder.setAdapter(mAdapter);
	}
	
	private void initView(View view){
		layout_historyorder_logout = (LinearLayout) ViewFindUtils.find(view, R.id.layout_historyorder_logout);
		btn_historyorder_login = (Button) ViewFindUtils.find(view, R.id.btn_historyorder_login);
		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
		layout_network_error = (LinearLayout) view.findViewById(R.id.layout_network_error);
		layout_historyorder_list = (LinearLayout) view.findViewById(R.id.layout_historyorder_list);
		rll_list_panel = (RelativeLayout) ViewFindUtils.find(view, R.id.rll_list_panel);
		ll_order_nodata = (LinearLayout) view.findViewById(R.id.ll_order_nodata);
		ll_order_nodata.setVisibility(View.GONE);
		eptf_canceled_order_list = (EvaletPullToRefreshListView) ViewFindUtils.find(view, R.id.eptf_historyorder);
		eptf_canceled_order_list.setPtfTag(getClass().getCanonicalName());
		listView_historyorder = eptf_canceled_order_list.getRefreshableView();
	}
	
	private void addListener(View view){
		btn_historyorder_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mFragmentActivity,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				VariableData.getInstance().setFromOrderRecode(true);
				startActivity(intent);
			}
		});
		
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doManualRefresh();
			}
		});
		
		// This header button lives in the host activity's layout, not this fragment's view, so it
		// is looked up through mFragmentActivity.
		ViewFindUtils.find(mFragmentActivity,R.id.img_header_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doManualRefresh();
			}
		});
	
		eptf_canceled_order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads from offset 0; the handler then clears totalList before
				// adding the reply.
				curPager = 1;
				RequestFactory.getCanceledOrderListNew(null, mFragmentActivity, mHandler, TAG, (curPager-1)*size, size);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no more data, only the spinner is stopped and no request is sent.
				if(!eptf_canceled_order_list.isHasMoreData()){
					eptf_canceled_order_list.onRefreshComplete();
					return;
				}
				
				if(!NetStateUtil.isNetworkConnected(mFragmentActivity)){
					// The error panel replaces the list only on page 1; otherwise the already
					// loaded rows stay visible.
					if(curPager == 1){
						layout_historyorder_list.setVisibility(View.GONE);
						layout_network_error.setVisibility(View.VISIBLE);
					}
					eptf_canceled_order_list.onRefreshComplete();
					return ;
				}
				
				// Advanced before sending, so a failure must undo it; the FAIL and network-error
				// cases in the handler decrement it.
				curPager++;
				RequestFactory.getCanceledOrderListNew(null, mFragmentActivity, mHandler, TAG, (curPager-1)*size, size);
			}
		});
		
		view.findViewById(R.id.btn_valet_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mFragmentActivity, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				VariableData.getInstance().setCurrentTargetTab(HomeActivity.TYPE_INDEAX);
				mFragmentActivity.startActivity(intent);
				// The target tab is stored before HomeActivity starts, and then this activity is
				// closed.
				mFragmentActivity.finish();
			}
		});
	}
	
	/**
	 * Online, it resets to page 1 and starts the list refresh. Offline, it toasts, shows the error
	 * panel when on page 1, and stops any spinner.
	 */
	protected void doManualRefresh() {
		if(NetStateUtil.isNetworkConnected(mFragmentActivity)){
			curPager = 1;
			eptf_canceled_order_list.startRefreshList();
		}else{
			toast("网络异常，请检查网络");
			if(curPager == 1){
				layout_historyorder_list.setVisibility(View.GONE);
				layout_network_error.setVisibility(View.VISIBLE);
			}
			eptf_canceled_order_list.onRefreshComplete();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// With no stored token, the login prompt replaces the list; either way, any earlier
		// network-error panel is hidden.
		if(TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))){
			layout_historyorder_logout.setVisibility(View.VISIBLE);
			layout_historyorder_list.setVisibility(View.GONE);
			layout_network_error.setVisibility(View.GONE);
		}else{
			layout_historyorder_list.setVisibility(View.VISIBLE);
			layout_historyorder_logout.setVisibility(View.GONE);
			layout_network_error.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class CandeledOrderFragmentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 已取消订单列表请求成功
			case Constants.MSG_GET_CANCELEDORDER_OK:
				// The spinner is stopped and panels are reset before the early return below, so a
				// reply of the wrong type still ends the refresh.
				eptf_canceled_order_list.onRefreshComplete();
				layout_historyorder_list.setVisibility(View.VISIBLE);
				layout_network_error.setVisibility(View.GONE);
				CancledOrderListData data = null;
				if(msg.obj instanceof CancledOrderListData){
					data = (CancledOrderListData) msg.obj;
				}
				if(data == null){
					return ;
				}
				ArrayList<CancledOrderData> objects = data.getObjects();
				if(objects != null){
					// Page 1 replaces the list; later pages append.
					if(curPager == 1){
						totalList.clear();
					}
					totalList.addAll(objects);
				}
				//判断是否有更多
				if(objects != null && objects.size() < size){
					// Example: with size 8, a reply of 5 rows turns pull-up loading off, while
					// exactly 8 rows keeps it on, so one more request may return 0 rows.
					eptf_canceled_order_list.noMoreData();
				}else{
					eptf_canceled_order_list.hasMoreData();
				}
				// The no-data panel shows when nothing was merged; the adapter is refreshed only
				// when there are rows.
				if(totalList.isEmpty()){
					rll_list_panel.setVisibility(View.GONE);
					ll_order_nodata.setVisibility(View.VISIBLE);
				}else{
					rll_list_panel.setVisibility(View.VISIBLE);
					ll_order_nodata.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// 已取消订单列表请求失败
			case Constants.MSG_GET_CANCELEDORDER_FAIL:
				eptf_canceled_order_list.onRefreshComplete();
				// A token failure shows the login panel whatever page was being loaded.
				if(msg.obj instanceof TokenError){
					layout_historyorder_logout.setVisibility(View.VISIBLE);
					layout_historyorder_list.setVisibility(View.GONE);
					layout_network_error.setVisibility(View.GONE);
				}else{
					if(curPager == 1){
						layout_historyorder_list.setVisibility(View.GONE);
						layout_network_error.setVisibility(View.VISIBLE);
					}else{
						// A failed later page is undone, e.g. 3 back to 2, so the next pull-up
						// requests page 3 again.
						curPager--;
					}
				}
				break;
			// 结束下拉刷新状态
			case Constants.MSG_NETWORK_ERROR:
				// Message -1 ends the refresh spinner and steps back a failed next page.
				eptf_canceled_order_list.onRefreshComplete();
				// The guard keeps curPager from dropping below 1.
				if(curPager > 1){
					curPager--;
				}
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy cancels requests under the simple class name; this call cancels those
		// queued under TAG, the tag every request in this class uses.
		MyRequest.getInstance(getActivity().getApplicationContext(), TAG).cancelRequests(TAG);
	}
	
}
