/*
 * Shows one location on a Baidu map, taken from intent extras. The screen is labelled as a parking
 * lot, or as a meeting point when the optional type extra equals TYPE_MEETING. onCreate reads the
 * extras, sets the titles, obtains the BaiduMap from the MapView and places a marker centred in
 * view. The MapView's resume, pause and destroy are forwarded from the activity's own lifecycle
 * callbacks.
 */
package com.velravia.evalet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velravia.evalet.R;

public class ParkLotMapActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private double lat,lon;
	private String pName;
	/**
	 * Only a value equal to TYPE_MEETING changes the labels and icon. Any other value keeps the
	 * parking-lot presentation.
	 */
	private String type = "PARK";
	
	public static final String TYPE_MEETING = "AIRPORT";
	public static final String TYPE_PARK = "PARK";
	
	public static final String KEY_PARKNAME = "key_parkname";
	public static final String KEY_LATITUDE = "key_latitude";
	public static final String KEY_LONGITUDE = "key_longitude";
	public static final String KEY_POSITION_TYPE = "key_position_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized before a layout containing a MapView is inflated, so
		// this precedes setContentView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_park_lot_map);
		
		// getExtras() is used without a null check, so this screen expects extras. A missing
		// latitude or longitude reads as 0.0 and puts the marker at (0, 0).
		pName = getIntent().getExtras().getString(KEY_PARKNAME);
		lat = getIntent().getExtras().getDouble(KEY_LATITUDE);
		lon = getIntent().getExtras().getDouble(KEY_LONGITUDE);
		
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btn_parklot_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.tv_header_center)).setText("停车场");
		
		if(!TextUtils.isEmpty(pName)){
			((TextView)findViewById(R.id.tv_parklot_name)).setText("停车场名称："+pName);
		}
		
		if(getIntent().getExtras().containsKey(KEY_POSITION_TYPE)){
			// equals is called on the constant, so a null type compares false and keeps the
			// parking-lot look.
			type = getIntent().getExtras().getString(KEY_POSITION_TYPE);
			if(TYPE_MEETING.equals(type)){
				((TextView)findViewById(R.id.tv_header_center)).setText("汇合点");
				if(!TextUtils.isEmpty(pName)){
					((TextView)findViewById(R.id.tv_parklot_name)).setText("汇合点地址："+pName);
				}
			}
		}
		mMapView = (MapView) findViewById(R.id.map_baidu_parklot);
		// Hides the map's built-in zoom buttons.
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		
		// This must run after mBaiduMap is assigned and type is resolved, because the marker icon
		// depends on type.
		addOverlayToMap();
	}
	
	private void addOverlayToMap(){
		LatLng latLng = new LatLng(lat,lon);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.img_park_map);
		// The meeting-point icon replaces the default parking icon only for TYPE_MEETING.
		if(TYPE_MEETING.equals(type)){
			bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_huihedian_big);
		}
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
		mBaiduMap.addOverlay(markerOptions);
		//将地图移到到该点
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(15f)
	                   .build());
        // Moves the camera to centre on the marker at zoom level 15.
        mBaiduMap.setMapStatus(u);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView expects the host's lifecycle events. The null checks cover a callback
		// arriving before the view is found.
		if(mMapView!=null){
			mMapView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mMapView!=null){
			mMapView.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMapView!=null){
			// Releases the map view's resources when the activity is destroyed.
			mMapView.onDestroy();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
