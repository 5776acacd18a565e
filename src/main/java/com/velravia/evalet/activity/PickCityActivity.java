/*
 * Lets the user pick a city from a grid and returns the chosen city's id and name to the calling
 * screen as an activity result. If LocationUtil already holds a city, it is shown at once;
 * otherwise a location lookup starts, and its result comes back through the same handler that
 * receives the city list reply. The grid is first filled from the city list cached in sUtil. When
 * a connection is available, a network fetch then replaces that list and refreshes the cache.
 * Backing out returns RESULT_CANCELED.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.CityPointAdapter;
import com.velravia.evalet.entity.CityData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.LocationUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 选择城市
 */

public class PickCityActivity extends BaseActivity {

    public static final String TAG = "Request_PickCityActivity";
    /**
     * One handler receives both the location results and the city list request results, and it is
     * created at field initialisation so it exists before bindData passes it out.
     */
    private Handler mHandler = new PickCityHandler();
    private ProgressDialog mProgressDialog;
    /**
     * This list is shared with cityPointAdapter, so updates clear and refill it in place and then
     * notify the adapter; reassigning the field would leave the grid showing the old list.
     */
    private ArrayList<CityData> cityList = new ArrayList<CityData>();
    private TextView tv_cur_city;
    private TextView tv_header_center;
    private GridView gv_cityList;
    private CityPointAdapter cityPointAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_city);
        // The dialog must exist before bindData, because the city list request is handed it.
        mProgressDialog= new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // initView must run before bindData, which writes to the views it looks up.
        initView();
        addListeners();
        bindData();
    }

    private void bindData() {
        tv_header_center.setText("选择城市");
        // A new lookup starts only when no location is held or its city name is empty; LOCATION_OK
        // or LOCATION_FAIL then arrives on mHandler.
        BDLocation curLocation = LocationUtil.getInstance().getCurLocation();
        if(null != curLocation && !StringUtils.isEmpty(curLocation.getCity())){
            tv_cur_city.setText(curLocation.getCity());
        }else {
            LocationUtil.getInstance().myLocation(this,mHandler);
        }
        // Reads the JSON cached by an earlier successful fetch; if the conversion yields null, the
        // list stays as it was.
        List<CityData> cityData = FormatUtil.jsonToObject(sUtil.getCityList(this),
                new TypeToken<List<CityData>>(){});
        if(null != cityData){
            cityList.clear();
            cityList.addAll(cityData);
        }
        // With no connection, only the cached list is shown, and no request or error message
        // follows.
        if(NetStateUtil.isNetworkConnected(this)){
            RequestFactory.getCityList(mProgressDialog, this, mHandler, TAG);
        }
        cityPointAdapter = new CityPointAdapter(this, cityList, new CityPointAdapter.OnCitySelectListener() {
            @Override
            public void onCitySelect(CityData cityData) {
                Intent intent =  new Intent();
                // The caller reads the result under these two extras keys; RESULT_OK together with
                // finish ends the screen on the first tap.
                intent.putExtra("key_inetnt_city_id", cityData.getId());
                intent.putExtra("key_inetnt_city_name", cityData.getCityName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        gv_cityList.setAdapter(cityPointAdapter);
    }

    private void initView() {
        tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
        tv_cur_city = ViewFindUtils.find(this, R.id.tv_cur_city_location);
        gv_cityList = ViewFindUtils.find(this, R.id.gv_cityList);
    }

    private void addListeners() {
        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private final class PickCityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.LOCATION_FAIL:
                    // Each failure starts another lookup with the same handler, and this class
                    // sets no retry limit.
                    LocationUtil.getInstance().myLocation(PickCityActivity.this, mHandler);
                    break;
                case Constants.LOCATION_OK:
                    tv_cur_city.setText(LocationUtil.getInstance().getCurLocation().getCity());
                    break;
                case Constants.MSG_GET_CITY_LIST_OK:
                    List<CityData> cityData = (List<CityData>) msg.obj;
                    // The list is serialised and cached before the null check, so the next visit
                    // starts from this data.
                    String cityStr = FormatUtil.objectToJson(cityData);
                    sUtil.setCityList(PickCityActivity.this, cityStr);
                    if(null != cityData){
                        cityList.clear();
                        cityList.addAll(cityData);
                        cityPointAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.MSG_GET_CITY_LIST_FAIL:
                    toast("获取城市列表失败");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under this screen's TAG, the same tag given to RequestFactory in
        // bindData.
        MyRequest.getInstance(this, TAG).cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED explicitly lets the caller tell a back-out from a pick.
        setResult(RESULT_CANCELED);
        finish();
    }
}
