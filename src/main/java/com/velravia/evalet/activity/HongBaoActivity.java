/*
 * Shows the user's red envelope list in a pull-to-refresh list, with header and banner buttons
 * that lead to the exchange and HongBaoMofaActivity screens. Paging uses startIndex as a page
 * number: pulling down resets it to 0, and pulling up advances it while more data is flagged.
 * loadData turns the page into an item offset for RequestFactory.getRedbagList. HongBaoHandler
 * then appends the results to datas, or rolls the page back when a request fails.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.HongBaoAdapter;
import com.velravia.evalet.entity.HongBaoData;
import com.velravia.evalet.entity.HongBaoListData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import java.util.ArrayList;

/**
 * 我的红包
 *
 */
public class HongBaoActivity extends BaseActivity {

	public static final String TAG = "Request_HongBaoActivity";
	
	private ImageView iv_header_left;
	
	private TextView tv_header_center;
	
	private Button btn_header_right;
	
	private View rll_mofa;
	
	private ProgressDialog mProgressDialog;
	
	private EvaletPullToRefreshListView eptf_hongbao_list;
	
	private ListView lv_hongbao_list;
	
	/**
	 * Page number, not item offset; a failed load moves it back so that the same page is requested
	 * next time.
	 */
	private int startIndex;
	
	private HongBaoAdapter hongBaoAdapter;
	
	/**
	 * The adapter holds this same list, so later changes reach it through notifyDataSetChanged.
	 */
	private ArrayList<HongBaoData> datas = new ArrayList<HongBaoData>();
	
	private Handler mHandler = new HongBaoHandler();

	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hongbao);
		
		initVariables();
		initViews();
		addListener();
		bindData();
	}
	
	private void initVariables(){
		
		mProgressDialog = new ProgressDialog(this);
		// One dialog is reused for every list request.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void initViews(){
		
		iv_header_left = (ImageView) ViewFindUtils.find(this, R.id.iv_header_left);
		tv_header_center = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
		btn_header_right = (Button) ViewFindUtils.find(this, R.id.btn_header_right);
		
		rll_mofa = ViewFindUtils.find(this, R.id.rll_mofa);
		
		eptf_hongbao_list = (EvaletPullToRefreshListView) ViewFindUtils.find(this, R.id.eptf_hongbao_list);
		lv_hongbao_list = eptf_hongbao_list.getRefreshableView();
		eptf_hongbao_list.setEmptyView(findViewById(R.id.ll_empty_view));
		
		tv_header_center.setText("红包");
		
		btn_header_right.setVisibility(View.VISIBLE);
		btn_header_right.setText(Html.fromHtml("兑换"));
	}
	
	private void addListener(){
		
		iv_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		eptf_hongbao_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startIndex = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The has-more flag is set by redBagListDataOK; without it the pull ends at once
				// and no request is sent.
				if(!eptf_hongbao_list.isHasMoreData()){
					eptf_hongbao_list.onRefreshComplete();
					return;
				}
				// Advanced before the request; both failure paths decrement it again.
				startIndex ++;
				loadData();
			}
			
		});
		
		rll_mofa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(HongBaoMofaActivity.class, false);
			}
		});
		
		btn_header_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ExchangeActivity.class, false);
			}
		});
	}
	
	private void bindData(){
		loadData();
	}
	
	private void loadData(){
		
		if(!NetStateUtil.isNetworkConnected(this)){
			toast("网络异常，请检查网络！");
			eptf_hongbao_list.onRefreshComplete();
			if(startIndex > 0){
				startIndex --;
			}
			return ;
		}
		
		// The offset is page times page size, e.g. startIndex 2 asks for items from 20, 10 at a
		// time.
		RequestFactory.getRedbagList(this, mProgressDialog, mHandler, 
				TAG, startIndex * pageSize, pageSize, "receiving");
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(TAG);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	private class HongBaoHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case Constants.GET_REDBAG_LIST_OK:
				redBagListDataOK(msg);
				break;
			case Constants.MSG_NETWORK_ERROR:
			case Constants.GET_REDBAG_LIST_FAIL:
				redBagListDataFailed(msg);
				break;
			}
		}

		private void redBagListDataOK(Message msg) {
			
			eptf_hongbao_list.onRefreshComplete();
			
			if(msg.obj instanceof HongBaoListData){
				rll_mofa.setVisibility(View.VISIBLE);
				HongBaoListData hongBaoListData = (HongBaoListData) msg.obj;
				// Page 0 replaces the list, so a pull-down drops earlier pages.
				if(startIndex == 0){
					datas.clear();
				}
				ArrayList<HongBaoData> arrayList = hongBaoListData.getObjects();
				// A page shorter than pageSize ends paging, e.g. 7 items of 10. A full page of 10
				// keeps paging on, and an empty next page then ends it.
				if(arrayList == null || arrayList.isEmpty() || arrayList.size() < pageSize){
					eptf_hongbao_list.noMoreData();
				}else{
					eptf_hongbao_list.hasMoreData();
				}
				if(arrayList != null){
					datas.addAll(arrayList);
				}
				// The adapter is created once, on the first successful reply, and bound to datas.
				if(hongBaoAdapter == null){
					hongBaoAdapter = new HongBaoAdapter(HongBaoActivity.this, datas);
					lv_hongbao_list.setAdapter(hongBaoAdapter);
				}
				hongBaoAdapter.notifyDataSetChanged();
			}
		}

		private void redBagListDataFailed(Message msg) {
			
			eptf_hongbao_list.onRefreshComplete();
			if(startIndex > 0){
				startIndex --;
			}
			
			// Only a VolleyError payload shows a toast and hides the banner; other failure
			// payloads just end the refresh.
			if(msg.obj instanceof VolleyError){
				VolleyError error = (VolleyError) msg.obj;
				toast(error.getMessage());
				rll_mofa.setVisibility(View.GONE);
			}
		}
	}
}
