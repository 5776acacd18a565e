/*
 * Android screen for editing the user's car: plate prefix, plate body, brand, purchase year and
 * colour. bindData sends four requests through RequestFactory, and their replies arrive as
 * Messages on CarInfoEditHandler, which fills the option lists and prefills the fields through
 * setView. User edits enable the header save button, and saveCarEditInfo checks the plate before
 * sending saveOrUpdateUserCar. The selected ids are kept as string fields shared by the dialogs,
 * the handler and the save request. On a successful save, closeActivity returns the brand text to
 * the caller.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.ColorPickAdapter;
import com.velravia.evalet.entity.CarInfo;
import com.velravia.evalet.entity.ColorPickData;
import com.velravia.evalet.entity.SimpleSelectedData;
import com.velravia.evalet.entity.UserCarInfo;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.quicklocationbar.QuickLocationBarActivity;
import com.velravia.evalet.quicklocationbar.SortData;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarInfoEditActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "Request_CarInfoEditActivity";

	/**
	 * Request code for the brand picker; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int REQUES_TCODE_CHE_XING = 100;


	/** 带ID或Id的都是传给后端的Id参数，供后端使用 **/

	private ImageView mHeadLeftBack;

	private TextView mTvHeaderCenter;
	private Button mBtnHeaderRight;

	private TextView mTvCarArea;
	private TextView mTvCarBand;
	private TextView mTvCarYears;
	private EditText etChePaiHao;

	private GridView gvColorPick;
	private ImageView ivCarInColor;
	private ColorPickAdapter colorPickAdapter;
	/**
	 * Passed to colorPickAdapter when it is built; the handler refills this same instance in place
	 * before calling notifyDataSetChanged, and saveCarEditInfo scans it for the checked entry.
	 */
	private ArrayList<ColorPickData> colorList = new ArrayList<ColorPickData>();

	/**
	 * Built during construction on the main thread, so every request reply is handled on the UI
	 * thread.
	 */
	private Handler mHandler = new CarInfoEditHandler();


	private LinearLayout mLlCityResident;
	private LinearLayout mLlCarArea;
	private LinearLayout mLlAgeRange;

	private ArrayList<SimpleSelectedData> chePaiList = new ArrayList<SimpleSelectedData>();
	private ArrayList<SortData> carBandList = new ArrayList<SortData>(); //汽车品牌可能比较多，只显示首字母
	private ArrayList<SimpleSelectedData> carAgeRangeList = new ArrayList<SimpleSelectedData>(); //车龄范围

	private String selectedCarNumId; //后端提交使用的缩略车牌Id
	/**
	 * setView replaces this with the server value, but that only counts if it happens before
	 * showCarBuyRangeDialog first fills carAgeRangeList.
	 */
	private int carYearsOffset = 10; //前端显示默认的车龄范围，后端可以动态设置
	private String carBuyYearId; //后端提交使用的车龄范围中的某一个时间Id，格式为："2013"
	private String carBuyYearName; //带"年"字的名称，格式如："2013年"
	private String carBandId; //后端提交使用的车品牌Id
	private String carColorId = ""; //后端提交使用的车颜色Id
	/**
	 * Stays 0 until setView loads the user's car, and is passed to saveOrUpdateUserCar unchanged.
	 */
	private long carId = 0; //后端提交使用的用户的车Id
	private ProgressDialog mProgressDialog;
	private ColorPickData curColorPickData;
	/**
	 * Set only after a successful save, so that closeActivity sends the brand back to the caller.
	 */
	private boolean mIschangeCarinfo = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info);

		initView();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTvHeaderCenter.requestFocus(); //设计徐徐中的默认焦点
	}

	private void initView() {

		mTvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		mBtnHeaderRight = ViewFindUtils.find(this, R.id.btn_header_right);
		mBtnHeaderRight.setVisibility(View.VISIBLE);
		mBtnHeaderRight.setText("保存");
		// Save starts disabled; only edits made on this screen are meant to enable it.
		mBtnHeaderRight.setEnabled(false);


		mTvCarArea = (TextView) findViewById(R.id.tv_car_area);
		mTvCarBand = (TextView) findViewById(R.id.tv_car_band);
		mTvCarYears = (TextView) findViewById(R.id.tv_car_years);

		gvColorPick = (GridView)findViewById(R.id.gv_color_area);
		ivCarInColor = (ImageView)findViewById(R.id.iv_car_color);
		etChePaiHao = (EditText) findViewById(R.id.et_car_no);
		etChePaiHao.addTextChangedListener(new CarInfoEditTextWatcher(etChePaiHao));
		mProgressDialog = new ProgressDialog(this);

		mHeadLeftBack = (ImageView) findViewById(R.id.iv_header_left);
		mHeadLeftBack.setOnClickListener(this);

		mLlCityResident = (LinearLayout) findViewById(R.id.ll_city_resident);
		mLlCityResident.setOnClickListener(this);
		mLlCarArea = (LinearLayout) findViewById(R.id.ll_car_area);
		mLlCarArea.setOnClickListener(this);
		mLlAgeRange = (LinearLayout) findViewById(R.id.ll_age_range);
		mLlAgeRange.setOnClickListener(this);
		
		mBtnHeaderRight.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_header_left:
				closeActivity();
				break;
			case R.id.btn_header_right:
				saveCarEditInfo();
				break;
			case R.id.ll_car_area:
				showPlateSelectDialog();
				break;
			case R.id.ll_age_range:
				showCarBuyRangeDialog();
				break;
			case R.id.ll_city_resident:
				gotoQuickLocationBarActivity();
				break;
		}
	}

	/**
	 * Hands the cached brand list to the picker; it stays empty until the brand request has
	 * replied.
	 */
	private void gotoQuickLocationBarActivity() {
		Intent intent = new Intent(this, QuickLocationBarActivity.class);
		intent.putExtra("key_title", "车型品牌");
		intent.putParcelableArrayListExtra("key_data_list", carBandList);
		startActivityForResult(intent, REQUES_TCODE_CHE_XING);
	}

	/**
	 * With no successful save, no result is set and the activity only finishes.
	 */
	private void closeActivity(){
		if(mIschangeCarinfo){
			String carInfoName = mTvCarBand.getText().toString();
			Intent mIntent = new Intent();
			mIntent.putExtra("carinfo", carInfoName);
			setResult(PersonalInfoActivity.RESULT_CODE_CARINFO, mIntent);
    	}
		finish();
	}


	/**
	 * Builds the year list once, counting back from the current year; with year Y and offset 3 it
	 * holds Y, Y-1 and Y-2, each named with the 年 suffix and with the year as its id.
	 */
	private void showCarBuyRangeDialog(){
		if(carAgeRangeList.isEmpty()){
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			for(int i = 0; i < carYearsOffset; i++){
				SimpleSelectedData selectData = new SimpleSelectedData();
				int year = currentYear - i;
				selectData.setId(year);
				selectData.setName(year + "年");
				carAgeRangeList.add(selectData);
			}
		}
		// Passes the current carBuyYearId so the dialog can mark the earlier choice.
		DialogUtil.showSimpleSelectDialog(this, findViewById(R.id.LinearLayout1),
				"选择购买年份", 2, carBuyYearId, carAgeRangeList, new DialogUtil.DialogClickListener<SimpleSelectedData>(){

					@Override
					public void onClickOk(SimpleSelectedData simpleSelectedData) {
						carBuyYearId = simpleSelectedData.getId() + "";
						carBuyYearName = simpleSelectedData.getName();
						mTvCarYears.setText(carBuyYearName);
						mBtnHeaderRight.setEnabled(true);
					}

					@Override
					public void onClickCancle() {


					}

				});
	}

	
	/**
	 * 车牌号选择
	 */
	private void showPlateSelectDialog() {
		// The dialog below opens at once with whatever the list holds now; the reply refills
		// chePaiList later in the handler.
		if(chePaiList.isEmpty()){
			RequestFactory.getCarShortNumList(this, mHandler, TAG);
		}

		DialogUtil.showSimpleSelectDialog(this, findViewById(R.id.LinearLayout1),
				"选择车牌", 4, selectedCarNumId, chePaiList, new DialogUtil.DialogClickListener<SimpleSelectedData>(){

					@Override
					public void onClickOk(SimpleSelectedData simpleSelectedData) {
						mTvCarArea.setText(simpleSelectedData.getName());
						selectedCarNumId = simpleSelectedData.getId() + "";
						mBtnHeaderRight.setEnabled(true);
					}

					@Override
					public void onClickCancle() {


					}

				});
	}
	
	/**
	 * Disabled to block repeat taps; the handler re-enables it if the save fails, and a failed
	 * check below re-enables it too.
	 */
	private void saveCarEditInfo() {
		mBtnHeaderRight.setEnabled(false);

		// The last checked colour wins; if none is checked, carColorId keeps the value from
		// setView or the last pick.
		for(ColorPickData cData : colorList){
			if(cData.isChecked()){
				carColorId = Long.toString(cData.getId());
			}
		}

		String etCarNoStr = etChePaiHao.getText().toString();
		// The whole body must be one letter followed by 5 or 6 letters, digits or underscores;
		// "A12345" passes and "123456" fails.
		Pattern p = Pattern.compile("^[a-zA-Z]{1}[a-zA-Z_0-9]{5,6}$");
		Matcher m = p.matcher(etCarNoStr);
		// A plate prefix must also have been picked or loaded.
		if(TextUtils.isEmpty(selectedCarNumId) || !m.find()){
			toast("请输入有效的车牌号");
			mBtnHeaderRight.setEnabled(true);
			return;
		}

		// The full plate sent is the prefix shown in mTvCarArea joined to the typed body.
		RequestFactory.saveOrUpdateUserCar(mProgressDialog, this, mHandler, TAG, carId, carBandId, carColorId, selectedCarNumId, mTvCarArea.getText().toString() + etCarNoStr, carBuyYearId);
	}


	private void bindData() {

		mTvHeaderCenter.setText("车辆信息");

		// A pick enables save only if its id differs from the current carColorId; it then tints
		// the preview and stores the new id.
		colorPickAdapter = new ColorPickAdapter(this, colorList, new ColorPickAdapter.OnColorPickedListener() {
			@Override
			public void onColorPicked(ColorPickData pickedColor) {
				curColorPickData = pickedColor;
				if(curColorPickData != null){
					if(!carColorId.equals(Long.toString(curColorPickData.getId()))){
						mBtnHeaderRight.setEnabled(true);
					}
					ivCarInColor.setBackgroundColor(curColorPickData.getColor());
					carColorId = Long.toString(curColorPickData.getId());
				}
			}
		});

		gvColorPick.setAdapter(colorPickAdapter);

		// The four requests are sent together, and their replies can arrive in any order.
		RequestFactory.getCarShortNumList(this, mHandler, TAG);
		RequestFactory.getAllValidCarBrandList(null, this, mHandler, TAG);
		RequestFactory.getCarColorList(null, this, mHandler, TAG);
		RequestFactory.getUserCar(mProgressDialog, this, mHandler, TAG);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Accepts only an OK result from the brand picker that carries key_result, then stores the
		// brand's name and id.
		if(resultCode == RESULT_OK && REQUES_TCODE_CHE_XING == requestCode && data.getExtras().containsKey("key_result")){
			SortData selectedValue = data.getExtras().getParcelable("key_result");
			mTvCarBand.setText(selectedValue.getName());
			carBandId = Long.toString(selectedValue.getId());
			mBtnHeaderRight.setEnabled(true);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the outstanding requests of this screen, which were all sent with TAG.
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(
				TAG);
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Dispatches on msg.what: success cases copy reply data into the lists or fields, and failure
	 * cases toast the VolleyError message.
	 */
	@SuppressLint("HandlerLeak")
	private final class CarInfoEditHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // Turns each SortData into a SimpleSelectedData with the same id and name,
                // replacing the previous list.
                case Constants.MSG_GET_CAR_SHORT_NUM_LIST_OK:
                    //获取缩写车牌号列表
                    if (msg.obj instanceof ArrayList<?>) {
                        ArrayList<SortData> carNumList = (ArrayList<SortData>) msg.obj;
                        chePaiList.clear();
                        for (int i = 0; i < carNumList.size(); i++) {
                            SimpleSelectedData data = new SimpleSelectedData();
                            data.setId(carNumList.get(i).getId());
                            data.setName(carNumList.get(i).getName());
                            chePaiList.add(data);

                        }
                    }

                    break;
                case Constants.MSG_GET_CAR_COLOR_LIST_OK: {

                    // 获取车辆颜色列表

                    if (msg.obj instanceof ArrayList<?>) {
                        ArrayList<ColorPickData> carColorList = (ArrayList<ColorPickData>) msg.obj;
                        colorList.clear();
                        colorList.addAll(carColorList);
                        colorPickAdapter.notifyDataSetChanged();
                    }

                    break;
                }
				case Constants.MSG_GET_CAR_BRAND_LIST_OK: {

					// 获取车品牌列表

					ArrayList<SortData> sortList;
					if (msg.obj instanceof ArrayList<?>) {
						sortList = (ArrayList<SortData>) msg.obj;
						carBandList.clear();
						carBandList.addAll(sortList);
					}

					break;
				}

				case Constants.MSG_GET_USER_CAR_OK: {
					// Cleared on both load success and load failure, so fetched data never counts
					// as an edit.
					mBtnHeaderRight.setEnabled(false);
					//获取车辆信息
					if (msg.obj instanceof CarInfo) {
						CarInfo carInfoObj = (CarInfo) msg.obj;
						if(carInfoObj != null){

							setView(carInfoObj);
						}

					}
					break;
				}
				case Constants.MSG_GET_USER_CAR_FAIL: {
					mBtnHeaderRight.setEnabled(false);
					// 获取车辆信息失败
					if (msg.obj instanceof VolleyError) {
						VolleyError error = (VolleyError) msg.obj;
						toast(error.getMessage());
					}
					break;
				}
				case Constants.MSG_UPDATE_USER_CAR_INFO_OK: {

					//保存车辆信息成功
					mBtnHeaderRight.setEnabled(false);
					// Must be set before closeActivity so that the brand is returned to the
					// caller.
					mIschangeCarinfo = true;
					closeActivity();
					break;
				}
				case Constants.MSG_UPDATE_USER_CAR_INFO_FAIL: {
					//保存车辆信息失败
					mBtnHeaderRight.setEnabled(true);
					if (msg.obj instanceof VolleyError) {
						VolleyError error = (VolleyError) msg.obj;
						toast(error.getMessage());
					}
					break;
				}
			}
		}

		/**
		 * Stops at the first missing part; with no user car, only carYearsOffset changes.
		 */
		private void setView(CarInfo info) {
			if (info == null) return;
			carYearsOffset = info.getYearsAago(); //偏移量，前端需要生成这个范围的年份
			UserCarInfo ucInfo = info.getUserCar();
			if(ucInfo == null) return;
			carId = ucInfo.getId();
			selectedCarNumId = ucInfo.getCarNoAbbId() + "";
			String carNo = ucInfo.getCarNo();
			// Splits the stored plate at its first character: "京A12345" gives the prefix "京" and
			// the body "A12345", which then passes the save check.
			if(!TextUtils.isEmpty(carNo) && FormatUtil.isCarNo(CarInfoEditActivity.this, carNo)){
				mTvCarArea.setText(carNo.substring(0, 1));
				etChePaiHao.setText(carNo.substring(1));
			}
			
			carBandId = ucInfo.getCarBrandId() + "";
			String brandName = ucInfo.getCarBrand();
			if (TextUtils.isEmpty(brandName)) {
				mTvCarBand.setHint("请选择您的车型品牌");
			} else {
				mTvCarBand.setText(brandName);
			}

			// The purchase year arrives as milliseconds, and only its year is kept; 0 leaves
			// carBuyYearId as it was.
			long carBuyYearTime = ucInfo.getPurchaseYear();
			if(carBuyYearTime != 0){
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(carBuyYearTime);
				int year = mCalendar.get(Calendar.YEAR);
				carBuyYearId = Integer.toString(year);
			}
			if (TextUtils.isEmpty(carBuyYearId)) {
				mTvCarYears.setHint("请选择您的购买年份");
			} else {
				mTvCarYears.setText(carBuyYearId + "年");
			}

			carColorId = Long.toString(ucInfo.getCarColorId());
			// Marks the loaded colour as selected in the grid.
			colorPickAdapter.setCurSelectId(carColorId);
			// Must come last, because etChePaiHao.setText above fires CarInfoEditTextWatcher,
			// which enables save.
			mBtnHeaderRight.setEnabled(false);

		}

	}

	/**
	 * Upper-cases the plate body after every change.
	 */
	private final class CarInfoEditTextWatcher implements TextWatcher {

		private EditText editText;

		public CarInfoEditTextWatcher (EditText editText) {
			this.editText = editText;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void afterTextChanged(Editable s) {
			// Removed first so that the setText below does not call afterTextChanged again; the
			// cursor is read before setText and restored after it.
			editText.removeTextChangedListener(this);
			int selectionEnd = editText.getSelectionStart();
			editText.setText(s.toString().toUpperCase());
			editText.setSelection(selectionEnd);
			editText.addTextChangedListener(this);
			// Any text change enables save, including programmatic ones such as the one in
			// setView.
			mBtnHeaderRight.setEnabled(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

}
