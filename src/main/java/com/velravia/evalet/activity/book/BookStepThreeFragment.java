/*
 * Collects the return leg of an airport valet or self-park booking. The user either enters a
 * return flight number and date so the server can suggest a valet point, meeting point and pickup
 * time, or skips the flight and picks the place, date and time by hand. Values are kept in member
 * fields, read back from the views by checkUserInput, and copied into the host
 * BookAirValetActivity's parameter map by saveBackInfo; createBookAirValet builds one create
 * request for both legs from that map. Every network result comes back through the inner Handler,
 * which rebinds fields and views. When opened from an H5 page with an order id, the existing order
 * is loaded first and submit sends an update instead of a new booking.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ParkLotMapActivity;
import com.velravia.evalet.entity.BookTripData;
import com.velravia.evalet.entity.DetailData;
import com.velravia.evalet.entity.FlightInfoData;
import com.velravia.evalet.entity.MeetingPointData;
import com.velravia.evalet.entity.SearchBookOrderData;
import com.velravia.evalet.entity.SearchValetPointByFlightData;
import com.velravia.evalet.entity.VOrderServiceData;
import com.velravia.evalet.listener.OnClickEffectiveListener;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.DialogUtil.DialogClickListener;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;
import com.velravia.evalet.widget.calendar.CalendarSelectorActivity;
import com.velravia.evalet.widget.datepick.views.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookStepThreeFragment extends BaseBookFragment {

	/**
	 * Holds the flight-number and date search form. It is visible when the screen opens and is
	 * hidden by every call to changeLayoutForFlightIgnored.
	 */
	private LinearLayout mLlBookStep3FlightInfoContainer;
	/**
	 * Scrollable block with the return airport, meeting point, date and time. Every call to
	 * changeLayoutForFlightIgnored makes it visible, and onBackPressed decides how to leave based
	 * on its visibility.
	 */
	private ScrollView mSlBookStep3ValetInfoContainer;
	private EditText mEdtBookStep3BackFlightNo;
	private TextView mTvBookStep3BackDate;
	private LinearLayout mLlBookStep3Date;
	private Button mBtnBookStep3SearchFlight;
	private TextView mTvBookStep3EmptyTip;
	// valet info container
	private TextView mTvBookStep3BackTitle;
	private TextView mTvBookStep3BackMovecarTip;
	private TextView mTvBookStep3AirportLable;
	private TextView mTvBookStep3Airport;
	private TextView mTvBookStep3AirportTip;
	private TextView mTvBookStep3MeetingLable;
	private TextView mTvBookStep3Meeting;
	private TextView mTvBookStep3MeetingMap;
	private TextView mTvBookStep3TimeLable;
	private TextView mTvBookStep3NoFlightDate;
	private TextView mTvBookStep3SearchDate;
	private TextView mTvBookStep3PlanTime;
	private TextView mTvBookStep3PlanTimeTip;
	private LinearLayout mLlBookStep3Airport;
	private LinearLayout mLlBookStep3Meeting;
	private LinearLayout mLlBookStep3BackDateChoose;
	private LinearLayout mLlBookStep3PlanTimeChoose;
	private Button mBtnBookStep3Submit;

	private Button headerRightBtn;
	private ImageView mIvBookStep3Img;

	/**
	 * Receives every RequestFactory result for this screen. Each message first dismisses
	 * mProgressDialog and is then dispatched on msg.what.
	 */
	private Handler mHandler = new BookStepThreeFragmentHandler();
	/**
	 * Return-leg state. mDateChoosedBack is the hand-picked date and mDateSearchBack is the
	 * flight-derived date. mPlanTimeBackway is whichever date is active, a space, then mTimeBack.
	 */
	private String mFlightNoBack;
	private String mDateFlightBack;
	private String mValetIdBack;
	private String mMeetingIdBack;
	private String mParkPlaceBack;
	private String mMeetingNameBack;
	private String mMeetingAddressBack;
	private String mDateChoosedBack;
	private String mDateSearchBack;
	private String mTimeBack;
	private String mPlanTimeBackway;

	/**
	 * Go-way valet point from step one. It is the default return point and the reference for the
	 * move-car tip whenever the return point differs from it.
	 */
	private String mValetIdGoway;
	private String mValetNameGoway;
	private String mValetNameGowayTipInfo; // 提示信息
	/**
	 * Coordinates of the selected meeting point, handed to the map screen.
	 */
	private double lat;
	private double lon;

	/**
	 * Go-way date with '#' separators (yyyy#MM#dd), used as the earliest selectable day in both
	 * calendar pickers.
	 */
	private String planeDate = "";
	/**
	 * True when the return flight is skipped. While set, checkUserInput, saveBackInfo and
	 * onActivityResult use the hand-picked date, and the skip button is hidden.
	 */
	private boolean hasFlightIgnored = false;

	/**
	 * Set by a failed flight search and not reset anywhere in this class. From then on the
	 * hand-picked date is used, the same as in skip mode.
	 */
	private boolean isFailForSearchFlight = false;

	/**
	 * Meeting points for mValetIdBack. Each MSG_GET_MEETING_LIST_OK replaces the contents in
	 * place, and cleanData empties it.
	 */
	private ArrayList<MeetingPointData> meetingListItems = new ArrayList<MeetingPointData>();

	// 去程是否跳过航班
	private boolean mHasFlightIgnoredStep1 = true;

	/**
	 * True when the user picked a valet point other than the one the flight search returned.
	 * Submit then asks for confirmation first.
	 */
	private boolean isChangedForSearch = false;

	/**
	 * Valet point id from the last successful flight search; empty until a search succeeds.
	 */
	private String mValetIdSearchBack = "";

	// H5标识，用于判断是否来自H5
	private boolean isFromHtml = false;
	// 是否需要在H5更新航班信息
	private boolean needUpdateFlight4H5 = false;
	// 订单号
	private String vorderId;
	// 提示信息
	private String airpotTipsInfo = "";

	/**
	 * Pass a non-null Bundle: initData calls getArguments() without a null check.
	 */
	public static BookStepThreeFragment newInstance(Bundle args) {
		BookStepThreeFragment f = new BookStepThreeFragment();
		if (args != null) {
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Reads the three H5 entry values. A missing key keeps the default: false, false, and a null
	 * vorderId.
	 */
	private void initData() {
		if (getArguments().containsKey("key_flag_from_html5")) {
			isFromHtml = getArguments().getBoolean("key_flag_from_html5");
		}

		if (getArguments().containsKey("key_include_fright_html5")) {
			needUpdateFlight4H5 = getArguments().getBoolean(
					"key_include_fright_html5");
		}

		if (getArguments().containsKey("key_vorder_id_html5")) {
			vorderId = getArguments().getString("key_vorder_id_html5");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout params are not applied; MATCH_PARENT
		// params are set explicitly just below.
		View localView = inflater.inflate(R.layout.fragment_book_step_three,
				null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		localView.setLayoutParams(params);
		// The order matters: views must be bound before listeners are attached and before the
		// order-type labels are written into them.
		initView(localView);
		addListeners();
		changeLayoutByOrderType();
		// Only the H5 entry fetches an existing order here. The normal flow fills defaults from
		// the activity in onResume.
		if (isFromHtml) {
			loadData();
		}
		// hasFlightIgnored starts false, so the screen opens on the return-flight form; onResume
		// switches to manual-date mode when the go-way had no flight.
		if (hasFlightIgnored) {
			changeLayoutForFlightIgnored(hasFlightIgnored);
		}

		return localView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the shared header button on every resume, setting its label, visibility and
		// click handler for this step.
		initBtnRight();
		if (mFragmentActivity instanceof BookAirValetActivity) {
			if (!isFromHtml) {
				// Non-H5 only: reads step-one results from the activity's params. The go-way date
				// is turned from yyyy-MM-dd into yyyy#MM#dd for the calendar.
				planeDate = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_date_goway");
				planeDate = planeDate.replaceAll("-", "#");
				mValetIdGoway = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_valet_id_goway");
				mValetNameGoway = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_valet_name_goway");
				mValetNameGowayTipInfo = ((BookAirValetActivity) mFragmentActivity).getBook_params("key_valet_name_goway_tipinfo");
				// Only the string "1" means step one skipped its flight; any other value,
				// including null, gives false.
				mHasFlightIgnoredStep1 = ("1"
						.equals(((BookAirValetActivity) mFragmentActivity)
								.getBook_params("key_ignored_flight_goway")));

				if (mHasFlightIgnoredStep1) // 去程跳过航班时，从第二步返回需重置回程数据
				{
					// One-shot flag. It is consumed and cleared here so a later resume does not
					// wipe the return data again.
					if (VariableData.getInstance().isFromStepTwo()) {
						hasFlightIgnored = true;
						VariableData.getInstance().setFromStepTwo(false);

						cleanData(true);
						changeLayoutForFlightIgnored(hasFlightIgnored);
						if (headerRightBtn != null)
							headerRightBtn.setVisibility(View.VISIBLE);
					}
				}

				// Runs only while no return point is set, so a point the user already picked
				// survives leaving and returning to the screen.
				if (TextUtils.isEmpty(mValetIdBack)) { // 回程点获取
					mValetIdBack = mValetIdGoway;
					mParkPlaceBack = mValetNameGoway;
					mTvBookStep3Airport.setText(mValetNameGoway);
					// A non-empty tip from step one is shown in red. Otherwise a default text is
					// set but hidden, with the colour reset to blue.
					if (!mValetNameGowayTipInfo.isEmpty()) { // 去程代泊点的提示信息
						mTvBookStep3AirportTip
								.setText(mValetNameGowayTipInfo);
						mTvBookStep3AirportTip.setVisibility(View.VISIBLE);
						mTvBookStep3AirportTip
								.setTextColor(Color.RED);
					} else {
						mTvBookStep3AirportTip.setText("请注意，我们会在停车机场接您");
						mTvBookStep3AirportTip.setVisibility(View.GONE);
						mTvBookStep3AirportTip.setTextColor(getResources()
								.getColor(R.color.txt_blue));
					}
					mTvBookStep3MeetingMap.setVisibility(View.GONE);
					// Prefetches meeting points for the default return point so that tapping the
					// meeting row can open the dialog directly.
					RequestFactory.getMeetingList(mFragmentActivity,
							mProgressDialog, mHandler, getTAG(), mValetIdBack,
							"backway");
				}
			}

		}
	}

	private void initView(View view) {
		mIvBookStep3Img = ViewFindUtils.find(view, R.id.iv_book_step3_img);

		// H5 mode hides the header image. Otherwise the drawable is decoded and scaled to the
		// screen width.
		if (isFromHtml) {
			mIvBookStep3Img.setVisibility(View.GONE);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(mFragmentActivity.getResources(), R.drawable.img_book_step3);
			ViewUtils.scaleImageByscreenWidth(mFragmentActivity, mIvBookStep3Img, bitmap);
			mIvBookStep3Img.setVisibility(View.VISIBLE);
		}

		mLlBookStep3FlightInfoContainer = ViewFindUtils.find(view, R.id.ll_book_step3_flightInfo_container);
		mSlBookStep3ValetInfoContainer = ViewFindUtils.find(view, R.id.sl_book_step3_valetInfo_container);

		mEdtBookStep3BackFlightNo = ViewFindUtils.find(view, R.id.edt_book_step3_back_flightNo);
		mTvBookStep3BackDate = ViewFindUtils.find(view, R.id.tv_book_step3_back_date);
		mLlBookStep3Date = ViewFindUtils.find(view, R.id.ll_book_step3_date);
		mBtnBookStep3SearchFlight = ViewFindUtils.find(view, R.id.btn_book_step3_searchFlight);
		mTvBookStep3EmptyTip = ViewFindUtils.find(view, R.id.tv_book_step3_empty_tip);

		mTvBookStep3BackTitle = ViewFindUtils.find(view, R.id.tv_book_step3_back_title);
		mTvBookStep3BackMovecarTip = ViewFindUtils.find(view, R.id.tv_book_step3_back_movecar_tip);
		mTvBookStep3AirportLable = ViewFindUtils.find(view, R.id.tv_book_step3_airport_lable);
		mTvBookStep3Airport = ViewFindUtils.find(view, R.id.tv_book_step3_airport);
		mTvBookStep3AirportTip = ViewFindUtils.find(view, R.id.tv_book_step3_airport_tip);
		mTvBookStep3MeetingLable = ViewFindUtils.find(view, R.id.tv_book_step3_meeting_lable);
		mTvBookStep3Meeting = ViewFindUtils.find(view, R.id.tv_book_step3_meeting);
		mTvBookStep3MeetingMap = ViewFindUtils.find(view,R.id.tv_book_step3_meeting_map);
		mTvBookStep3TimeLable = ViewFindUtils.find(view,R.id.tv_book_step3_time_lable);
		mTvBookStep3NoFlightDate = ViewFindUtils.find(view, R.id.tv_book_step3_noflight_date);
		mTvBookStep3SearchDate = ViewFindUtils.find(view,R.id.tv_book_step3_search_date);
		mTvBookStep3PlanTime = ViewFindUtils.find(view,
				R.id.tv_book_step3_planTime);
		mTvBookStep3PlanTimeTip = ViewFindUtils.find(view,
				R.id.tv_book_step3_planTime_tip);
		mLlBookStep3Airport = ViewFindUtils.find(view,
				R.id.ll_book_step3_airport);
		mLlBookStep3Meeting = ViewFindUtils.find(view,
				R.id.ll_book_step3_meeting);
		mLlBookStep3BackDateChoose = ViewFindUtils.find(view,
				R.id.ll_book_step3_back_date_choose);
		mLlBookStep3PlanTimeChoose = ViewFindUtils
				.find(view, R.id.ll_book_step3_planTime_choose);
		mBtnBookStep3Submit = ViewFindUtils.find(view,
				R.id.btn_book_step3_submit);
		// The submit label depends on the mode: confirm-changes text in H5 mode, complete-booking
		// text otherwise.
		if (isFromHtml) {
			mBtnBookStep3Submit.setText("确认修改");
		} else {
			mBtnBookStep3Submit.setText("完成预约");
		}
	}

	/**
	 * Wires the skip button. It is shown only while the return flight is not skipped.
	 */
	private void initBtnRight() {
		headerRightBtn = getHeaderRightBtn();
		if (headerRightBtn != null) {
			headerRightBtn.setText("跳过");
			if (hasFlightIgnored) {
				headerRightBtn.setVisibility(View.GONE);
			} else {
				headerRightBtn.setVisibility(View.VISIBLE);
			}
			headerRightBtn.setOnClickListener(new OnClickEffectiveListener() {
				@Override
				public void onClickEffective(View v) {
					// H5 mode switches to manual mode in place and revalidates, with no dialog and
					// no order creation.
					if (isFromHtml) {
						hasFlightIgnored = true;
						changeLayoutForFlightIgnored(hasFlightIgnored);
						checkUserInput();
					} else {

						// The go-way also has no flight. Confirming skips the return flight and
						// creates the order at once, with empty return data.
						if (mHasFlightIgnoredStep1) // 去程已跳过航班
						{
							DialogUtil.showConfirmDialog(mFragmentActivity,
									"跳过提示", "若您目前还不确认回程时间，请下单后及时在“行程助手”中告诉我们",
									"好的", "取消",
									new DialogClickListener<String>() {

										@Override
										public void onClickOk(String text) {
											hasFlightIgnored = true;
											// cleanData ends with saveBackInfo, so the activity
											// params are emptied before createBookAirValet reads
											// them.
											cleanData(true);
											createBookAirValet(null);
										}

										@Override
										public void onClickCancle() {
										}
									});
						} else {
							// The go-way has a flight. The positive button, labelled as knowing
							// the return time, keeps the user here in manual mode with the go-way
							// point as default. The negative button skips and creates the order.
							DialogUtil
									.showConfirmDialog(
											mFragmentActivity,
											"跳过提示",
											"您目前还未确定回程计划，请下单后尽快在“行程助手”中告诉我们，以免造成取车等待",
											"我知道回程时间", "好的",
											new DialogClickListener<String>() {

												@Override
												public void onClickOk(
														String text) {
													hasFlightIgnored = true;
													cleanData(true);
													changeLayoutForFlightIgnored(hasFlightIgnored);
													// Reuses the go-way point as the return point and
													// fetches its meeting points, matching what onResume
													// does for a fresh screen.
													mValetIdBack = mValetIdGoway;
													mParkPlaceBack = mValetNameGoway;
													mTvBookStep3Airport
															.setText(mParkPlaceBack);
													mTvBookStep3MeetingMap
															.setVisibility(View.GONE);
													RequestFactory
															.getMeetingList(
																	mFragmentActivity,
																	mProgressDialog,
																	mHandler,
																	getTAG(),
																	mValetIdBack,
																	"backway");
												}

												@Override
												public void onClickCancle() {
													// Same as the first dialog's confirm path: skip,
													// clear and create the order straight away.
													hasFlightIgnored = true;
													cleanData(true);
													createBookAirValet(null);
												}
											});
						}
					}

				}
			});
		}
	}

	/**
	 * Sets the title, labels and hints from bizOrderType. Any value other than VALET or PARK
	 * leaves the layout's own texts.
	 */
	private void changeLayoutByOrderType() {
		if ("VALET".equals(bizOrderType)) {
			setTitle("预约-出行代泊");

			mTvBookStep3BackTitle.setText("根据你的航班，为您匹配了回程取车计划");
			mTvBookStep3AirportLable.setText("取车机场：");
			mTvBookStep3Airport.setHint("请选择取车机场");
			mTvBookStep3MeetingLable.setText("汇合点：");
			mTvBookStep3Meeting.setHint("请选择汇合点");
			mTvBookStep3TimeLable.setText("取车时间：");
			mTvBookStep3NoFlightDate.setHint("请选择取车日期");
			mTvBookStep3SearchDate.setHint("请选择取车日期");
			mTvBookStep3PlanTime.setHint("请选择取车时间");
			mTvBookStep3PlanTimeTip.setText("我们会安排泊哥最快还车");

		} else if ("PARK".equals(bizOrderType)) {
			setTitle("预约-出行自助停车");

			mTvBookStep3BackTitle.setText("根据你的航班，为您匹配了回程取车计划");
			mTvBookStep3AirportLable.setText("接您机场：");
			mTvBookStep3Airport.setHint("请选择接您的机场");
			mTvBookStep3MeetingLable.setText("汇合点：");
			mTvBookStep3Meeting.setHint("请选择汇合点");
			mTvBookStep3TimeLable.setText("接您时间：");
			mTvBookStep3NoFlightDate.setHint("请选择接您的日期");
			mTvBookStep3SearchDate.setHint("请选择接您的日期");
			mTvBookStep3PlanTime.setHint("请选择接您的时间");
			mTvBookStep3PlanTimeTip.setText("我们会安排泊哥最快接您");

		}
	}

	/**
	 * Resets the return-leg fields and views; the flight number and date are cleared only when
	 * isCleanFlightInfo is true. It hides the tips, re-enables the rows, and ends with
	 * saveBackInfo so the activity's params match the cleared state.
	 */
	private void cleanData(boolean isCleanFlightInfo) {
		if (isCleanFlightInfo) {
			mFlightNoBack = "";
			mDateFlightBack = "";

			mEdtBookStep3BackFlightNo.setText("");
			mTvBookStep3BackDate.setText("");
		}
		mValetIdBack = "";
		mMeetingIdBack = "";
		mParkPlaceBack = "";
		mMeetingNameBack = "";
		mMeetingAddressBack = "";

		mDateChoosedBack = "";
		mDateSearchBack = "";
		mTimeBack = "";

		mTvBookStep3Airport.setText("");
		mTvBookStep3Meeting.setText("");
		mTvBookStep3SearchDate.setText("");
		mTvBookStep3NoFlightDate.setText("");
		mTvBookStep3PlanTime.setText("");

		// Clears the meeting cache so the next tap on the meeting row fetches the list again.
		if (meetingListItems != null) {
			meetingListItems.clear();
		}
		mTvBookStep3AirportTip.setVisibility(View.GONE);
		showMoveCar(false);
		saveBackInfo();
	}

	/**
	 * 显示挪车提示，并禁用汇合点、日期和时间的选择
	 */
	private void showMoveCar(boolean isMoveCar) {
		mTvBookStep3BackMovecarTip.setVisibility(isMoveCar ? View.VISIBLE
				: View.GONE);
		// A disabled row does not fire its OnClickListener, so the meeting point, date and time
		// cannot be re-picked while the move-car tip is showing.
		mLlBookStep3Meeting.setEnabled(isMoveCar ? false : true);
		mLlBookStep3BackDateChoose.setEnabled(isMoveCar ? false : true);
		mLlBookStep3PlanTimeChoose.setEnabled(isMoveCar ? false : true);
	}

	/**
	 * Skip or manual mode shows the date-picker row and hides the flight-derived date field;
	 * matched mode does the reverse. Both modes hide the search form and reveal the valet block.
	 * The skip button is visible only in matched mode.
	 */
	private void changeLayoutForFlightIgnored(boolean isIgnoredFlight) {
		if (isIgnoredFlight) {
			if ("VALET".equals(bizOrderType)) {
				mTvBookStep3BackTitle.setText("最后一步,请告知我们回程计划");
				mTvBookStep3AirportLable.setText("取车地点：");
				mTvBookStep3Airport.setHint("请选择取车地点");

				mTvBookStep3EmptyTip.setVisibility(View.VISIBLE);
			} else if ("PARK".equals(bizOrderType)) {
				mTvBookStep3BackTitle.setText("最后一步,请告知我们回程信息");
				mTvBookStep3AirportLable.setText("接您地点：");
				mTvBookStep3Airport.setHint("请选择接您地点");

				mTvBookStep3EmptyTip.setVisibility(View.GONE);
			}

			mTvBookStep3AirportTip.setVisibility(View.GONE);
			mTvBookStep3MeetingMap.setVisibility(View.GONE);
			mLlBookStep3BackDateChoose.setVisibility(View.VISIBLE);
			mTvBookStep3SearchDate.setVisibility(View.GONE);
		} else {
			mTvBookStep3BackTitle.setText("根据你的航班，为您匹配了回程取车计划");

			if ("VALET".equals(bizOrderType)) {
				mTvBookStep3AirportLable.setText("取车机场：");
				mTvBookStep3Airport.setHint("请选择取车机场");
			} else if ("PARK".equals(bizOrderType)) {
				mTvBookStep3AirportLable.setText("接您机场：");
				mTvBookStep3Airport.setHint("请选择接您的机场");
			}
			mTvBookStep3AirportTip.setVisibility(View.VISIBLE);
			mTvBookStep3MeetingMap.setVisibility(View.VISIBLE);
			mLlBookStep3BackDateChoose.setVisibility(View.GONE);
			mTvBookStep3SearchDate.setVisibility(View.VISIBLE);
		}

		mLlBookStep3FlightInfoContainer.setVisibility(View.GONE);
		mSlBookStep3ValetInfoContainer.setVisibility(View.VISIBLE);
		if (headerRightBtn != null)
			headerRightBtn
					.setVisibility(isIgnoredFlight ? View.GONE : View.VISIBLE);
	}

	private void addListeners() {
		// Keeps mFlightNoBack equal to the trimmed edit text on every change.
		mEdtBookStep3BackFlightNo
				.addTextChangedListener(new BookStepThreeTextWatcher(
						mEdtBookStep3BackFlightNo));

		// Return flight date picker. The earliest day is the go-way date, and the current flight
		// date, if any, is passed as the end day.
		mLlBookStep3Date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 去程的日期作为可选的开始日期
				String lastTime = "";
				if (!TextUtils.isEmpty(mDateFlightBack)) {
					lastTime = mDateFlightBack.replaceAll("-", "#");
				}

				Intent intent = new Intent(mFragmentActivity,
						CalendarSelectorActivity.class);
				// Allows 366 selectable days for the flight date; the manual date picker below
				// allows 426.
				intent.putExtra("days_of_select", 366);

				// 开始、结束日期格式为yyyy#MM#dd，结束日期不可早于开始日期
				intent.putExtra("intent_key_from_day",
						planeDate);
				intent.putExtra("intent_key_end_day", lastTime);
				intent.putExtra("intent_key_is_after_from", true);

				startActivityForResult(intent, Constants.RQC_PICK_DATE);
			}
		});

		mLlBookStep3Airport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mFragmentActivity, PickAirportActivity.class);
				intent.putExtra("intent_key_title", mTvBookStep3Airport.getHint().toString());
				intent.putExtra("INTENT_KEY_VALET_BIZTYPE", bizOrderType);
				startActivityForResult(intent, Constants.RQC_PICK_VALET_POINT);
			}
		});

		mBtnBookStep3SearchFlight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGettingFlightInfo();
				// A valid flight number clears everything except the flight data, saves, and sends
				// a search with city id, date and number. The reply arrives as
				// SEARCH_VALETPOINT_BY_FLIGHT_OK or _FAIL.
				if (FormatUtil.isFlightNo(mFragmentActivity, mFlightNoBack)) {
					cleanData(false);
					saveBackInfo();
					RequestFactory.searchValetPointByFlight(
							mBtnBookStep3SearchFlight, mFragmentActivity, null,
							mHandler, getTAG(), sUtil
									.getCityId(mFragmentActivity),
							mDateFlightBack, mFlightNoBack, bizOrderType,
							"backway");
				} else {
					// An invalid number skips the request and puts focus back on the input.
					hideGettingFlightInfo();
					mEdtBookStep3BackFlightNo.requestFocus();
				}
			}
		});

		mLlBookStep3Meeting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A valet point is required first. The toast reuses the airport field's hint as
				// its message.
				if (TextUtils.isEmpty(mValetIdBack)) {
					toast(mTvBookStep3Airport.getHint().toString().trim());
					return;
				}
				// With an empty cache, the tap only starts a fetch. The reply just stores the
				// list, so the user must tap again to see the dialog.
				if (meetingListItems == null || meetingListItems.isEmpty()) {
					RequestFactory.getMeetingList(mFragmentActivity,
							mProgressDialog, mHandler, getTAG(), mValetIdBack,
							"backway");
				} else {
					showSelectHuiHeDian();
				}
			}
		});

		mTvBookStep3MeetingMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent lotIntent = new Intent(mFragmentActivity,
						ParkLotMapActivity.class);
				Bundle extras = new Bundle();
				// The map shows the meeting name and address joined by two spaces, at the
				// coordinates of the last chosen meeting point.
				extras.putString("key_parkname", mMeetingNameBack + "  "
						+ mMeetingAddressBack);
				extras.putDouble("key_latitude",
						lat);
				extras.putDouble("key_longitude",
						lon);
				extras.putString("key_position_type",
						"AIRPORT");
				lotIntent.putExtras(extras);
				startActivity(lotIntent);
			}
		});

		// Manual date picker for skip or failed-search mode. The current hand-picked date, if any,
		// is passed as the end day.
		mLlBookStep3BackDateChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String lastTime = "";
				if (!TextUtils.isEmpty(mDateChoosedBack)) {
					lastTime = mDateChoosedBack.replaceAll("-", "#");
				}

				Intent intent = new Intent(mFragmentActivity,
						CalendarSelectorActivity.class);
				intent.putExtra("days_of_select", 426);

				// 开始、结束日期格式为yyyy#MM#dd，结束日期不可早于开始日期
				intent.putExtra("intent_key_from_day",
						planeDate);
				intent.putExtra("intent_key_end_day", lastTime);
				intent.putExtra("intent_key_is_after_from", true);
				startActivityForResult(intent, Constants.RQC_PICK_DATE);
			}
		});
		mLlBookStep3PlanTimeChoose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectTimeDialog();
			}
		});
		mBtnBookStep3Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPlanTimeBackway is checked first; on rejection the toast asks for booking two
				// hours ahead.
				if (!isEnoughForTime(mPlanTimeBackway, 2)) {
					toast("该时间不支持预约，请提前两小时");
				} else {
					// After choosing a point that differs from the search result, the user must
					// confirm. The confirm path passes a null view to createBookAirValet, while
					// the direct path passes the submit button.
					if (isChangedForSearch) {
						DialogUtil
								.showConfirmDialog(mFragmentActivity,
										"代泊点提示",
										"您选择的代泊机场与航班不匹配，您确认继续预约吗？",
										"继续", "取消",
										new DialogClickListener<String>() {
											@Override
											public void onClickOk(String text) {
												if (isFromHtml) {
													updataBookOrder();
												} else {
													saveBackInfo();
													createBookAirValet(null);
												}

											}

											@Override
											public void onClickCancle() {
											}
										});
					} else {
						if (isFromHtml) {
							updataBookOrder();
						} else {
							saveBackInfo();
							createBookAirValet(mBtnBookStep3Submit);
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches the existing order only when an id was passed; the reply arrives as
	 * SEARCH_BOOK_ORDER_OK.
	 */
	private void loadData() {
		if (!TextUtils.isEmpty(vorderId)) {
			RequestFactory.searchBookOrder(mFragmentActivity, mProgressDialog,
					mHandler, getTAG(), vorderId);
		}
	}

	/**
	 * Update path for H5 mode. An empty meeting id is sent as "0". The flight datetime is the
	 * value bindData stored after a flight search.
	 */
	private void updataBookOrder() {
		if (TextUtils.isEmpty(vorderId)) {
			return;
		}
		if (TextUtils.isEmpty(mMeetingIdBack)) {
			mMeetingIdBack = "0";
		}
		String flightDateTime = ((BookAirValetActivity) mFragmentActivity)
				.getBook_params("key_flight_datetime_backway");
		RequestFactory.updateBookOrder(mBtnBookStep3Submit, mFragmentActivity,
				mProgressDialog, mHandler, getTAG(), vorderId, bizOrderType,
				"backway", mValetIdBack, mPlanTimeBackway, mMeetingIdBack, "0",
				mFlightNoBack, flightDateTime, "");
	}

	/**
	 * Builds the create request from the activity's params, not from fields, so saveBackInfo must
	 * have run first. Empty park and meeting ids become "0". Each plan time is "date time", or ""
	 * when the date is empty; for example key_data_backway "yyyy-MM-dd" with key_time_backway
	 * "HH:mm:ss" gives "yyyy-MM-dd HH:mm:ss". A host that is not BookAirValetActivity sends blanks
	 * and "0"s.
	 */
	private void createBookAirValet(View view) {
		// Local copy that shadows the field of the same name.
		String bizOrderType = this.bizOrderType;
		String flightNoGoway;
		String valetIdGoway;
		String parkIdGoway;
		String meetingIdGoway;
		String planTimeGoway;
		String flightNoBackway;
		String meetingIdBackway;
		String planTimeBackway;
		String carNo;
		String carBrand;
		if (mFragmentActivity instanceof BookAirValetActivity) {
			BookAirValetActivity activity = (BookAirValetActivity) mFragmentActivity;
			valetIdGoway = activity.getBook_params("key_valet_id_goway");
			parkIdGoway = TextUtils.isEmpty(activity.getBook_params("key_park_id_goway")) ? "0"
					: activity.getBook_params("key_park_id_goway");
			meetingIdGoway = TextUtils.isEmpty(activity.getBook_params("key_meeting_id_goway")) ? "0"
					: activity.getBook_params("key_meeting_id_goway");
			flightNoGoway = activity.getBook_params("key_flight_goway");
			planTimeGoway = !TextUtils.isEmpty(activity.getBook_params("key_date_goway"))
					? activity.getBook_params("key_date_goway") + " "
							+ activity.getBook_params("key_time_goway")
					: "";
			carNo = activity.getBook_params("key_carno");
			carBrand = activity.getBook_params("key_carbrand");
			flightNoBackway = activity.getBook_params("key_flight_backway");
			meetingIdBackway = TextUtils.isEmpty(activity.getBook_params("key_meeting_id_backway")) ? "0"
					: activity.getBook_params("key_meeting_id_backway");
			planTimeBackway = !TextUtils.isEmpty(activity.getBook_params("key_data_backway"))
					? activity.getBook_params("key_data_backway") + " "
							+ activity.getBook_params("key_time_backway")
					: "";
		} else {
			planTimeGoway = "";
			flightNoBackway = "";
			meetingIdBackway = "0";
			planTimeBackway = "";
			carNo = "";
			carBrand = "";
			flightNoGoway = "";
			valetIdGoway = "";
			parkIdGoway = "0";
			meetingIdGoway = "0";
		}
		// The two "" arguments follow each leg's flight number. The reply arrives as
		// CREATE_BOOK_AIRVALET_OK or _FAIL.
		RequestFactory.createBookAirValet(view, mFragmentActivity,
				mProgressDialog, mHandler, getTAG(), bizOrderType,
				flightNoGoway, "", valetIdGoway, parkIdGoway, meetingIdGoway,
				planTimeGoway, flightNoBackway, "", meetingIdBackway,
				planTimeBackway, carNo, carBrand);
	}

	/**
	 * Copies the return-leg fields into the activity's params; it does nothing for any other host.
	 */
	private void saveBackInfo() {
		if (mFragmentActivity instanceof BookAirValetActivity) {
			BookAirValetActivity activity = (BookAirValetActivity) mFragmentActivity;
			activity.setBookParams("key_flight_backway", mFlightNoBack);
			activity.setBookParams("key_data_backway", mDateFlightBack);
			activity.setBookParams("key_ignored_flight_backway",
					hasFlightIgnored ? "1" : "0");
			activity.setBookParams("key_valet_id_backway", mValetIdBack);
			activity.setBookParams("key_meeting_id_backway", mMeetingIdBack);
			// key_data_backway is written twice, and this second write wins. It holds the
			// flight-derived date in matched mode (not skipped, search not failed) and the
			// hand-picked date otherwise.
			activity.setBookParams("key_data_backway",
					!hasFlightIgnored && !isFailForSearchFlight ? mDateSearchBack
							: mDateChoosedBack);
			activity.setBookParams("key_time_backway", mTimeBack);
		}
	}

	/**
	 * The meeting dialog preselects mMeetingIdBack. A choice stores the id as a string, the
	 * terminal name, the address and the coordinates, then revalidates.
	 */
	private void showSelectHuiHeDian() {
		DialogUtil.showSelectMeetingPointDialog(mFragmentActivity,
				mLlBookStep3Meeting, "选择汇合点", 2, mMeetingIdBack,
				meetingListItems,
				new DialogClickListener<MeetingPointData>() {
					@Override
					public void onClickOk(MeetingPointData data) {
						mMeetingIdBack = data.getId() + "";
						mMeetingNameBack = data.getAirTerminal();
						mMeetingAddressBack = data.getMeetingAddress();
						lat = data.getLat();
						lon = data.getLon();
						mTvBookStep3Meeting.setText(mMeetingNameBack);
						mTvBookStep3Meeting.setTextColor(getResources().getColor(R.color.theme_black));
						checkUserInput();
					}

					@Override
					public void onClickCancle() {
					}
				});
	}

	/**
	 * Time picker seeded with mTimeBack. Only the hour and minute are used and seconds are fixed,
	 * so hour "09" and minute "30" give "09:30:00".
	 */
	private void showSelectTimeDialog() {
		DatePickerDialog.showDateTimePickDialog(mFragmentActivity, mTimeBack,
				new DatePickerDialog.OnDatePickedListener() {
					@Override
					public void onClick(String year, String month, String day,
							String hour, String minute) {
						mTimeBack = hour + ":" + minute + ":00";
						mTvBookStep3PlanTime.setText(mTimeBack);
						checkUserInput();
						// A return point different from the go-way point shows the move-car tip
						// and disables the rows. Otherwise only the tip text is cleared.
						if (mValetIdBack != null
								&& !mValetIdBack.equals(mValetIdGoway)) {
							showMoveCar(true);
							mTvBookStep3BackMovecarTip
									.setText("落地不在停车机场，如需挪车服务，请提前六小时致电客服热线400-000-0000");
						} else {
							mTvBookStep3BackMovecarTip.setText("");
						}
					}
				});
	}

	/**
	 * Treats the views as the source of truth and overwrites the fields from them on each call.
	 * The search button is enabled when the flight number and date are both filled. Submit needs
	 * an airport, a meeting point, the active date and a time.
	 */
	private void checkUserInput() {

		// 回程信息检查
		mFlightNoBack = mEdtBookStep3BackFlightNo.getText().toString().trim();
		mDateFlightBack = mTvBookStep3BackDate.getText().toString().trim();

		boolean flag1 = !TextUtils.isEmpty(mFlightNoBack)
				&& !TextUtils.isEmpty(mDateFlightBack);
		mBtnBookStep3SearchFlight.setEnabled(flag1);

		// 代泊点信息检查
		mParkPlaceBack = mTvBookStep3Airport.getText().toString().trim();
		mMeetingNameBack = mTvBookStep3Meeting.getText().toString().trim();
		mDateChoosedBack = mTvBookStep3NoFlightDate.getText().toString().trim();
		mDateSearchBack = mTvBookStep3SearchDate.getText().toString().trim();
		mTimeBack = mTvBookStep3PlanTime.getText().toString().trim();
		boolean flag2 = !TextUtils.isEmpty(mParkPlaceBack);
		boolean flag3 = !TextUtils.isEmpty(mMeetingNameBack);
		// The active date is the hand-picked one in skip or failed-search mode, and the
		// flight-derived one otherwise.
		boolean flag4 = !TextUtils
				.isEmpty(hasFlightIgnored || isFailForSearchFlight ? mDateChoosedBack
						: mDateSearchBack);
		boolean flag5 = !TextUtils.isEmpty(mTimeBack);
		boolean isEnable = flag2 && flag3 && flag4 && flag5;
		mBtnBookStep3Submit.setEnabled(isEnable);

		// The map link is shown only once a meeting point name is present.
		if (TextUtils.isEmpty(mMeetingNameBack)) {
			mTvBookStep3MeetingMap.setVisibility(View.GONE);
		} else {
			mTvBookStep3MeetingMap.setVisibility(View.VISIBLE);
		}
		// If the active date is empty, mPlanTimeBackway keeps its previous value.
		if (hasFlightIgnored || isFailForSearchFlight) {// 用户手动选择的预约日期
			if (!TextUtils.isEmpty(mDateChoosedBack)) {
				mPlanTimeBackway = mDateChoosedBack + " " + mTimeBack;
			}
		} else {// 按航班信息得到的预约日期
			if (!TextUtils.isEmpty(mDateSearchBack)) {
				mPlanTimeBackway = mDateSearchBack + " " + mTimeBack;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any non-OK result is ignored, and the final checkUserInput is skipped too.
		if (Activity.RESULT_OK != resultCode)
			return;
		if (Constants.RQC_PICK_DATE == requestCode) {
			// 回程日期信息
			String date = intent.getStringExtra("intent_key_picked_day");
			// The picker returns a '#'-separated day, which is converted to the '-' form the views
			// use.
			String resultDate = date.replaceAll("#", "-");
			// Because && binds tighter than ||, this branch runs whenever hasFlightIgnored is
			// true, or when the search failed and the manual date field is visible. Any other case
			// sets the flight date on the search form.
			if (hasFlightIgnored || isFailForSearchFlight && mTvBookStep3NoFlightDate.getVisibility() == View.VISIBLE) {
				// 重置数据
				if (!resultDate.equals(mTvBookStep3NoFlightDate.getText()
						.toString())) {
					Date mDate = new Date();
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String nowDay = dateFormat.format(mDate);
					// Picking today sets the plan time to now plus 2*60*60*1000 = 7,200,000 ms
					// (two hours); setPlanTimeView fills both the date and the time.
					if (nowDay.equalsIgnoreCase((resultDate))) {
						long time = mDate.getTime() + 2 * 60 * 60 * 1000;
						setPlanTimeView(time);
					} else {
						// Picking a later day sets the date and clears the time, so the user must
						// pick a time again.
						mDateChoosedBack = resultDate;
						mTvBookStep3NoFlightDate.setText(mDateChoosedBack);
						mTimeBack = "";
						mTvBookStep3PlanTime.setText(mTimeBack);
					}
				}
			} else {
				mTvBookStep3BackDate.setText(resultDate);
			}
		} else if (Constants.RQC_PICK_VALET_POINT == requestCode) { // 代泊点信息
			String sValetID = intent.getStringExtra("intent_key_picked_valetpoint_ID");
			LogUtil.LogAllCat("valetId_choosed_back==" + sValetID + ",valetId_goway==" + mValetIdGoway);
			// The move-car tip shows only when a go-way point exists and differs from the picked
			// point.
			if (!TextUtils.isEmpty(mValetIdGoway) && !mValetIdGoway.equals(sValetID)) {
				showMoveCar(true);
				mTvBookStep3BackMovecarTip.setText("落地不在停车机场，如需挪车服务，请提前六小时致电客服热线400-000-0000");// 去回判断机场
				mTvBookStep3AirportTip.setText("请注意，我们会在停车机场接您");
			} else {
				showMoveCar(false);
				mTvBookStep3AirportTip.setVisibility(View.GONE);
			}
			// A different point invalidates the meeting point; re-picking the same point keeps it.
			if (!sValetID.equals(mValetIdBack)) {
				// 代泊点发生改变，清空汇合点数据
				mTvBookStep3Meeting.setText("");
				mMeetingIdBack = "";
				mMeetingNameBack = "";
				mMeetingAddressBack = "";
			}

			mValetIdBack = sValetID;

			// Mismatch against the flight search result; false when no search has succeeded yet.
			if (!TextUtils.isEmpty(mValetIdSearchBack)) {
				if (!mValetIdSearchBack.equals(mValetIdBack))
					isChangedForSearch = true;
				else
					isChangedForSearch = false;
			} else
				isChangedForSearch = false;

			mParkPlaceBack = intent.getStringExtra("intent_key_picked_valetpoint_name");
			airpotTipsInfo = intent.getStringExtra("intent_key_picked_valetpoint_name_tipinfo");
			// The picked point's tip text is handled the same way as in onResume: red when
			// present, hidden and blue otherwise.
			if (!airpotTipsInfo.isEmpty()) {
				mTvBookStep3AirportTip.setText(airpotTipsInfo);
				mTvBookStep3AirportTip.setVisibility(View.VISIBLE);
				mTvBookStep3AirportTip
						.setTextColor(Color.RED);
			} else {
				mTvBookStep3AirportTip.setText("请注意，我们会在停车机场接您");
				mTvBookStep3AirportTip.setVisibility(View.GONE);
				mTvBookStep3AirportTip.setTextColor(getResources().getColor(
						R.color.txt_blue));
			}

			mTvBookStep3Airport.setText(mParkPlaceBack);
			// Refreshes meeting points for the new point without a progress dialog.
			RequestFactory.getMeetingList(mFragmentActivity, null, mHandler,
					getTAG(), mValetIdBack, "backway");
		}
		// Runs for both request codes, so the button states always follow a result.
		checkUserInput();
	}

	/**
	 * Mirrors the flight number field into mFlightNoBack only; button states are refreshed by
	 * checkUserInput.
	 */
	private final class BookStepThreeTextWatcher implements TextWatcher {
		private EditText editText;

		public BookStepThreeTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable et) {
			mFlightNoBack = et.toString().trim();
		}
	}

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" and splits on the space. The date part
	 * goes into both date fields and the time part into the time field.
	 */
	private void setPlanTimeView(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mPlanTimeBackway = df.format(time);
		if (!TextUtils.isEmpty(mPlanTimeBackway)) {
			String[] day = mPlanTimeBackway.split(" ");
			// This pattern always gives two parts, so both indexes exist.
			if (day != null && day.length >= 2) {
				mDateChoosedBack = day[0];
				mTimeBack = day[1];
				mTvBookStep3NoFlightDate.setText(mDateChoosedBack);
				mTvBookStep3SearchDate.setText(mDateChoosedBack);
				mTvBookStep3PlanTime.setText(mTimeBack);
			}
		}

	}

	private final class BookStepThreeFragmentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgress(mProgressDialog);
			switch (msg.what) {
			// V_ORDER_SERVICE_* answers the getVOrderService call made by backValetInfo.
			case Constants.V_ORDER_SERVICE_FAIL:
				if (msg.obj instanceof VolleyError) {
					VolleyError volleyError = (VolleyError) msg.obj;
					toast(volleyError.getMessage());
				}
				break;

			case Constants.V_ORDER_SERVICE_OK:
				if (msg.obj instanceof VOrderServiceData) {
					bindVorderServiceData(msg);
				}
				break;

			case Constants.MSG_GET_MEETING_LIST_OK:
				if (msg.obj instanceof List) {
					@SuppressWarnings("unchecked")
					List<MeetingPointData> dataList = (List<MeetingPointData>) msg.obj;
					// Clears and refills in place, so the list reference handed to the meeting
					// dialog never changes.
					meetingListItems.clear();
					meetingListItems.addAll(dataList);
				}
				break;
			case Constants.SEARCH_VALETPOINT_BY_FLIGHT_OK:
				// Success switches to matched mode before binding, so the flight-derived date
				// field is visible when it is filled.
				hideGettingFlightInfo();
				if (msg.obj instanceof SearchValetPointByFlightData) {
					hasFlightIgnored = false;
					changeLayoutForFlightIgnored(hasFlightIgnored);

					SearchValetPointByFlightData searchData = (SearchValetPointByFlightData) msg.obj;
					if (searchData != null) {
						bindData(searchData);
					} else {
						toast("数据异常~");
					}
				}
				break;
			case Constants.SEARCH_VALETPOINT_BY_FLIGHT_FAIL:
				// Failure marks the search as failed, hides skip, clears the non-flight data and
				// shows the manual date layout, so the user can still book by hand.
				isFailForSearchFlight = true;
				hideGettingFlightInfo();
				headerRightBtn.setVisibility(View.GONE);
				if (msg.obj instanceof VolleyError) {
					VolleyError volleyError = (VolleyError) msg.obj;
					toast(volleyError.getMessage());
				}
				cleanData(false);
				changeLayoutForFlightIgnored(true);
				break;
			case Constants.CREATE_BOOK_AIRVALET_OK:
				if (msg.obj instanceof DetailData) {
					// Stores the new order id for step four, then switches there, clears the
					// airport-valet flag and empties the stored ad channel values.
					DetailData preBook = (DetailData) msg.obj;

					if (mFragmentActivity instanceof BookAirValetActivity) {
						((BookAirValetActivity) mFragmentActivity)
								.setBookParams("key_vorder_id",
										String.valueOf(preBook.getId()));
					}
					switchContent(BookAirValetActivity.TYPE_STEP_FOUR);
					VariableData.getInstance().setAirportValet(false);
					// 清除广告渠道信息
					sUtil.setDeliveryChannel(mFragmentActivity, "");
					sUtil.setExtra1(mFragmentActivity, "");
					sUtil.setExtra2(mFragmentActivity, "");
				}
				break;
			case Constants.UPDATE_BOOK_ORDER_OK:
				// A successful H5 update opens the trip index page.
				startToHtmlActivity(
						H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX"),
						true, true);
				break;
			case Constants.CREATE_BOOK_AIRVALET_FAIL:
			case Constants.SEARCH_BOOK_ORDER_FAIL:
			case Constants.UPDATE_BOOK_ORDER_FAIL:
				// Any of these three failures only shows the VolleyError message; state is left as
				// it was.
				if (msg.obj instanceof VolleyError) {
					VolleyError volleyError = (VolleyError) msg.obj;
					toast(volleyError.getMessage());
				}
				break;
			case Constants.SEARCH_BOOK_ORDER_OK:
				if (msg.obj instanceof SearchBookOrderData) {
					bindDataSearchBookOrderOk(msg);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Fallback when the order has no go-way point. The order service supplies one valet id and
		 * name, which are used for both legs before meeting points are fetched.
		 */
		private void bindVorderServiceData(Message msg) {
			VOrderServiceData data = (VOrderServiceData) msg.obj;
			String valetName = data.getOrder().getValetName();
			int valetid = data.getOrder().getValetid();

			mValetIdBack = String.valueOf(valetid);
			mValetIdGoway = String.valueOf(valetid);

			mParkPlaceBack = valetName;

			mTvBookStep3Airport.setText(mParkPlaceBack);
			mTvBookStep3MeetingMap.setVisibility(View.GONE);
			RequestFactory.getMeetingList(mFragmentActivity, mProgressDialog,
					mHandler, getTAG(), mValetIdBack, "backway");

		}

		/**
		 * Rebuilds state from an existing order. Go-way point and date are set first, with the
		 * date in '#' form for the calendar. The go-way counts as having a flight when its flight
		 * number is non-empty. The return detail is then bound, or the go-way point is reused.
		 */
		private void bindDataSearchBookOrderOk(Message msg) {
			DateFormat dfYMD = new SimpleDateFormat("yyyy-MM-dd");

			SearchBookOrderData sdata = (SearchBookOrderData) msg.obj;

			if (sdata.getGoWayReserveDetail() != null) {

				if (sdata.getGoWayReserveDetail().getValetpointInfo() != null) {
					mValetIdGoway = ""
							+ sdata.getGoWayReserveDetail().getValetpointInfo()
									.getId();
					mValetNameGoway = sdata.getGoWayReserveDetail()
							.getValetpointInfo().getPointName();
				}

				// 去程日期
				if (sdata.getGoWayReserveDetail().getPlanTime() > 0) {
					String date = dfYMD.format(sdata.getGoWayReserveDetail()
							.getPlanTime());
					planeDate = date;
					planeDate = planeDate.replaceAll("-", "#");
				}
				mHasFlightIgnoredStep1 = TextUtils.isEmpty(sdata
						.getGoWayReserveDetail().getFlightNo());
			}
			if (sdata.getBackWayReserveDetail() != null) {
				BookTripData data = sdata.getBackWayReserveDetail();
				bindBookOrderInfo(data); // 回程航班信息
			} else {
				// 回程取车点先沿用去程点
				backValetInfo();

			}
			checkUserInput();
		}

		/**
		 * Reuses the go-way point only when both its id and name are known; otherwise it asks the
		 * order service.
		 */
		private void backValetInfo() {
			mValetIdBack = mValetIdGoway;
			mParkPlaceBack = mValetNameGoway;

			if (mValetIdGoway != null && mValetNameGoway != null) {
				mTvBookStep3Airport.setText(mValetNameGoway);
				mTvBookStep3MeetingMap.setVisibility(View.GONE);
				RequestFactory.getMeetingList(mFragmentActivity,
						mProgressDialog, mHandler, getTAG(), mValetIdBack,
						"backway"); // 获取汇合点列表
			} else {
				RequestFactory.getVOrderService(mFragmentActivity, mHandler,
						getTAG());
			}

		}

		/**
		 * Binds a flight search result. The arrival datetime is saved as
		 * key_flight_datetime_backway for the H5 update. The plan time is arrival plus 30*60*1000
		 * = 1,800,000 ms, so an arrival at 14:10:00 gives 14:40:00.
		 */
		private void bindData(SearchValetPointByFlightData data) {
			DateFormat dfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			FlightInfoData flightInfo = data.getFlightInfoVo();
			String flightInfoArrTerminal = "";
			if (flightInfo != null) {
				((BookAirValetActivity) mFragmentActivity)
						.setBookParams(
								"key_flight_datetime_backway",
								dfYMD.format(flightInfo.getArrDateTime()));
				long time = flightInfo.getArrDateTime() + 30 * 60 * 1000;
				setPlanTimeView(time);
				flightInfoArrTerminal = flightInfo.getArrTerminal();
			}

			// 设置回程点
			String valetPoint = data.getValetPoint().getPointName();
			mTvBookStep3Airport.setText(valetPoint);
			// The search's point becomes both the reference and the current return point, so the
			// mismatch flag is reset.
			mValetIdSearchBack = String.valueOf(data.getValetPoint().getId());
			mValetIdBack = mValetIdSearchBack;

			isChangedForSearch = false;
			// Same move-car rule as a manual pick: a point that differs from the go-way point
			// disables re-picking.
			if (!mValetIdBack.equals(mValetIdGoway)) // 设置挪车提示
			{
				showMoveCar(true);
				mTvBookStep3BackMovecarTip
						.setText("落地不在停车机场，如需挪车服务，请提前六小时致电客服热线400-000-0000");
				mTvBookStep3AirportTip.setText("请注意，我们会在停车机场接您");
				mTvBookStep3AirportTip.setVisibility(View.VISIBLE);
			} else {
				showMoveCar(false);
				mTvBookStep3AirportTip.setVisibility(View.GONE);
			}

			// 设置汇合点
			if (data.getMeetingAddressList() != null
					&& !data.getMeetingAddressList().isEmpty()) {
				// With an arrival terminal, the first point whose terminal matches ignoring case
				// is chosen ("T2" matches "t2"). If nothing matches, the previous meeting fields
				// stay.
				if (!TextUtils.isEmpty(flightInfoArrTerminal)) {
					for (MeetingPointData meetingPointData : data
							.getMeetingAddressList()) {
						if (meetingPointData != null
								&& flightInfoArrTerminal
										.equalsIgnoreCase(meetingPointData
												.getAirTerminal())) {
							mMeetingIdBack = String.valueOf(meetingPointData
									.getId());
							mMeetingNameBack = meetingPointData
									.getAirTerminal();
							mMeetingAddressBack = meetingPointData
									.getMeetingAddress();
							lat = meetingPointData.getLat();
							lon = meetingPointData.getLon();
							break;
						}
					}
				}
				// Without a terminal, the first point in the list is taken.
				if (TextUtils.isEmpty(flightInfoArrTerminal)) {
					mMeetingIdBack = String.valueOf(data.getMeetingAddressList().get(0).getId());
					mMeetingNameBack = data.getMeetingAddressList().get(0).getAirTerminal();
					mMeetingAddressBack = data.getMeetingAddressList().get(0).getMeetingAddress();
					lat = data.getMeetingAddressList().get(0).getLat();
					lon = data.getMeetingAddressList().get(0).getLon();
				}

				mTvBookStep3Meeting.setText(mMeetingNameBack);
				mTvBookStep3MeetingMap.setVisibility(View.VISIBLE);
				// Also loads the full list so the meeting dialog can offer the other points.
				RequestFactory.getMeetingList(mFragmentActivity,
						null, mHandler,
						getTAG(), mValetIdBack, "backway");
			}
			checkUserInput();
		}

		/**
		 * 用已有的回程预约信息填充界面
		 */
		private void bindBookOrderInfo(BookTripData data) {
			DateFormat dfYMD = new SimpleDateFormat("yyyy-MM-dd");

			// Sets both leg ids to the same point, so the move-car checks see them as equal.
			if (data.getValetpointInfo() != null) {
				mValetIdBack = String.valueOf(data.getValetpointInfo().getId());
				mValetIdGoway = String.valueOf(data.getValetpointInfo().getId());
				mTvBookStep3Airport.setText(data.getValetpointInfo().getPointName());
			}

			// Flight fields are filled only when the order has a flight number; the flight time is
			// shown as yyyy-MM-dd.
			if (!TextUtils.isEmpty(data.getFlightNo())) {
				mFlightNoBack = data.getFlightNo();
				mEdtBookStep3BackFlightNo.setText(mFlightNoBack);
				mDateFlightBack = dfYMD.format(data.getFlightTime());
				mTvBookStep3BackDate.setText(mDateFlightBack);
			}
			if (data.getMeetingAddress() != null) {
				mMeetingNameBack = data.getMeetingAddress().getAirTerminal();
				mMeetingIdBack = String.valueOf(data.getMeetingAddress().getId());
				mMeetingAddressBack = data.getMeetingAddress().getMeetingAddress();
				lat = data.getMeetingAddress().getLat();
				lon = data.getMeetingAddress().getLon();
				mTvBookStep3Meeting.setText(mMeetingNameBack);
			}
			// Fills both date fields and the time field from the saved plan time.
			setPlanTimeView(data.getPlanTime());
		}
	}

	@Override
	public boolean onBackPressed() {
		// The valet block is visible in every state except the untouched flight search form.
		boolean hasValetPoint = mSlBookStep3ValetInfoContainer.getVisibility() == View.VISIBLE;

		// In H5 mode, back closes the activity when a flight update was requested or the valet
		// block is showing.
		if (isFromHtml && (needUpdateFlight4H5 || hasValetPoint)) {
			mFragmentActivity.finish();
			return true;
		}

		// Outside that case, a go-way with a flight plus a visible valet block also closes the
		// activity instead of going back a step.
		if (!mHasFlightIgnoredStep1 && hasValetPoint) { // 去程有航班时直接关闭页面
			mFragmentActivity.finish();
			return true;
		}
		// A go-way without a flight forces skip mode and hides the skip button before the base
		// class handles back.
		if (mHasFlightIgnoredStep1) {
			headerRightBtn.setVisibility(View.GONE);
			hasFlightIgnored = true;
		}

		return super.onBackPressed();
	}
}
