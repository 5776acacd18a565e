/*
 * Hosts a four-step booking flow whose steps are keyed 1 to 4, both in the fragments map and as
 * fragment tags. onCreate reads the order type, finds the header and overlay views, wires the back
 * button, then bindData gets or recreates each step fragment and shows the starting step.
 * switchContent keeps exactly one step visible in the container and records it as the current
 * step. onBackPressed closes the loading overlay first, then lets the fragment handle back, then
 * steps back one, and finishes from step one. Fragments share string values through setBookParams
 * and getBook_params.
 */
package com.velravia.evalet.activity.book;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.fragment.BaseFragment;
import com.velravia.evalet.listener.StopTouchEvent;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.SceneAnimation;

import java.util.HashMap;

public class BookAirValetActivity extends BaseActivity {
	public static final String ORDER_TYPE_SELFPARK = "PARK";
	public static final String ORDER_TYPE_VALET = "VALET";
	public static final String KEY_ORDER_TYPE = "key_order_type";
	public static final String KEY_FLIGHT_BACKWAY = "key_flight_backway";
	public static final String KEY_TIME_BACKWAY = "key_time_backway";
	public static final String KEY_MEETING_ADDRESS_GOWAY = "key_meeting_address_goway";
	public static final String KEY_MEETING_ID_BACKWAY = "key_meeting_id_backway";
	public static final String KEY_VALET_ID_BACKWAY = "key_valet_id_backway";
	public static final String KEY_PARK_ID_GOWAY = "key_park_id_goway";
	public static final String KEY_PARK_NAME_GOWAY = "key_park_name_goway";
	public static final String KEY_FLIGHT_DATETIME_GOWAY = "key_flight_datetime_goway";
	public static final String KEY_FLIGHT_DATETIME_BACKWAY = "key_flight_datetime_backway";
	public static final String KEY_MEETING_ID_GOWAY = "key_meeting_id_goway";
	public static final String KEY_VALET_ID_GOWAY = "key_valet_id_goway";
	public static final String KEY_FLIGHT_GOWAY = "key_flight_goway";
	public static final String KEY_PARK_ADDRESS_GOWAY = "key_park_address_goway";
	public static final String KEY_MEETING_NAME_GOWAY = "key_meeting_name_goway";
	public static final String KEY_VALET_NAME_GOWAY = "key_valet_name_goway";
	public static final String KEY_DATE_GOWAY = "key_date_goway";
	public static final String KEY_TIME_GOWAY = "key_time_goway";
	public static final String KEY_CARNO = "key_carno";
	public static final String KEY_CARBRAND = "key_carbrand";
	public static final String KEY_IGNORED_FLIGHT_GOWAY = "key_ignored_flight_goway";
	public static final String KEY_IGNORED_FLIGHT_BACKWAY = "key_ignored_flight_backway";
	public static final String KEY_VALET_NAME_GOWAY_TIPINFO = "key_valet_name_goway_tipinfo";
	public static final String KEY_DATA_BACKWAY = "key_data_backway";
	public static final String KEY_VORDER_ID = "key_vorder_id";
	
	public static final String KEY_VORDER_ID_HTML5 = "key_vorder_id_html5";
	public static final String KEY_FLAG_FROM_HTML5 = "key_flag_from_html5";
	public static final String KEY_STEP_INDEX_HTML5= "key_step_index_html5";
	public static final String KEY_INCLUDE_FRIGHT_HTML5 = "key_include_fright_html5";
	
	public static final int TYPE_STEP_ONE = 1;
	public static final int TYPE_STEP_TWO= 2;
	public static final int TYPE_STEP_THREE = 3;
	public static final int TYPE_STEP_FOUR= 4;
	
