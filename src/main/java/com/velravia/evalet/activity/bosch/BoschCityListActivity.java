/*
 * Shows the list of cities as a grid on a head-unit screen. The list is cached as JSON and
 * refreshed from the server. onCreate fills the grid from the cache, then requests a fresh list.
 * The reply arrives as a Message on PickCityHandler, which stores and caches it and switches
 * between the content, error and no-data layouts. Tapping a city opens BoschValetPointActivity
 * with its id, provided the network is up.
 */
package com.velravia.evalet.activity.bosch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.entity.CityData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

public class BoschCityListActivity extends BaseActivity {

	private GridView gv_cityList_bosch;
	private Button btn_citylist_refresh;
	/**
	 * The adapter shares this instance, so it is updated in place with clear/addAll; assigning a
	 * new list would detach the adapter.
	 */
	private ArrayList<CityData> cityList = new ArrayList<CityData>();
	private BoschCityListAdapter cityAdapter;

	/**
	 * Created on the main thread at field init, so handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new PickCityHandler();

	/**
	 * Tags requests so onDestroy can cancel exactly these.
	 */
	public final static String TAG = "Request_BoschCityListActivity";
	private TextView tv_header_center;
	private TextView include_bosch_nodata;
	private LinearLayout ll_cityList_bosch_error;

	private LinearLayout ll_bosch_cityList_content;
	private LinearLayout ll_bosch_scroll_btns_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bosch_city_list);
		// Marks this as a head-unit screen, so a disconnect switches to HomeActivity.
		setIsBoschActivity(true);
		initViews();
		addListeners();
		// bindData runs before the request so cached cities fill cityList first; the progress
		// dialog then shows only when the cache gave nothing.
		bindData();
		requestDataForBosch();
	}

	private void initViews() {
		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
		tv_header_center.setText("城市列表");
		include_bosch_nodata = ViewFindUtils.find(this, R.id.include_bosch_nodata);
		gv_cityList_bosch = ViewFindUtils.find(this, R.id.gv_cityList_bosch);
		ll_cityList_bosch_error = ViewFindUtils.find(this, R.id.ll_cityList_bosch_error);
		btn_citylist_refresh = ViewFindUtils.find(this, R.id.btn_citylist_refresh);
		ll_bosch_cityList_content = (LinearLayout) findViewById(R.id.ll_bosch_cityList_content);
		ll_bosch_scroll_btns_container = (LinearLayout) findViewById(R.id.ll_bosch_scroll_btns_container);
		// The scroll buttons are given the grid so they can scroll it.
		ll_bosch_scroll_btns_container.addView(new ScrollBtnView(this, gv_cityList_bosch));
	}

	private void addListeners() {
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_citylist_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDataForBosch();
			}
		});
	}

	private void requestDataForBosch() {
		// When offline, only the dialog is shown and the layouts stay as they were.
		if (!NetStateUtil.isNetworkConnected(this)) {
			showBoschNetworkDialog();
		} else {
			if (cityList.isEmpty()) {
				// 仅首次获取时显示Dialog,后续从缓存中获取,但仍要后台访问服务器以获取最新数据
				DialogUtil.showBoschProgressDialog(mPDialogBosch,"正在获取城市列表...");
			}
			// The result is delivered to mHandler as MSG_GET_CITY_LIST_OK or
			// MSG_GET_CITY_LIST_FAIL.
			RequestFactory.getCityList(null, this, mHandler, TAG);
		}
	}

	private void bindData() {
		List<CityData> localCityList = FormatUtil.jsonToObject(sUtil.getCityList(this), new TypeToken<List<CityData>>() {
		});
		// When parsing yields null, the list stays empty and the layouts keep their XML
		// visibility.
		if (localCityList != null) {
			cityList.clear();
			cityList.addAll(localCityList);
			ll_bosch_cityList_content.setVisibility(View.VISIBLE);
			ll_cityList_bosch_error.setVisibility(View.GONE);
			include_bosch_nodata.setVisibility(View.GONE);
		}
		cityAdapter = new BoschCityListAdapter(this, cityList, new BoschCityListAdapter.OnCitySelectListener() {
			@Override
			public void onCitySelect(CityData city) {
				if (!NetStateUtil.isNetworkConnected(BoschCityListActivity.this)) {
					showBoschNetworkDialog();
				} else {
					Intent intent = new Intent(BoschCityListActivity.this, BoschValetPointActivity.class);
					// The extra key must match, spelling included, what BoschValetPointActivity
					// reads.
					intent.putExtra("key_inetnt_city_id", city.getId());
					startActivity(intent);
				}
			}
		});
		gv_cityList_bosch.setAdapter(cityAdapter);
	}

	@SuppressLint("HandlerLeak")
	private final class PickCityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including ones the switch does not handle.
			DialogUtil.dismissBoschProgressDialog(mPDialogBosch);
			switch (msg.what) {
			case Constants.MSG_GET_CITY_LIST_OK:// 城市列表请求成功
				boolean isSuccess = false;
				// A non-list obj leaves isSuccess false and shows the no-data layout; an empty
				// list still counts as success and shows an empty grid.
				if (msg.obj instanceof List<?>) {
					List<CityData> obj = (List<CityData>) msg.obj;
					// Every successful reply overwrites the cache, so the next visit shows it
					// immediately.
					String cityData = FormatUtil.objectToJson(obj);
					sUtil.setCityList(BoschCityListActivity.this, cityData);
					if (obj != null) {
						isSuccess = true;
						ll_bosch_cityList_content.setVisibility(View.VISIBLE);
						ll_cityList_bosch_error.setVisibility(View.GONE);
						include_bosch_nodata.setVisibility(View.GONE);
						cityList.clear();
						cityList.addAll(obj);
						cityAdapter.notifyDataSetChanged();
					}
				}
				if (!isSuccess) {
					ll_bosch_cityList_content.setVisibility(View.GONE);
					ll_cityList_bosch_error.setVisibility(View.GONE);
					include_bosch_nodata.setVisibility(View.VISIBLE);
				}
				break;
			case Constants.MSG_GET_CITY_LIST_FAIL:// 请求失败,显示错误布局,可点击刷新
				// The error layout holds the refresh button that reruns requestDataForBosch.
				ll_bosch_cityList_content.setVisibility(View.GONE);
				ll_cityList_bosch_error.setVisibility(View.VISIBLE);
				include_bosch_nodata.setVisibility(View.GONE);
				break;

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests by TAG so no reply reaches the handler after destruction.
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(TAG);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
