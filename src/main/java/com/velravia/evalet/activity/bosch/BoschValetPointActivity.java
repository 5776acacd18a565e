/*
 * Shows the valet points of one city, whose id comes in the launching intent. onCreate binds the
 * views and listeners, then requestDataForBosch starts a list request whose outcome arrives as a
 * message on BoschValetPiontHandler. The handler closes the progress dialog and puts the screen in
 * one of three states: the scrolling list filled by bindData, a no-data text, or an error panel
 * whose refresh button repeats the request. Pending requests carrying TAG are cancelled in
 * onDestroy.
 */
package com.velravia.evalet.activity.bosch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.entity.DaiBoDianItem;
import com.velravia.evalet.entity.PickAirportData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.AutoTextSizeRadioButton;

import java.util.ArrayList;
import java.util.List;

public class BoschValetPointActivity extends BaseActivity 
{	
	/**
	 * Tags every request this screen makes, so onDestroy can cancel them together through
	 * MyRequest.
	 */
	public static final String TAG = "Request_BoschValetPointActivity";

	/**
	 * Holds the last non-empty result; the handler clears and refills it before bindData reads it.
	 */
	private List<DaiBoDianItem> currentCityValetPointList;
	/**
	 * Stays 0 when the intent lacks the extra, and then requestDataForBosch sends nothing.
	 */
	private long cityId;
	private TextView tv_header_center, tv_valetpoint_pricetip, tv_valetpoint_nodata;
	private LinearLayout ll_valetpoint_list_container, ll_valetpoint_book, ll_cityList_bosch_error;
	private ScrollView sl_valetpoint_content;
	private Button btn_citylist_refresh;

	private BoschValetPiontHandler mHandler = new BoschValetPiontHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bosch_valet_point);
		setIsBoschActivity(true);
		cityId = getIntent().getLongExtra("key_inetnt_city_id", 0);
		currentCityValetPointList = new ArrayList<DaiBoDianItem>();
		// initViews must run before addListeners and the request, since both use the fields it
		// assigns.
		initViews();
		addListeners();
		requestDataForBosch();
	}

	private void initViews()
	{
		tv_header_center = (TextView)ViewFindUtils.find(this, R.id.tv_header_center);
		tv_header_center.setText("代泊点列表");
		tv_valetpoint_pricetip = (TextView)ViewFindUtils.find(this, R.id.tv_valetpoint_pricetip);
		tv_valetpoint_nodata = (TextView)ViewFindUtils.find(this, R.id.tv_valetpoint_nodata);
		ll_valetpoint_list_container = (LinearLayout)ViewFindUtils.find(this, R.id.ll_valetpoint_list_container);
		ll_valetpoint_book = (LinearLayout)ViewFindUtils.find(this, R.id.ll_valetpoint_book);
		sl_valetpoint_content = (ScrollView)ViewFindUtils.find(this, R.id.sl_valetpoint_content);
		ll_cityList_bosch_error = (LinearLayout)ViewFindUtils.find(this, R.id.ll_cityList_bosch_error);
		btn_citylist_refresh = (Button)ViewFindUtils.find(this, R.id.btn_citylist_refresh);
	}

	private void addListeners()
	{
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		ll_valetpoint_book.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boschCallPhone("联系客服", "4000000000");
			}
		});

		btn_citylist_refresh.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v)
			{
				requestDataForBosch();
			}
		});
	}

	/**
	 * Without a network only the network dialog appears. With a network but a cityId of 0 or less,
	 * nothing happens at all, neither dialog nor request, so the screen keeps its layout defaults.
	 */
	private void requestDataForBosch()
	{
		if (NetStateUtil.isNetworkConnected(this))
		{
			if(cityId > 0)
			{
				// The dialog opened here is closed by the handler whatever result comes back.
				DialogUtil.showBoschProgressDialog(mPDialogBosch, "正在获取代泊点信息...");
				RequestFactory.getValetPointList(this, null, mHandler, TAG, cityId,"VALET");
			}
		} else
		{
			showBoschNetworkDialog();
		}
	}

	/**
	 * Empty lists are skipped, which lets the tip read item 0 without a check. Rows are rebuilt
	 * from scratch, so a refresh replaces rather than appends, and the price tip always comes from
	 * the first point.
	 */
	private void bindData()
	{
		if(!currentCityValetPointList.isEmpty())
		{
			ll_valetpoint_list_container.removeAllViews();
			for(DaiBoDianItem item : currentCityValetPointList)
			{
				View item_view = View.inflate(this, R.layout.item_valetpoint_bosch, null);
				AutoTextSizeRadioButton rb_city = (AutoTextSizeRadioButton)ViewFindUtils.find(item_view, R.id.rb_city_bosch);
				rb_city.setText(item.getPointName());
				ll_valetpoint_list_container.addView(item_view);
			}
			tv_valetpoint_pricetip.setText(currentCityValetPointList.get(0).getActivePriceDesc());
			sl_valetpoint_content.setVisibility(View.VISIBLE);
			ll_cityList_bosch_error.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() 
	{
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cancels requests still pending under TAG once the activity is gone.
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(TAG);
	}
	
	@SuppressLint("HandlerLeak")
	private final class BoschValetPiontHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs before the switch so the dialog closes for both outcomes and for any other
			// message code.
			DialogUtil.dismissBoschProgressDialog(mPDialogBosch);
			switch (msg.what)
			{
			// The error panel holds the refresh button, which calls requestDataForBosch again.
			case Constants.GET_VALETPOINT_LIST_FAIL:
				sl_valetpoint_content.setVisibility(View.GONE);
				tv_valetpoint_nodata.setVisibility(View.GONE);
				ll_cityList_bosch_error.setVisibility(View.VISIBLE);
				break;
			case Constants.GET_VALETPOINT_LIST_OK:
			{
				if (msg.obj instanceof PickAirportData)
				{
					PickAirportData obj = (PickAirportData) msg.obj;
					if (obj != null&&obj.getCurrentCityValetPointList()!=null
							&&!obj.getCurrentCityValetPointList().isEmpty())
					{
						currentCityValetPointList.clear();
						currentCityValetPointList.addAll(obj.getCurrentCityValetPointList());
						bindData();
						// Leaves the switch here, so only a missing, wrong-typed or empty result
						// falls through to the no-data state below.
						break;
					}
				}
				tv_valetpoint_nodata.setVisibility(View.VISIBLE);
				sl_valetpoint_content.setVisibility(View.GONE);
				ll_cityList_bosch_error.setVisibility(View.GONE);
			}
			break;
			}
		}
	}
}