	/**
	 * Each instance of this activity holds its own map. Each onCreate replaces keys 1 to
	 * 4 through bindData.
	 */
	private HashMap<Integer, BaseBookFragment> fragments = new HashMap<Integer, BaseBookFragment>();
	private BaseFragment mContentFragment;
	private int curStepIndex = TYPE_STEP_ONE;
	private FragmentManager mFragmentMan;
	private TextView mTvHeaderCenter;
	private Button mBtnHeaderRight;
	/** 设置参数 */
	private String bizOrderType = ORDER_TYPE_VALET;
	private Bundle mBookParams = new Bundle();
	private ImageView mIvLoadingView;
	private RelativeLayout mRllLoadingView;
	private SceneAnimation sceneAnimation;
	private int[] frameSetRes = {R.drawable.get_flight_info_1, R.drawable.get_flight_info_2, R.drawable.get_flight_info_3, R.drawable.get_flight_info_4};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_air_valet);
		// Without this extra the order type keeps its default, VALET.
		if (getIntent().hasExtra(KEY_ORDER_TYPE)) {
			bizOrderType = getIntent().getStringExtra(KEY_ORDER_TYPE);
		}
		// initView must run before bindData, because bindData calls setTitle, which writes to the
		// header text view.
		initView();
		addListeners();
		bindData();
	}

	private void bindData() {
		Bundle data = new Bundle();
		data.putString(KEY_ORDER_TYPE, bizOrderType);
        
		// Only the presence of the flag is checked here. Its stored value, the order id and the
		// include flag are passed to every step, and the starting step comes from the intent.
		if (getIntent().hasExtra(KEY_FLAG_FROM_HTML5)) {
			data.putString(KEY_VORDER_ID_HTML5, getIntent().getStringExtra(KEY_VORDER_ID_HTML5));
			data.putBoolean(KEY_FLAG_FROM_HTML5, getIntent().getBooleanExtra(KEY_FLAG_FROM_HTML5, true));
			// A value outside 1 to 4 matches no map entry, so the switchContent call at the end of
			// bindData does nothing.
			curStepIndex = getIntent().getIntExtra(KEY_STEP_INDEX_HTML5, TYPE_STEP_ONE);
			if (curStepIndex == TYPE_STEP_THREE) {
				setTitle("回程信息");
			} else {
				setTitle("出行信息");
			}
			data.putBoolean(KEY_INCLUDE_FRIGHT_HTML5, getIntent().getBooleanExtra(KEY_INCLUDE_FRIGHT_HTML5, true));
		} else {
			setTitle("停车信息");
		}
		
		mFragmentMan = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager may still hold step fragments
		// under the tags switchContent gave them. Reusing those avoids adding a second copy; only
		// missing steps are built from the new data bundle.
		BookStepOneFragment tempStepOne = (BookStepOneFragment) mFragmentMan.findFragmentByTag(String.valueOf(TYPE_STEP_ONE));
		BookStepOneFragment stepOne = tempStepOne != null ? tempStepOne : BookStepOneFragment.newInstance(data);
		fragments.put(TYPE_STEP_ONE, stepOne);
		BookStepTwoFragment tempStepTwo = (BookStepTwoFragment) mFragmentMan.findFragmentByTag(String.valueOf(TYPE_STEP_TWO));
		BookStepTwoFragment stepTwo = tempStepTwo != null ? tempStepTwo : BookStepTwoFragment.newInstance(data);
		fragments.put(TYPE_STEP_TWO, stepTwo);
		BookStepThreeFragment tempStepThree = (BookStepThreeFragment) mFragmentMan.findFragmentByTag(String.valueOf(TYPE_STEP_THREE));
		BookStepThreeFragment stepThree = tempStepThree != null ? tempStepThree : BookStepThreeFragment.newInstance(data);
		fragments.put(TYPE_STEP_THREE, stepThree);
		BookStepFourFragment tempStepFour = (BookStepFourFragment) mFragmentMan.findFragmentByTag(String.valueOf(TYPE_STEP_FOUR));
		BookStepFourFragment stepFour = tempStepFour != null ? tempStepFour : BookStepFourFragment.newInstance(data);
		fragments.put(TYPE_STEP_FOUR, stepFour);
		
		// mContentFragment is still null at this point, so this switch always runs.
		switchContent(curStepIndex);
	}

	private void initView() {
		mTvHeaderCenter = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
		mBtnHeaderRight = (Button) ViewFindUtils.find(this, R.id.btn_header_right);
		mRllLoadingView = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_loading_view);
		mIvLoadingView = (ImageView) ViewFindUtils.find(this, R.id.iv_loading_view);
		sceneAnimation = new SceneAnimation(mIvLoadingView, frameSetRes, 100);
	}
	
	public Button getHeaderRightBtn() {
		return mBtnHeaderRight;
	}
	
	public void setTitle(String title) {
		// A null or empty title leaves the previous header text in place.
		if (!TextUtils.isEmpty(title)) {
			mTvHeaderCenter.setText(title);
		}
	}
	
	public void setBookParams(String key, String value) {
		mBookParams.putString(key, value);
	}
	
	/**
	 * A missing key yields an empty string, but a key stored with a null value still returns null.
	 */
	public String getBook_params(String key) {
		if (mBookParams.containsKey(key)) {
			return mBookParams.getString(key);
		}
		return "";
	}

	private void addListeners() {
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mRllLoadingView.setOnTouchListener(StopTouchEvent.getInstance());
	}
	
	public void switchContent(int index) {
		BaseFragment content = fragments.get(index);
		// Does nothing for an unknown index or when the requested step is already shown.
		if (content != null && mContentFragment != content) {
			mContentFragment = content;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			// hide is only applied to fragments already added, since fragments that have never
			// been added are not in the container yet.
			for (Integer tag : fragments.keySet()) {
				if (fragments.get(tag) != content) {
					if (fragments.get(tag).isAdded()) {
						transaction.hide(fragments.get(tag));
					}
				}
			}
			if (content.isAdded() && !content.isDetached()) {
				transaction.show(content);
			} else {
				// The step number becomes the fragment's tag, which is what bindData looks up
				// after recreation.
				transaction.add(R.id.fl_container, content, String.valueOf(index)).show(content);
			}
			// commit runs asynchronously, and calling it after the activity state has been saved
			// throws IllegalStateException.
			transaction.commit();
			setContentFragment(mContentFragment);

			// The current step changes only when a switch actually happens.
			curStepIndex = index;
		}
	}
	
	public void showGettingFlightInfo() {
		mRllLoadingView.setVisibility(View.VISIBLE);
		// Showing the overlay and running its frame animation are always done together, and
		// hideGettingFlightInfo reverses both.
		sceneAnimation.start();
	}
	
	public void hideGettingFlightInfo() {
		mRllLoadingView.setVisibility(View.GONE);
		sceneAnimation.stop();
	}
	
	@Override
	public void onBackPressed() {
		// While flight info is loading, back only closes the overlay and leaves the step
		// unchanged.
		if (mRllLoadingView.getVisibility() == View.VISIBLE) {
			hideGettingFlightInfo();
			return;
		}
		// If the current fragment returns true, it has handled back itself and nothing else
		// happens.
		if (mContentFragment != null && mContentFragment.onBackPressed()) {
			return;
		}
		// Example: at step 3, back shows step 2; at step 1 the activity finishes.
		if (curStepIndex > TYPE_STEP_ONE) {
			switchContent(curStepIndex - 1);
		} else {
			finish();
		}
	}
}
