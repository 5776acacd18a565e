/*
 * Runs the first booking step for the trip to the airport. The user either searches a flight
 * number and date, whose result fills in the airport, the meeting point or car park and the plan
 * time, or skips the flight and picks these by hand. Picker results arrive in onActivityResult and
 * network replies in BookStepOneFragmentHandler. Both end in checkUserInput, which re-reads the
 * views into the fields, builds mPlanTimeGoway and enables the buttons. Submit either hands the
 * values to BookAirValetActivity for step two or, when opened from the HTML page with an order id,
 * sends an order update.
 */
package com.velravia.evalet.activity.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.ParkLotMapActivity;
import com.velravia.evalet.activity.PickCarParkActivity;
import com.velravia.evalet.entity.BookTripData;
import com.velravia.evalet.entity.CarParkData;
import com.velravia.evalet.entity.FlightInfoData;
import com.velravia.evalet.entity.MeetingPointData;
import com.velravia.evalet.entity.SearchBookOrderData;
import com.velravia.evalet.entity.SearchValetPointByFlightData;
import com.velravia.evalet.listener.OnClickEffectiveListener;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;
import com.velravia.evalet.widget.calendar.CalendarSelectorActivity;
import com.velravia.evalet.widget.datepick.views.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约前往机场信息填写页。
 */
public class BookStepOneFragment extends BaseBookFragment {

	private ImageView				mIvBookStep1Img;

	private LinearLayout						mLlBookStep1FlightInfoContainer;
	private TextView							tv_book_step1_date;
	private ScrollView							mSlBookStep1ValetInfoContainer;
	private LinearLayout						mLlBookStep1DateChooseContainer;
	private EditText							mEdtBookStep1FlightNo;

	private LinearLayout						mLlBookStep1FlightDate;
	private Button								mBtnBookStep1SearchFlight;
	private TextView							mTvBookStep1EmptyTip;
	private TextView							mTvBookStep1PriceDetail;

	private TextView							mTvBookStep1ValetInfoTitle;	// 根据预约类型设置文字
	private TextView							mTvBookStep1AirportLable;		// 根据预约类型设置文字
	private TextView							mTvBookStep1Airport;
	private TextView							mTvBookStep1AirportTip;
	private TextView							mTvBookStep1MeetingLable;		// 根据预约类型设置文字
	private TextView							mTvBookStep1Meeting;			// 代泊为汇合点--停车为停车场
	private TextView							mTvBookStep1MeetingMap;
	private TextView							mTvBookStep1TimeLable;			// 根据预约类型设置文字
	private TextView							mTvBookStep1NoFlightDate;
	private TextView							mTvBookStep1FlightDate;
	private TextView							mTvBookStep1PlanTime;
	private LinearLayout						mLlBookStep1Airport;
	private LinearLayout						mLlBookStep1Meeting;
	private LinearLayout						mLlBookStep1PlanTime;
	private TextView							mTvBookStep1PlanTimeTip;			// 根据预约类型设置文字
	private Button								mBtnBookStep1Submit;

	/**
	 * Shared by the flight-date picker and the manual-date picker; onActivityResult tells them
	 * apart by hasFlightIgnored or isFailForSearchFlight, not by the request code.
	 */
	private static final int					REQUEST_CODE_PICK_DATE	= 400;
	private static final int					REQUEST_CODE_PICK_AIR	= 500;
	private static final int					REQUEST_CODE_PICK_MEET	= 600;

	/**
	 * Source of flightNo: both its text watcher and checkUserInput read its trimmed text.
	 */
	private EditText							etFlightNo;
	private String								flightNo;
	/**
	 * Flight date as yyyy-MM-dd, copied from tv_book_step1_date by checkUserInput and sent with
	 * the flight search.
	 */
	private String								mDateFlight;

	private String								valetId;
	/**
	 * Airport id from the flight search or the loaded order; a later airport pick with another id
	 * sets isChangedForSearch, so submit asks for confirmation.
	 */
	private String								valetIdAfterSearch;
	private String								meetingId;
	private String								parklotId;
	/**
	 * Coordinates of the chosen meeting point or car park, passed to the map screen; cleanData
	 * does not reset them.
	 */
	private double								lat;
	private double								lon;

	private String								parkPlace;
	private String								meetingName;
	private String								meetingAddress;
	private String								parklotName;
	private String								parklotAddress;

	private Button								headerRightBtn;
	/**
	 * mDateChoosed holds the hand-picked date and mDateSearch the date shown in the flight-date
	 * view; which one counts depends on hasFlightIgnored or isFailForSearchFlight.
	 */
	private String								mDateChoosed;
	private String								mDateSearch;
	/**
	 * Time of day as HH:mm:ss; the time picker always writes the seconds as 00.
	 */
	private String								time;

	/**
	 * Starts true and is set false only by the launch arguments or a successful flight search; the
	 * skip button sets it back to true.
	 */
	private boolean								hasFlightIgnored		= true;	// 默认没有航班
	/**
	 * Set when the flight search fails, so the page then uses the manual date just like the
	 * flight-ignored mode; going back to the search form clears it.
	 */
	private boolean								isFailForSearchFlight	= false;
	/**
	 * True when the airport picked by hand differs from valetIdAfterSearch.
	 */
	private boolean								isChangedForSearch		= false;
	private boolean								isFromHtml				= false;
	private String								vorderId;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment; every request in this class reports back through it.
	 */
	private Handler								mHandler				= new BookStepOneFragmentHandler();

	private ArrayList<MeetingPointData>			meetingListItems;							// 可选的汇合点的列表

	/**
	 * Full plan time as yyyy-MM-dd HH:mm:ss, checked on submit and sent with order updates;
	 * checkUserInput rebuilds it only when a date is present, so it can keep an older value.
	 */
	private String								mPlanTimeGoway			= "";
	private String								airpotTipsInfo			= "";

	/**
	 * The bundle carries the HTML-mode flag, the include-flight flag and the order id that
	 * initData reads in onCreate.
	 */
	public static BookStepOneFragment newInstance(Bundle bundle) {
		BookStepOneFragment fragment = new BookStepOneFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	// 0、获取bundle数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();

	}

