/*
 * Lists the car parks a valet serves and lets the user pick one. onCreate reads the order type and
 * finds the views, then builds itemClickListener in addListeners, and only after that creates the
 * adapter in bindData, which needs that listener. bindData also reads the valet and current park
 * ids and requests the list through RequestFactory.getValetParkList. PickCarParkHandler receives
 * the list, preselects the current park and hands the list to the adapter. Choosing a park returns
 * its id, name, address and coordinates with RESULT_OK, while the map action opens
 * ParkLotMapActivity.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.PickCarParkAdapter;
import com.velravia.evalet.entity.CarParkData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择停车场
 */
public class PickCarParkActivity extends BaseActivity {

	public static final String TAG = "Request_PickCarParkActivity";
	/**
	 * Intent keys for the input (valet id, current park id) and for the returned park id, name and
	 * address.
	 */
	public static final String INTENT_KEY_VALET_ID="intent_key_valet_id";
	public static final String INTENT_KEY_PARK_ID="intent_key_park_id";
	public static final String INTENT_KEY_PARK_NAME="intent_key_park_name";
	public static final String INTENT_KEY_PARK_ADDRESS="intent_key_park_address";
	
	// 停车场列表
	private ListView lv_car_park;
	// 适配器
	private PickCarParkAdapter pickCarParkAdapter;
	private ProgressDialog mProgressDialog;
	private TextView tv_header_center;
	private Handler mHandler=new PickCarParkHandler();
	//适配器listview item内部控件点击事件
	private PickCarParkAdapter.ItemClickListener itemClickListener;
	//当前管家ID
	private String valetId = "";
	//停车场ID
	private String carParkId="";
	private String bizOrderType = "";

	//停车场列表数据
	public List<CarParkData> carParkList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_car_park);
		// 加载网络数据的对话框
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setCanceledOnTouchOutside(false);

		// The order type from key_order_type is passed unchanged to the park-list request; it is
		// null when the caller leaves it out.
		bizOrderType = getIntent().getStringExtra("key_order_type");

		initView();

		addListeners();

		bindData();

	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		tv_header_center.setText("选择停车场");
		Intent temp = getIntent();
		if(temp.hasExtra(INTENT_KEY_VALET_ID)){
			valetId = getStringExtra(temp, INTENT_KEY_VALET_ID);
		}
		if(temp.hasExtra(INTENT_KEY_PARK_ID)){
			carParkId = getStringExtra(temp, INTENT_KEY_PARK_ID);
		}
		// The adapter starts on the empty carParkList; the handler later passes the fetched list
		// in through updateList.
		pickCarParkAdapter = new PickCarParkAdapter(this,carParkList,itemClickListener);
		lv_car_park.setAdapter(pickCarParkAdapter);
		//网络请求获取停车场列表
		if(carParkList.isEmpty()){
			// carParkList is still empty here during onCreate, so the list is requested once for
			// each creation.
			RequestFactory.getValetParkList(this, mProgressDialog, mHandler, TAG, valetId, bizOrderType);
		}
	}


	private void initView() {
		tv_header_center = (TextView) findViewById(R.id.tv_header_center);
		lv_car_park = (ListView) findViewById(R.id.lv_car_park);
	}

	private void addListeners() {
        //监听左上角的返回按钮
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		itemClickListener=new PickCarParkAdapter.ItemClickListener() {
			@Override
			public void onCheckedItem(int id) {
				// id is a list position, not a park id.
				if (carParkList == null) {
					return;
				}
				CarParkData select = carParkList.get(id);
				// Tapping an already selected park skips the loop; otherwise only the tapped row
				// ends up selected and all others are cleared.
				if (!select.isSelected()) {
					for (int i = 0; i < carParkList.size(); i++) {
						CarParkData carParkData = carParkList.get(i);
						if (i == id) {
							carParkData.setSelected(true);
							select=carParkData;
						} else {
							carParkData.setSelected(false);
						}
					}
				}
				pickCarParkAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				// The park id is returned as a String, the same form the handler compares against
				// carParkId.
				intent.putExtra(INTENT_KEY_PARK_ID,""+select.getId());
				intent.putExtra(INTENT_KEY_PARK_NAME,select.getName());
				intent.putExtra(INTENT_KEY_PARK_ADDRESS,select.getAddress());
				intent.putExtra("key_latitude",select.getLat());
				intent.putExtra("key_longitude",select.getLon());
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onClickItemMap(int id) {
				// Opens the map for the tapped park without changing the selection or finishing.
				CarParkData select = carParkList.get(id);
				Intent intent=new Intent(PickCarParkActivity.this,ParkLotMapActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("key_parkname",select.getName());
				bundle.putDouble("key_latitude",select.getLat());
				bundle.putDouble("key_longitude",select.getLon());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};

	}


    /**
     * Returns the first selected park, or null when none is selected.
     */
    private CarParkData getCheckItemId() {
        for (CarParkData data : carParkList) {
            if (data.isSelected()) {
                return data;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyRequest.getInstance(this, TAG).cancelRequests(TAG);
    }


    @Override
	public void onBackPressed() {
		this.finish();
	}

	@SuppressLint("HandlerLeak")
	private final class PickCarParkHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.GET_VALET_PARK_LIST_OK:
                	if (msg.obj instanceof List) {
                        // 获取停车场列表成功
                		carParkList = (List<CarParkData>) msg.obj;
                		if (carParkList != null && !carParkList.isEmpty()) {
							for (CarParkData data:carParkList){
								// Preselects the park whose id, as a String, equals the id passed
								// in; when none matches, nothing is marked.
								if((""+data.getId()).equals(carParkId)){
									data.setSelected(true);
								}
							}
                			pickCarParkAdapter.updateList(carParkList);
                		} else {
                			// A null or empty list only shows a toast that no car park is in
                			// service.
                			toast("暂无服务中的停车场");
                		}
                    }
                	break;
                case Constants.GET_VALET_PARK_LIST_FAIL:
                	toast("获取失败，请重试");
                	break;
				default:
                    break;
            }
        }
    }
	
}