	/**
	 * key_include_fright_html5 is inverted into hasFlightIgnored, so a true value keeps the flight
	 * search path; an absent key leaves the field default.
	 */
	private void initData() {
		if (getArguments().containsKey("key_flag_from_html5")) {
			isFromHtml = getArguments().getBoolean("key_flag_from_html5");
		}
		if (getArguments().containsKey("key_include_fright_html5")) {
			hasFlightIgnored = !getArguments().getBoolean("key_include_fright_html5");
		}
		if (getArguments().containsKey("key_vorder_id_html5")) {
			vorderId = getArguments().getString("key_vorder_id_html5");
		}
	}

	// 1、初始化布局
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_book_step_one, null);
		ViewGroup.LayoutParams rootparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootparams);

		// Order matters: views must be bound before listeners and labels are set, and
		// changeLayoutForFlightIgnored then replaces the type-specific title for the no-flight
		// case. With default arguments hasFlightIgnored is true, so the page opens straight on the
		// manual trip form.
		initView(root);

		addListeners();

		changeLayoutByOrderType();

		if (hasFlightIgnored) {
			changeLayoutForFlightIgnored(hasFlightIgnored);
		}

		if (isFromHtml) {
			loadData();
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// initBtnRight makes the skip button visible on every resume, so the check below has to
		// follow it to hide the button again.
		initBtnRight();

		/* 从html跳过来的，或者不填航班信息的，不显示跳过按钮 */
		if ((isFromHtml || hasFlightIgnored) && headerRightBtn != null) {
			headerRightBtn.setVisibility(View.GONE);
		}

	}

	// 绑定view对象
	private void initView(View parent) {

		mIvBookStep1Img = (ImageView) ViewFindUtils.find(parent, R.id.iv_book_step1_img);

		// The header image is decoded and scaled only while the fragment is attached, since it
		// uses the host activity's resources.
		if (isFromHtml) {
			mIvBookStep1Img.setVisibility(View.GONE);
		} else {
			Bitmap bookStep1Img = null;
			LogUtil.LogAllCat("BookStepOneFragment isAdded First = " + isAdded());
			if (isAdded()) {
				LogUtil.LogAllCat("BookStepOneFragment isAdded = " + isAdded());
				bookStep1Img = BitmapFactory.decodeResource(mFragmentActivity.getResources(), R.drawable.img_book_step1);
				ViewUtils.scaleImageByscreenWidth(mFragmentActivity, mIvBookStep1Img, bookStep1Img);
				mIvBookStep1Img.setVisibility(View.VISIBLE);
			}

		}

		mLlBookStep1FlightInfoContainer = (LinearLayout) ViewFindUtils.find(parent, R.id.ll_book_step1_flightInfo_container);
		mSlBookStep1ValetInfoContainer = (ScrollView) ViewFindUtils.find(parent, R.id.sl_book_step1_valetInfo_container);

		etFlightNo = (EditText) ViewFindUtils.find(parent, R.id.et_flight_no);
		tv_book_step1_date = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_date);
		mEdtBookStep1FlightNo = (EditText) ViewFindUtils.find(parent, R.id.edt_book_step1_flightNo);

		mLlBookStep1FlightDate = (LinearLayout) ViewFindUtils.find(parent, R.id.ll_book_step1_flight_date);
		mBtnBookStep1SearchFlight = (Button) ViewFindUtils.find(parent, R.id.btn_book_step1_searchFlight);
		mTvBookStep1EmptyTip = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_empty_tip);
		mTvBookStep1PriceDetail = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_priceDetail);

		mTvBookStep1ValetInfoTitle = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_valetInfo_title);
		mTvBookStep1AirportLable = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_airport_lable);
		mTvBookStep1Airport = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_airport);
		mTvBookStep1AirportTip = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_airport_tip);
		mTvBookStep1MeetingLable = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_meeting_lable);
		mTvBookStep1Meeting = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_meeting);
		mTvBookStep1MeetingMap = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_meeting_map);
		mTvBookStep1TimeLable = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_time_lable);
		mTvBookStep1NoFlightDate = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_noflight_date);
		mTvBookStep1FlightDate = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_flight_date);
		mTvBookStep1PlanTime = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_planTime);
		mLlBookStep1Airport = (LinearLayout) ViewFindUtils.find(parent, R.id.ll_book_step1_airport);
		mLlBookStep1Meeting = (LinearLayout) ViewFindUtils.find(parent, R.id.ll_book_step1_meeting);
		mLlBookStep1DateChooseContainer = (LinearLayout) ViewFindUtils.find(parent, R.id.ll_book_step1_date_choose_container);
		mLlBookStep1PlanTime = (LinearLayout) ViewFindUtils.find(parent, R.id.ll_book_step1_planTime);
		mTvBookStep1PlanTimeTip = (TextView) ViewFindUtils.find(parent, R.id.tv_book_step1_planTime_tip);
		mBtnBookStep1Submit = (Button) ViewFindUtils.find(parent, R.id.btn_book_step1_submit);
		// In HTML mode this button updates the existing order instead of moving on to step two.
		if (isFromHtml) {
			mBtnBookStep1Submit.setText("确认修改");
		} else {
			mBtnBookStep1Submit.setText("提交");
		}
	}

	// 初始化右按钮--跳过
	private void initBtnRight() {
		headerRightBtn = getHeaderRightBtn();
		if (headerRightBtn != null) {
			headerRightBtn.setText("跳过");
			headerRightBtn.setTextColor(mFragmentActivity.getResources().getColor(R.color.textcolor_black_light));
			headerRightBtn.setVisibility(View.VISIBLE);
			headerRightBtn.setOnClickListener(new OnClickEffectiveListener() {

				@Override
				public void onClickEffective(View v) {
					// In HTML mode skipping switches to the manual layout at once, with no
					// confirmation and without clearing the values loaded from the order;
					// otherwise the user confirms first and cleanData wipes the flight-derived
					// choices.
					if (isFromHtml) {
						hasFlightIgnored = true;
						changeLayoutForFlightIgnored(hasFlightIgnored);
						return;
					}
					String confirmText = "PARK".equals(bizOrderType) ? "您选择了“不是航班出行”，仅是预约到机场停车，确认继续吗？"
							: "您选择了“不是航班出发”，但仍要预约代泊服务，确认继续吗？";

					DialogUtil.showConfirmDialog(mFragmentActivity, "跳过提示", confirmText, "继续", "取消", new DialogUtil.DialogClickListener<String>() {

						@Override
						public void onClickOk(String data) {
							hasFlightIgnored = true;
							cleanData();
							changeLayoutForFlightIgnored(hasFlightIgnored);
						}

						@Override
						public void onClickCancle() {

						}
					});
				}
			});
		}

	}

	/** 1、 根据预约类型（代泊、停车）重新设置页面元素的文字 */
	private void changeLayoutByOrderType() {
		// Only VALET and PARK relabel the views; any other type keeps the texts from the layout.
		if ("VALET".equals(bizOrderType)) { // 预约代泊
			setTitle("预约-出行代泊");
			mTvBookStep1ValetInfoTitle.setText("根据你的航班，为您匹配了最优的接车方案");
			mTvBookStep1AirportLable.setText("取车地点：");
			mTvBookStep1Airport.setHint("请选择代泊机场");
			mTvBookStep1MeetingLable.setText("汇合点：");
			mTvBookStep1Meeting.setHint("请选择汇合点");
			mTvBookStep1TimeLable.setText("接车时间：");
			mTvBookStep1PlanTime.setHint("请选择接车时间");
			mTvBookStep1PlanTimeTip.setText("我们会提前恭候，请准时到达");

		} else if ("PARK".equals(bizOrderType)) { // 预约停车
			setTitle("预约-出行自助停车");

			mTvBookStep1ValetInfoTitle.setText("根据你的航班，为您匹配了最优的停车方案");
			mTvBookStep1AirportLable.setText("停车机场：");
			mTvBookStep1Airport.setHint("请选择停车机场");
			mTvBookStep1MeetingLable.setText("停车场：");
			mTvBookStep1Meeting.setHint("请选择停车场");
			mTvBookStep1TimeLable.setText("停车时间：");
			mTvBookStep1PlanTime.setHint("请选择停车时间");
			mTvBookStep1PlanTimeTip.setText("我们会有接待员在停车场接您");

		}
	}

	/**
	 * Clears the chosen airport, place, dates, time and cached meeting list, but keeps flightNo,
	 * mDateFlight, valetIdAfterSearch and the coordinates. Setting valetId to an empty string
	 * makes the next airport pick count as a change in onActivityResult.
	 */
	private void cleanData() {

		mTvBookStep1Airport.setText("");
		mTvBookStep1Meeting.setText("");
		mTvBookStep1FlightDate.setText("");
		mTvBookStep1NoFlightDate.setText("");
		mTvBookStep1PlanTime.setText("");

		valetId = "";
		meetingId = "";
		parklotId = "";
		parkPlace = "";
		meetingName = "";
		meetingAddress = "";
		parklotName = "";
		parklotAddress = "";

		mDateChoosed = "";
		mDateSearch = "";
		time = "";

		if (meetingListItems != null) {
			meetingListItems.clear();
		}

	}

	/** 2、 更改布局：有无航班信息时的文字和显示的布局 */

	private void changeLayoutForFlightIgnored(boolean newHasFlightIgnored) {
		// Both branches leave the flight form for the trip form; the argument only chooses between
		// the manual date row and the searched flight date. The skip button stays visible only
		// while flight data is in use.
		if (newHasFlightIgnored) {
			mTvBookStep1ValetInfoTitle.setText("请告知我们您的停车计划");

			mTvBookStep1AirportTip.setVisibility(View.GONE); // 机场提示文字-只有航班时才显示
			mTvBookStep1MeetingMap.setVisibility(View.GONE); // 地图入口-只有航班时才显示

			mLlBookStep1DateChooseContainer.setVisibility(View.VISIBLE);// 无航班时自选日期
			mTvBookStep1FlightDate.setVisibility(View.GONE);
		} else {
			if ("VALET".equals(bizOrderType)) { // 预约代泊
				mTvBookStep1ValetInfoTitle.setText("根据你的航班，为您匹配了最优的接车方案");
			} else if ("PARK".equals(bizOrderType)) { // 预约停车
				mTvBookStep1ValetInfoTitle.setText("根据你的航班，为您匹配了最优的停车方案");
			}else{
				mTvBookStep1ValetInfoTitle.setText("您的出行信息");
			}

			mLlBookStep1DateChooseContainer.setVisibility(View.GONE);
			mTvBookStep1FlightDate.setVisibility(View.VISIBLE);
		}
		mLlBookStep1FlightInfoContainer.setVisibility(View.GONE);
		mSlBookStep1ValetInfoContainer.setVisibility(View.VISIBLE);

		if (headerRightBtn != null) {
			headerRightBtn.setVisibility(newHasFlightIgnored ? View.GONE : View.VISIBLE);
		}

	}

	// 5、添加监听器
	private void addListeners() {

		// Upper-cases the flight number as it is typed; see BookStepOneTextWatcher.
		mEdtBookStep1FlightNo.addTextChangedListener(new BookStepOneTextWatcher(mEdtBookStep1FlightNo));

		// 选择航班日期
		mLlBookStep1FlightDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The calendar takes days with '#' between the fields, so the dashes of the stored
				// yyyy-MM-dd date are swapped; an empty start day is sent when no date is set yet.
				String fromDay = "";
				if (!TextUtils.isEmpty(mDateFlight)) {
					fromDay = mDateFlight.replaceAll("-", "#");
				}
				Intent intent = new Intent(mFragmentActivity, CalendarSelectorActivity.class);
				intent.putExtra("days_of_select", 366); // 选择366天的
				intent.putExtra("intent_key_from_day", fromDay);
				intent.putExtra("intent_key_end_day", "");
				intent.putExtra("intent_key_is_after_from", false);
				startActivityForResult(intent, REQUEST_CODE_PICK_DATE);
			}
		});
		// 查询航班
		mBtnBookStep1SearchFlight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress view is shown before validation and hidden again if FormatUtil
				// rejects the number; for a sent request the handler hides it on both the OK and
				// the FAIL message.
				showGettingFlightInfo();
				if (FormatUtil.isFlightNo(mFragmentActivity, flightNo)) {
					// The search sends the stored city id, the flight date, the flight number, the
					// order type and the trip direction goway.
					RequestFactory.searchValetPointByFlight(mBtnBookStep1SearchFlight, mFragmentActivity, null, mHandler, getTAG(),
							sUtil.getCityId(mFragmentActivity), mDateFlight, flightNo, bizOrderType, "goway");
				} else {
					hideGettingFlightInfo();
					etFlightNo.requestFocus();
				}
			}
		});
		// 查看价格明细
		mTvBookStep1PriceDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = H5UrlBox.getStringData(mFragmentActivity, "H5_PRICE_RULE");
				startToHtmlActivity(url, false, false);
			}
		});
		// 选择机场
		mLlBookStep1Airport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mFragmentActivity, PickAirportActivity.class);
				if ("VALET".equals(bizOrderType)) { // 预约代泊
					intent.putExtra("intent_key_title", "选择出发机场");
				} else if ("PARK".equals(bizOrderType)) { // 预约停车
					intent.putExtra("intent_key_title", "选择停车机场");
				}
				intent.putExtra("INTENT_KEY_VALET_BIZTYPE", bizOrderType);
				startActivityForResult(intent, REQUEST_CODE_PICK_AIR);
			}
		});
		mLlBookStep1Meeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// VALET needs an airport first. Without a cached meeting list this tap only
				// requests it, and because MSG_GET_MEETING_LIST_OK just stores the list, the
				// dialog opens on the next tap.
				if ("VALET".equals(bizOrderType)) { // 预约代泊
					if (TextUtils.isEmpty(parkPlace)) {
						toast("请先选择代泊机场");
						return;
					}

					if (null == meetingListItems || meetingListItems.isEmpty()) {// 没有可选的汇合点列表则先请求
						RequestFactory.getMeetingList(mFragmentActivity, mProgressDialog, mHandler, getTAG(), valetId, "goway");
					} else {
						// 展示给人选择
						showSelectHuiHeDian();
					}

				} else if ("PARK".equals(bizOrderType)) { // 预约停车
					if (TextUtils.isEmpty(parkPlace)) {
						toast("请先选择停车机场");
						return;
					}

					// PARK opens the car park picker with the current airport and car park ids;
					// the result comes back under REQUEST_CODE_PICK_MEET.
					Intent intent = new Intent(mFragmentActivity, PickCarParkActivity.class);
					intent.putExtra("intent_key_valet_id", valetId);
					intent.putExtra("intent_key_park_id", parklotId);
					intent.putExtra("key_order_type", bizOrderType);
					startActivityForResult(intent, REQUEST_CODE_PICK_MEET);
				}

			}
		});

		mTvBookStep1MeetingMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The map gets the stored coordinates plus the meeting point name and address for
				// VALET or the car park name for PARK; any other type sends only the coordinates.
				Intent mapIntent = new Intent(mFragmentActivity, ParkLotMapActivity.class);
				Bundle b = new Bundle();
				b.putDouble("key_latitude", lat);
				b.putDouble("key_longitude", lon);
				if ("VALET".equals(bizOrderType)) {
					b.putString("key_parkname", meetingName + "  " + meetingAddress);
					b.putString("key_position_type", "AIRPORT");

				}
				if ("PARK".equals(bizOrderType)) {
					b.putString("key_parkname", parklotName);
					b.putString("key_position_type", "PARK");
				}
				mapIntent.putExtras(b);
				startActivity(mapIntent);
			}
		});

		etFlightNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps flightNo in step with the text, so the search button handler sees the
				// latest trimmed value.
				flightNo = s.toString().trim();

			}
		});

		/* 无航班-选择日期的响应 */
		mLlBookStep1DateChooseContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same calendar call as for the flight date, but started from the manual date;
				// onActivityResult tells the two apart by the current mode.
				String fromDay = "";
				if (!TextUtils.isEmpty(mDateChoosed)) {
					fromDay = mDateChoosed.replaceAll("-", "#");
				}

				Intent intent = new Intent(mFragmentActivity, CalendarSelectorActivity.class);
				intent.putExtra("days_of_select", 366); // 选择366天的
				intent.putExtra("intent_key_from_day", fromDay);
				intent.putExtra("intent_key_end_day", "");
				intent.putExtra("intent_key_is_after_from", false);
				startActivityForResult(intent, REQUEST_CODE_PICK_DATE);

			}
		});

		/* 时间选择 */
		mLlBookStep1PlanTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectTimeDialog();
			}
		});

		mBtnBookStep1Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isEnoughForTime(mPlanTimeGoway, 2)) {//校验预约时间是否提前2个小时
					toast("该时间不支持预约，请提前两小时");
					return;
				}
				
				// isChangedForSearch means the airport was changed after a flight search or an
				// order load; the user must confirm, and the dialog then runs the same submit path
				// as below.
				if (isChangedForSearch) { // 有航班时检查机场是否更改

					DialogUtil.showConfirmDialog(mFragmentActivity, "代泊点提示", "您选择的代泊机场与航班不匹配，您确认继续预约吗？", "继续", "取消", new DialogUtil.DialogClickListener<String>() {
						@Override
						public void onClickOk(String flightState) {
							if (isFromHtml) {
								updataBookOrder();
							} else {
								toStepTwoAndSaveInfo();
							}
						}

						@Override
						public void onClickCancle() {

						}
					});
					return;
				}

				if (isFromHtml) {
					updataBookOrder();
				} else {
					toStepTwoAndSaveInfo();
				}
			}

		});
	}

	private void loadData() {
		// Data is loaded only in HTML mode with an order id; the reply comes back as
		// SEARCH_BOOK_ORDER_OK.
		if (!TextUtils.isEmpty(vorderId)) {
			RequestFactory.searchBookOrder(mFragmentActivity, mProgressDialog, mHandler, getTAG(), vorderId);
		}
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss, stores the result in mPlanTimeGoway and
	 * splits it at the space. The day goes to mDateChoosed and into both date views, the rest to
	 * time; an instant at 08:30 gives time "08:30:00".
	 */
	private void setPlanTimeView(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mPlanTimeGoway = sdf.format(time);
		if (!TextUtils.isEmpty(mPlanTimeGoway)) {
			String[] split = mPlanTimeGoway.split(" ");
			if (split != null && split.length >= 2) {
				mDateChoosed = split[0];
				this.time = split[1];

				mTvBookStep1NoFlightDate.setText(mDateChoosed);
				mTvBookStep1FlightDate.setText(mDateChoosed);

				mTvBookStep1PlanTime.setText(this.time);
			}
		}

	}

	private void updataBookOrder() {
		// Without an order id there is nothing to update. Empty meeting and car park ids are sent
		// as "0", and the flight datetime is the value bindData stored in the activity parameters.
		if (TextUtils.isEmpty(vorderId)) {
			return;
		}
		if (TextUtils.isEmpty(meetingId)) {
			meetingId = "0";
		}
		if (TextUtils.isEmpty(parklotId)) {
			parklotId = "0";
		}
		String flightDatetime = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_flight_datetime_goway");
		RequestFactory.updateBookOrder(mBtnBookStep1Submit, mFragmentActivity, mProgressDialog, mHandler, getTAG(), vorderId, bizOrderType, "goway", valetId,
				mPlanTimeGoway, meetingId, parklotId, flightNo, flightDatetime, "");
	}

	/**
	 * 去第二步并保存已填信息
	 */
	private void toStepTwoAndSaveInfo() {
		// The step is switched before the values are written. All values go to
		// BookAirValetActivity under goway keys: meeting fields only for VALET, car park fields
		// only for PARK.
		switchContent(BookAirValetActivity.TYPE_STEP_TWO);

		if (mFragmentActivity instanceof BookAirValetActivity) {

			((BookAirValetActivity) mFragmentActivity).setBookParams("key_valet_id_goway", valetId);
			((BookAirValetActivity) mFragmentActivity).setBookParams("key_valet_name_goway", parkPlace);
			((BookAirValetActivity) mFragmentActivity).setBookParams("key_valet_name_goway_tipinfo", airpotTipsInfo);
			((BookAirValetActivity) mFragmentActivity).setBookParams("key_ignored_flight_goway", hasFlightIgnored ? "1" : "0");
			((BookAirValetActivity) mFragmentActivity).setBookParams("key_flight_goway", flightNo);

			if ("VALET".equals(bizOrderType)) {
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_meeting_id_goway", meetingId);
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_meeting_name_goway", meetingName);
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_meeting_address_goway", meetingAddress);
			}
			if ("PARK".equals(bizOrderType)) {
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_park_id_goway", parklotId);
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_park_name_goway", parklotName);
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_park_address_goway", parklotAddress);
			}

			// 无航班或查询航班失败时存自选日期，否则存航班查询得到的日期
			((BookAirValetActivity) mFragmentActivity).setBookParams("key_date_goway", (hasFlightIgnored || isFailForSearchFlight) ? mDateChoosed : mDateSearch);
			((BookAirValetActivity) mFragmentActivity).setBookParams("key_time_goway", time);

		}
	}

	/**
	 * 选择汇合点的dialog
	 */
	private void showSelectHuiHeDian() {
		// Opens the meeting point list with the current meetingId marked. A choice stores the id,
		// terminal name, address and coordinates, then checkUserInput refreshes the buttons and
		// the plan time.
		DialogUtil.showSelectMeetingPointDialog(mFragmentActivity, mLlBookStep1Meeting, "选择汇合点", 2, meetingId, meetingListItems, new DialogUtil.DialogClickListener<MeetingPointData>() {

			@Override
			public void onClickOk(MeetingPointData item) {

				meetingId = item.getId() + "";
				meetingName = item.getAirTerminal();
				meetingAddress = item.getMeetingAddress();
				lat = item.getLat();
				lon = item.getLon();

				mTvBookStep1Meeting.setTextColor(getResources().getColor(R.color.theme_black));
				mTvBookStep1Meeting.setText(meetingName);

				checkUserInput();
			}

			@Override
			public void onClickCancle() {

			}

		});

	}

	private void showSelectTimeDialog() {
		// The picker starts from the current time text. Only the hour and minute are used and the
		// seconds are fixed, so 09 and 05 give "09:05:00"; the date parts of the callback are
		// ignored.
		DatePickerDialog.showDateTimePickDialog(mFragmentActivity, time, new DatePickerDialog.OnDatePickedListener() {

			/** 时间选择回调 */
			@Override
			public void onClick(String curYear, String curMonth, String curDay, String curHour, String curMinute) {

				time = curHour + ":" + curMinute + ":00";
				mTvBookStep1PlanTime.setText(time);

				checkUserInput();

			}
		});
	}

	/** 判断输入是否正确 --设置按钮是否点击 */
	private void checkUserInput() {
		// Every input is read back from its view, so the views hold the real state; a cleared
		// meeting text, for example, empties meetingName here and disables submit.
		flightNo = etFlightNo.getText().toString().trim();
		mDateFlight = tv_book_step1_date.getText().toString().trim();
		boolean isFlightSearchEnabled = !TextUtils.isEmpty(flightNo) && !TextUtils.isEmpty(mDateFlight);
		mTvBookStep1EmptyTip.setVisibility(isFlightSearchEnabled ? View.GONE : View.VISIBLE);
		mBtnBookStep1SearchFlight.setEnabled(isFlightSearchEnabled);

		parkPlace = mTvBookStep1Airport.getText().toString().trim();
		meetingName = mTvBookStep1Meeting.getText().toString().trim();
		mDateChoosed = mTvBookStep1NoFlightDate.getText().toString().trim();
		mDateSearch = mTvBookStep1FlightDate.getText().toString().trim();

		time = mTvBookStep1PlanTime.getText().toString().trim();

		// Submit needs the airport, the place name, the time and the date of the active mode:
		// mDateChoosed without a flight or after a failed search, mDateSearch otherwise. For PARK,
		// meetingName holds the car park name, since both share one view.
		boolean isAllCanSubmit = !(TextUtils.isEmpty(parkPlace) || TextUtils.isEmpty(meetingName) || TextUtils.isEmpty(hasFlightIgnored || isFailForSearchFlight ? mDateChoosed
				: mDateSearch) || TextUtils.isEmpty(time));
		mBtnBookStep1Submit.setEnabled(isAllCanSubmit);

		/* 有汇合点或停车场时显示地图入口 */
		if (TextUtils.isEmpty(meetingName)) {
			mTvBookStep1MeetingMap.setVisibility(View.GONE);
		} else {
			mTvBookStep1MeetingMap.setVisibility(View.VISIBLE);
		}

		// Joins the active date and the time, so a date with "09:05:00" gives "<date> 09:05:00";
		// with no date the previous value stays.
		if (hasFlightIgnored || isFailForSearchFlight) {

			if (!TextUtils.isEmpty(mDateChoosed)) {
				mPlanTimeGoway = mDateChoosed + " " + time;
			}
		} else {

			if (!TextUtils.isEmpty(mDateSearch)) {
				mPlanTimeGoway = mDateSearch + " " + time;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker changes nothing and skips checkUserInput.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		if (requestCode == REQUEST_CODE_PICK_DATE) {
			// The calendar returns '#' separators, which are turned back into dashes for
			// yyyy-MM-dd.
			String dateFlight = data.getStringExtra("intent_key_picked_day");
			dateFlight = dateFlight.replaceAll("#", "-");

			// In the manual-date modes the same date keeps the time and a new date clears it.
			// Today is the exception: the plan time becomes two hours from now. Picking today at
			// 23:10 gives 01:10:00 and the next day's date, since setPlanTimeView takes both parts
			// from the shifted instant.
			if (hasFlightIgnored || isFailForSearchFlight) {
				if (dateFlight.equals(mTvBookStep1NoFlightDate.getText().toString())) {
					// 不是新选择的日期，则不需要清空 (无航班)
				} else {//选择的日期和先前的不一样，判断是不是今天
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String todayDate = sdf.format(date);

					if (todayDate.equalsIgnoreCase(dateFlight)) {
						//选的是当天--默认设值2小时后的时间
						Long newTime = date.getTime() + 2 * 60 * 60 * 1000;
						setPlanTimeView(newTime);
					} else {
						mDateChoosed = dateFlight;
						mTvBookStep1NoFlightDate.setText(mDateChoosed);
						time = "";
						mTvBookStep1PlanTime.setText(time);
					}
				}

			} else {
				// In flight mode the date only fills the search form; checkUserInput copies it
				// into mDateFlight.
				tv_book_step1_date.setText(dateFlight);// 选择航班日期
			}

		} else if (requestCode == REQUEST_CODE_PICK_AIR) {
			// A new airport id clears the chosen meeting point and car park. valetId starts as
			// null, so the first pick clears nothing.
			String parkPlaceNew = data.getStringExtra("intent_key_picked_valetpoint_ID");

			/* 如果修改了机场，需要清空已选的汇合点和停车场信息 */
			if (valetId != null && !valetId.equals(parkPlaceNew)) {
				mTvBookStep1Meeting.setText("");
				meetingId = "";
				meetingName = "";
				meetingAddress = "";
				parklotId = "";
				parklotName = "";
				parklotAddress = "";
			}
			// 设置id
			valetId = parkPlaceNew;

			// A mismatch needs an airport from a flight search or loaded order: if the search gave
			// id 12, picking 15 sets the flag and picking 12 again clears it.
			if (!TextUtils.isEmpty(valetIdAfterSearch)) {
				isChangedForSearch = valetIdAfterSearch.equals(valetId) ? false : true;
			} else {
				isChangedForSearch = false;
			}

			parkPlace = data.getStringExtra("intent_key_picked_valetpoint_name");
			airpotTipsInfo = data.getStringExtra("intent_key_picked_valetpoint_name_tipinfo");

			LogUtil.LogAllCat("airpotTipsInfo" + airpotTipsInfo);
			mTvBookStep1Airport.setText(parkPlace);

			// A non-empty tip from the picker is shown in red; otherwise the default hint is set
			// but kept hidden.
			if (!airpotTipsInfo.isEmpty()) {
				mTvBookStep1AirportTip.setText(airpotTipsInfo);
				mTvBookStep1AirportTip.setVisibility(View.VISIBLE);
				mTvBookStep1AirportTip.setTextColor(Color.RED);
			} else {
				mTvBookStep1AirportTip.setText("若机场信息不正确，请返回校对航班号");
				mTvBookStep1AirportTip.setVisibility(View.GONE);
				mTvBookStep1AirportTip.setTextColor(getResources().getColor(R.color.txt_blue));
			}

			// 获取对应的汇合点或停车场地点
			if ("VALET".equals(bizOrderType)) { // 预约代泊
				// The place lists are fetched without a progress dialog. The VALET list is only
				// cached for the dialog, while the PARK reply picks the car park itself when
				// exactly one is returned.
				RequestFactory.getMeetingList(mFragmentActivity, null, mHandler, getTAG(), valetId, "goway");
			} else if ("PARK".equals(bizOrderType)) {
				RequestFactory.getValetParkList(mFragmentActivity, null, mHandler, getTAG(), valetId, bizOrderType);
			}
		} else if (requestCode == REQUEST_CODE_PICK_MEET) {
			// The car park picker replaces the place name, address and the coordinates used by the
			// map.
			parklotId = data.getStringExtra("intent_key_park_id");
			parklotName = data.getStringExtra("intent_key_park_name");
			parklotAddress = data.getStringExtra("intent_key_park_address");
			lat = data.getDoubleExtra("key_latitude", 0);
			lon = data.getDoubleExtra("key_longitude", 0);

			mTvBookStep1Meeting.setText(parklotName);
			mTvBookStep1Meeting.setTextColor(getResources().getColor(R.color.textcolor_black_light));

		}

		// Every accepted result ends here, so the fields, the buttons and the plan time are
		// recomputed.
		checkUserInput();

	}

	// 返回
	@Override
	public boolean onBackPressed() {
		// In HTML mode back closes the whole activity.
		if (isFromHtml) {
			mFragmentActivity.finish();
			return true;
		}

		// After a flight search, whether it succeeded or failed, back returns to the search form
		// instead of leaving. It also clears the failed-search flag, so the searched date counts
		// again.
		if (mLlBookStep1FlightInfoContainer.getVisibility() == View.GONE && mSlBookStep1ValetInfoContainer.getVisibility() == View.VISIBLE && hasFlightIgnored == false) {
			mLlBookStep1FlightInfoContainer.setVisibility(View.VISIBLE);
			mSlBookStep1ValetInfoContainer.setVisibility(View.GONE);
			headerRightBtn.setVisibility(View.VISIBLE);

			isFailForSearchFlight = false;

			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * 航班号输入框的监听器，输入转大写
	 * 
	 */
	private final class BookStepOneTextWatcher implements TextWatcher {
		private EditText	editText;

		public BookStepOneTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher removes itself first, because setText would call afterTextChanged again
			// and loop; the caret index is saved and restored since setText moves it.
			editText.removeTextChangedListener(this);
			int selectionIndex = editText.getSelectionStart();
			editText.setText(s.toString().toUpperCase());
			editText.setSelection(selectionIndex);

			checkUserInput();
			editText.addTextChangedListener(this);
		}
	}

	// 3、网络请求结果的处理
	private final class BookStepOneFragmentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply dismisses the progress dialog, including replies to requests started
			// without one.
			DialogUtil.dismissProgress(mProgressDialog);
			switch (msg.what) {
			case Constants.SEARCH_VALETPOINT_BY_FLIGHT_OK: // 查询航班成功
				hideGettingFlightInfo();
				if (msg.obj instanceof SearchValetPointByFlightData) {
					// A successful search always leaves manual mode and shows the trip form before
					// the result is bound.
					hasFlightIgnored = false;
					changeLayoutForFlightIgnored(hasFlightIgnored);
					SearchValetPointByFlightData data = (SearchValetPointByFlightData) msg.obj;
					if (data != null) {

						bindData(data);

					} else {
						toast("数据异常~");
					}
				}

				break;
			case Constants.SEARCH_BOOK_ORDER_OK:
				if (msg.obj instanceof SearchBookOrderData) {
					SearchBookOrderData ordetData = (SearchBookOrderData) msg.obj;
					if (ordetData.getGoWayReserveDetail() != null) {
						BookTripData data = ordetData.getGoWayReserveDetail();
						bindBookOrderInfo(data); // 回显填过的信息
					}
				}

				break;

			case Constants.UPDATE_BOOK_ORDER_OK: // 更新订单成功--跳转browser界面
				// After an update the trip index page opens, with the server message shown first
				// when it is a string.
				String url = H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX");
				if (msg.obj instanceof String) {
					toast((String) msg.obj);
				}
				startToHtmlActivity(url, true, true);
				break;
			case Constants.MSG_GET_MEETING_LIST_OK:
				if (msg.obj instanceof List) {
					// The cached list is replaced, not merged, and nothing is selected here.
					meetingListItems = new ArrayList<MeetingPointData>();
					List<MeetingPointData> meetingPointDatas = (List<MeetingPointData>) msg.obj;
					meetingListItems.clear();
					meetingListItems.addAll(meetingPointDatas);
				}
				break;
			/* 获取代泊点关联的停车场信息 */
			case Constants.GET_VALET_PARK_LIST_OK:
				if (msg.obj instanceof List) {
					List<CarParkData> valetParkList = (List<CarParkData>) msg.obj;
					// Exactly one car park is selected and shown; any other count clears the car
					// park so the user picks one in PickCarParkActivity.
					if (valetParkList != null && valetParkList.size() == 1) {
						CarParkData carParkData = valetParkList.get(0);
						parklotId = "" + carParkData.getId();
						parklotName = carParkData.getName();
						parklotAddress = carParkData.getAddress();
						lat = carParkData.getLat();
						lon = carParkData.getLon();
						mTvBookStep1Meeting.setText(parklotName);
						mTvBookStep1Meeting.setTextColor(getResources().getColor(R.color.textcolor_black_light));

						checkUserInput();
					} else {
						parklotId = "";
						parklotName = "";
						parklotAddress = "";
						mTvBookStep1Meeting.setText(parklotName);
						mTvBookStep1MeetingMap.setVisibility(View.GONE);
					}
				}
				break;

			case Constants.SEARCH_VALETPOINT_BY_FLIGHT_FAIL: // 查询航班失败
				hideGettingFlightInfo();
				// A failed search moves to the manual layout with the values cleared;
				// hasFlightIgnored stays false, so back still returns to the search form.
				headerRightBtn.setVisibility(View.GONE);

				if (msg.obj instanceof VolleyError) {
					VolleyError error = (VolleyError) msg.obj;
					toast(error.getMessage());
				}
				isFailForSearchFlight = true;

				cleanData();
				changeLayoutForFlightIgnored(true);

				break;
			case Constants.UPDATE_BOOK_ORDER_FAIL:
			case Constants.SEARCH_BOOK_ORDER_FAIL:
				if (msg.obj instanceof VolleyError) {
					VolleyError error = (VolleyError) msg.obj;
					toast(error.getMessage());
				}
				break;
			default:
				break;
			}
		}

		private void bindBookOrderInfo(BookTripData data) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 设置机场信息
			if (data.getValetpointInfo() != null) {
				// 1设置id
				valetIdAfterSearch = data.getValetpointInfo().getId() + "";
				// The loaded airport becomes the reference for the mismatch check, so changing it
				// later asks for confirmation on submit.
				valetId = valetIdAfterSearch;
				isChangedForSearch = false;

				// 2 设置机场
				mTvBookStep1Airport.setText(data.getValetpointInfo().getPointName());
			}

			// Flight number and flight date are restored only when the order has a flight number.
			if (!TextUtils.isEmpty(data.getFlightNo())) {
				// 设置航班号
				flightNo = data.getFlightNo();
				etFlightNo.setText(flightNo);

				// 设置航班日期
				mDateFlight = sdf.format(data.getFlightTime());
				tv_book_step1_date.setText(mDateFlight);
			}

			// 代泊时设置汇合点
			if ("VALET".equals(bizOrderType) && data.getMeetingAddress() != null) {
				meetingName = data.getMeetingAddress().getAirTerminal();
				meetingId = data.getMeetingAddress().getId() + "";
				meetingAddress = data.getMeetingAddress().getMeetingAddress();
				lat = data.getMeetingAddress().getLat();
				lon = data.getMeetingAddress().getLon();
				mTvBookStep1Meeting.setText(meetingName);
			}
			// 停车时设置停车场
			if ("PARK".equals(bizOrderType) && data.getParkinfo() != null) {
				parklotName = data.getParkinfo().getName();
				parklotAddress = data.getParkinfo().getAddress();
				parklotId = data.getParkinfo().getId() + "";
				lat = data.getParkinfo().getLat();
				lon = data.getParkinfo().getLon();
				mTvBookStep1Meeting.setText(parklotName);
			}

			// 设置时间
			setPlanTimeView(data.getPlanTime());

			// checkUserInput reads the restored views back into the fields and builds
			// mPlanTimeGoway from them.
			checkUserInput();

		}

		/** 查询成功--根据航班显示代泊机场信息 */
		private void bindData(SearchValetPointByFlightData data) {
			// The skip button is hidden once a flight has been matched.
			headerRightBtn.setVisibility(View.GONE);

			String terminal = "";

			// 显示航班页信息
			FlightInfoData flightInfoVo = data.getFlightInfoVo();
			if (flightInfoVo != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				((BookAirValetActivity) mFragmentActivity).setBookParams("key_flight_datetime_goway", sdf.format(flightInfoVo.getDeptDateTime()));// 参考航班时间赋值

				// 计划时间为起飞前2小时
				long currentTimeMillis = flightInfoVo.getDeptDateTime() - 7200000;
				// Plan time is the departure minus 7200000 ms, which is two hours: a 10:30
				// departure gives 08:30:00, and its day fills the date views.
				setPlanTimeView(currentTimeMillis);

				terminal = flightInfoVo.getDepTerminal();

			}

			// 显示航班信息-机场信息
			valetIdAfterSearch = data.getValetPoint().getId() + "";
			// The searched airport becomes the reference for isChangedForSearch.
			valetId = valetIdAfterSearch;
			isChangedForSearch = false;
			mTvBookStep1Airport.setText(data.getValetPoint().getPointName());
			// Without flight details the flight date is shown here. Otherwise the plan date written
			// by setPlanTimeView stays. checkUserInput later reads this field as mDateSearch.
			if (flightInfoVo == null) {
				mTvBookStep1FlightDate.setText(mDateFlight);
			}
			mTvBookStep1AirportTip.setVisibility(View.VISIBLE);
			mTvBookStep1AirportTip.setText("若机场信息不正确，请返回校对航班号");
			mTvBookStep1MeetingMap.setVisibility(View.VISIBLE);

			if ("VALET".equals(bizOrderType)) { // 预约代泊
				if (null != data.getMeetingAddressList() && !data.getMeetingAddressList().isEmpty()) {

					meetingName = "";
					// The terminal is compared case-insensitively with each meeting point's
					// terminal name, and the first match wins.
					if (!TextUtils.isEmpty(terminal)) {// 根据航站楼匹配汇合点
						for (MeetingPointData meetingPoint : data.getMeetingAddressList()) {
							if (meetingPoint != null && terminal.equalsIgnoreCase(meetingPoint.getAirTerminal())) {
								meetingId = meetingPoint.getId() + "";
								meetingName = meetingPoint.getAirTerminal();
								meetingAddress = meetingPoint.getMeetingAddress();
								lat = meetingPoint.getLat();
								lon = meetingPoint.getLon();
								break;
							}
						}
					}
					// The fallback tests meetingName, which is cleared before matching. The first
					// entry is used only when the terminal is empty or no name is set.
					if (TextUtils.isEmpty(terminal) || TextUtils.isEmpty(meetingName)) {// 没有匹配到则取第一个
						meetingId = data.getMeetingAddressList().get(0).getId() + "";
						meetingName = data.getMeetingAddressList().get(0).getAirTerminal();
						meetingAddress = data.getMeetingAddressList().get(0).getMeetingAddress();
						lat = data.getMeetingAddressList().get(0).getLat();
						lon = data.getMeetingAddressList().get(0).getLon();
					}

					// 显示汇合点信息
					mTvBookStep1Meeting.setText(meetingName);
					// The full meeting list is fetched so that a later tap on the meeting row can
					// open the selection dialog.
					RequestFactory.getMeetingList(mFragmentActivity, null, mHandler, getTAG(), valetId, "goway");

				}

			} else if ("PARK".equals(bizOrderType)) { // 预约停车
				if (null != data.getValetParkList() && !data.getValetParkList().isEmpty()) {

					parklotId = "";
					parklotName = "";
					parklotAddress = "";
					if (!TextUtils.isEmpty(terminal)) {// 根据航站楼匹配停车场
						for (CarParkData carPark : data.getValetParkList()) {
							// Here the car park name, not a terminal field, is compared
							// case-insensitively with the terminal; the first match wins.
							if (carPark != null && terminal.equalsIgnoreCase(carPark.getName())) {
								parklotId = carPark.getId() + "";
								parklotName = carPark.getName();
								parklotAddress = carPark.getAddress();
								lat = carPark.getLat();
								lon = carPark.getLon();
								break;
							}
						}
					}

					// Exactly one car park always wins, even over a terminal match. With several
					// car parks and no match, the car park is left for the user to pick.
					if (data.getValetParkList().size() == 1) {
						parklotId = data.getValetParkList().get(0).getId() + "";
						parklotName = data.getValetParkList().get(0).getName();
						parklotAddress = data.getValetParkList().get(0).getAddress();
						lat = data.getValetParkList().get(0).getLat();
						lon = data.getValetParkList().get(0).getLon();
					}

					mTvBookStep1Meeting.setText(parklotName);
				}

			}

			// Refreshes the fields and buttons from the views set above.
			checkUserInput();
		}

	}
}
