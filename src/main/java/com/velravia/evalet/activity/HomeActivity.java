/*
 * Runs the main screen: a bottom bar of four tabs above a container holding the home and mine
 * fragments. At creation it starts the version check, the H5 URL download and, when needed, the
 * device info upload. Home and mine tab clicks go through changeBottomTabStyle, which records the
 * tab in VariableData, restyles the bar and calls switchContent to show the chosen fragment and
 * hide the rest. Mall and trip tabs instead open web pages whose URLs come from H5UrlBox.
 * HomeActivityHandler receives request results and stores the H5 URLs and the uploaded version
 * code.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velravia.evalet.BuildConfig;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.H5UrlData;
import com.velravia.evalet.fragment.BaseFragment;
import com.velravia.evalet.fragment.IndexNewFragment;
import com.velravia.evalet.fragment.MineFragment;
import com.velravia.evalet.handler.CheckAppVersionHandler;
import com.velravia.evalet.listener.StopTouchEvent;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.RomUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页 包含四个tab和一个Fragment容器
 * 用来显示Fragment
 *
 */
public final class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both as the tag passed to every RequestFactory call here and to cancel those requests
	 * in onDestroy.
	 */
	public static final String TAG = "Request_HomeActivity";
	
	// 主要用来标识选中哪个
	/** 首页*/
	public static final int TYPE_INDEAX = 0;
	/** 行程*/
	public static final int TYPE_TRIP = 1;
	/** 商城*/
	public static final int TYPE_MALL = 2;
	/** 我的*/
	public static final int TYPE_MINE = 3;
	
	/** 首页和我的 两个Fragment对象*/
	private HashMap<Integer, BaseFragment> fragments = null;
	/** FragmentActivity的管理类*/
	private FragmentManager mFragmentMan;
	/** 当前显示的Fragment*/
	private BaseFragment mContentFragment = null;

	private RelativeLayout mRllTabMall;
	
	private RelativeLayout mRllTabHome;
	
	private RelativeLayout mRllTabMine;
	
	private RelativeLayout mRllTabTrip;
	
	/**
	 * Unselected tab icons; changeBottomTabStyle hides the current tab's layout and shows its
	 * matching mIv…Checked image in its place.
	 */
	private RelativeLayout mRllMall;
	
	private RelativeLayout mRllHome;
	
	private RelativeLayout mRllTrip;
	
	private RelativeLayout mRllMine;
	
	private ImageView mIvHomeChecked;
	
	private ImageView mIvMallChecked;
	
	private ImageView mIvMineChecked;
	
	private ImageView mIvTripChecked;
	
	private LinearLayout mLlHomeBottom;
	
	/**
	 * Created during field initialisation on the main thread, so its messages are handled on the
	 * UI thread and may touch views.
	 */
	private Handler mHandler = new HomeActivityHandler();
	/**
	 * Version check results go to a separate handler that is given this activity.
	 */
	private Handler appVersionCheck = new CheckAppVersionHandler(this);
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always take the toast branch.
	 */
	private long exitTime = 0;
	
	/**
	 * Remembers a hide request so that selecting the mall tab later restores the hidden state
	 * instead of showing the bar.
	 */
	private boolean showBottomMenu = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		setTranslucentTitleBar();
		
		// The map and manager must exist before initView, which fills the map and adds the home
		// fragment; addListener then needs the views found there.
		fragments = new HashMap<Integer, BaseFragment>();
		mFragmentMan = getSupportFragmentManager();
		
		initView();
		addListener();
		
		checkVersionUpdate();
		
		// Runs after initView() has shown TYPE_INDEAX, so an intent extra switches to its tab.
		handleIntent(getIntent());
		
		// Only read inside the pop image click listener, which cannot fire before onCreate
		// returns, so loading it after addListener is enough.
		animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.in_scale);
		
		// The reply arrives as GET_ALL_H5URL_OK and is stored by getAllH5UrlOk, filling the keys
		// the mall and trip tabs read.
		RequestFactory.getAllH5Url(this, mHandler, TAG);
		// Device info is uploaded only while the stored version code differs from VERSION_CODE and a token
		// exists. submitClientInfoOK() stores VERSION_CODE on success, so the upload repeats on each start
		// until one succeeds.
		if(SUtil.getNewVersionCode(this) != BuildConfig.VERSION_CODE){
			//当存在新的版本，上传设备信息。
			if(sUtil.getToken(this) != null){
				RequestFactory.submitClientInfo(TAG, HomeActivity.this, mHandler);
			}
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent itt){
		if(itt == null){
			return;
		}
		// The tab index defaults to TYPE_INDEAX when the extra is present but holds no int.
		if(itt.hasExtra("key_inetnt_home_tab")){
			mFragmentMan.executePendingTransactions(); // home is added (and hidden) before the switch
			changeBottomTabStyle(itt.getIntExtra("key_inetnt_home_tab", TYPE_INDEAX ));
		}
	}
	
	@TargetApi(11)
	private void setTranslucentTitleBar(){
	}
	
	/**
	 * 隐藏底部菜单栏
	 */
	public void hideBottomMenu(){
		// Posted to the UI thread so callers on other threads may use it. The flag is always
		// cleared, but the bar only disappears when the current tab is TYPE_MALL.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showBottomMenu = false;
				if(VariableData.getInstance().getCurrentTargetTab() == TYPE_MALL){
					mLlHomeBottom.setVisibility(View.GONE);
					mLlHomeBottom.postInvalidate();
				}

			}
		});
	}
	
	/**
	 * 显示菜单栏
	 */
	public void showBottomMenu(){
		// Unlike hide, this shows the bar whatever tab is current.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showBottomMenu = true;
				mLlHomeBottom.setVisibility(View.VISIBLE);
				mLlHomeBottom.postInvalidate();

			}
		});
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		
		mLlHomeBottom = (LinearLayout) ViewFindUtils.find(this, R.id.ll_home_bottom);
		
		mRllTabMall = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_tab_mall);
		mRllTabHome = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_tab_home);
		mRllTabMine = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_tab_mine);
		mRllTabTrip = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_tab_trip);

		mRllMall = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_mall);
		mRllHome = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_home);
		mRllMine = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_mine);
		mRllTrip = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_trip);
		
		mIvHomeChecked = (ImageView) ViewFindUtils.find(this, R.id.iv_home_checked);
		mIvMallChecked = (ImageView) ViewFindUtils.find(this, R.id.iv_mall_checked);
		mIvMineChecked = (ImageView) ViewFindUtils.find(this, R.id.iv_mine_checked);
		mIvTripChecked = (ImageView) ViewFindUtils.find(this, R.id.iv_trip_checked);
		
		mRllPopHome = (RelativeLayout) ViewFindUtils.find(this, R.id.rll_pop_home);
		mIvHomePop = (ImageView) ViewFindUtils.find(this, R.id.iv_home_pop);
	
		ViewUtils.autoSizeImageViewHeight(this, mIvHomePop, 0);
		// 显示首页
		IndexNewFragment homeFragment = (IndexNewFragment) (mFragmentMan.findFragmentByTag(String
				.valueOf(TYPE_INDEAX)));
		// After the activity is recreated, the manager may still hold fragments tagged with
		// String.valueOf(type); those are reused, and new instances are made only when none is
		// found.
		if (homeFragment == null){
			homeFragment = IndexNewFragment.newInstance(null);
		}
		MineFragment mineFragment = (MineFragment) mFragmentMan.findFragmentByTag(String.valueOf(TYPE_MINE));
		if (mineFragment == null){
			mineFragment = MineFragment.newInstance(null);
		}
		// Only TYPE_INDEAX and TYPE_MINE have fragments; the other tab types open separate
		// activities.
		fragments.put(TYPE_INDEAX, homeFragment);
		fragments.put(TYPE_MINE, mineFragment);
		
		FragmentTransaction ft = mFragmentMan.beginTransaction();
		// A restored home fragment is already added, so it is only shown; a new one is added under
		// its type tag.
		if (homeFragment.isAdded()) {
			ft.show(homeFragment);
		} else {
			ft.add(R.id.ll_home_middle_container, homeFragment, String.valueOf(TYPE_INDEAX))
					.show(homeFragment);
		}
		ft.commit();
		// Set before changeBottomTabStyle so that switchContent sees home as current and skips a
		// second transaction.
		mContentFragment = homeFragment;
		changeBottomTabStyle(TYPE_INDEAX);
		RomUtil.setStatusBarTextColor(this, 1);

	}
	
	private RelativeLayout mRllPopHome;
	
	private ImageView mIvHomePop;
	
	/**
	 * Step of the guide overlay, starting at 1 and incremented on each click of its image.
	 */
	private int pop_view_index = 1;
	
	private Animation animation;
	
	private void addListener() {
		
		mRllTabHome.setOnClickListener(this);
		mRllTabMall.setOnClickListener(this);
		mRllTabMine.setOnClickListener(this);
		mRllTabTrip.setOnClickListener(this);
		
		mRllPopHome.setOnTouchListener(StopTouchEvent.getInstance());
		mIvHomePop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trace: click 1 switches to the mine tab and shows image 02, click 2 shows image
				// 03, and click 3 or any later click hides the overlay.
				if(pop_view_index == 1){
					changeBottomTabStyle(TYPE_MINE);
					mIvHomePop.startAnimation(animation);
					mIvHomePop.setImageResource(R.drawable.ic_home_pop_02);
				}else if(pop_view_index == 2){
					mIvHomePop.startAnimation(animation);
					mIvHomePop.setImageResource(R.drawable.ic_home_pop_03);
				}else{
					mRllPopHome.setVisibility(View.GONE);
				}
				pop_view_index ++;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the home and mine tabs call changeBottomTabStyle; mall and trip open a web activity
		// and leave the selected tab unchanged.
		int nId = v.getId();
		switch (nId) {
		case R.id.rll_tab_home:
			changeBottomTabStyle(TYPE_INDEAX);
			RomUtil.setStatusBarTextColor(this, 1);
			break;
		case R.id.rll_tab_mall:
			startToHtmlActivity(H5UrlBox.getStringData(this, "H5_MALL_INDEX"), false, false);
			break;
		case R.id.rll_tab_mine:
			changeBottomTabStyle(TYPE_MINE);
			RomUtil.setStatusBarTextColor(this, 2);
			break;
		case R.id.rll_tab_trip:
			startToTravelAssistant();
			break;
		default:
			break;
		}
	}
	
	private void startToTravelAssistant(){
		// When trip info exists and its point type is "S" in any case, the order id is appended as
		// a query, e.g. order 42 gives "<H5_DAIBO_INFO>?vOrderId=42"; otherwise the trip index
		// page opens.
		if(VariableData.getInstance().getTripInfo() != null
				&& "S".equalsIgnoreCase(VariableData.getInstance().getTripInfo().getPointType())){
			startToHtmlActivity(H5UrlBox.getStringData(this, "H5_DAIBO_INFO") + "?vOrderId="+ VariableData.getInstance().getTripInfo().getOrderId(), true, false);
		}else{
			startToHtmlActivity(H5UrlBox.getStringData(HomeActivity.this, "H5_TRIP_INDEX"), true, false);
		}
	}

	/**
	 * @param index
	 * 改变底部菜单大小图片状态
	 */
	private void changeBottomTabStyle(int index) {

		// 记录当前tab
		VariableData.getInstance().setCurrentTargetTab(index);

		// Every tab is first reset to its unselected, clickable state so that only the branch
		// below marks one as selected.
		mRllMall.setVisibility(View.VISIBLE);
		mRllHome.setVisibility(View.VISIBLE);
		mRllMine.setVisibility(View.VISIBLE);
		mRllTrip.setVisibility(View.VISIBLE);
		
		mIvHomeChecked.setVisibility(View.GONE);
		mIvMallChecked.setVisibility(View.GONE);
		mIvMineChecked.setVisibility(View.GONE);
		mIvTripChecked.setVisibility(View.GONE);
		
		mRllTabHome.setClickable(true);
		mRllTabMall.setClickable(true);
		mRllTabMine.setClickable(true);
		mRllTabTrip.setClickable(true);
		
		if (index == TYPE_INDEAX) {
			mRllHome.setVisibility(View.GONE);
			mIvHomeChecked.setVisibility(View.VISIBLE);
			// The selected tab is made unclickable, so tapping it again does nothing until another
			// tab is chosen.
			mRllTabHome.setClickable(false);
			showBottomMenu();
		} else if (index == TYPE_MALL) {
			mRllMall.setVisibility(View.GONE);
			mIvMallChecked.setVisibility(View.VISIBLE);
			mRllTabMall.setClickable(false);
			// The mall tab keeps whatever state the last show or hide call left.
			if(showBottomMenu){
				showBottomMenu();
			}else{
				hideBottomMenu();
			}
		} else if (index == TYPE_MINE) {
			mRllMine.setVisibility(View.GONE);
			mIvMineChecked.setVisibility(View.VISIBLE);
			mRllTabMine.setClickable(false);
			showBottomMenu();
		} else if (index == TYPE_TRIP) {
			// The trip branch leaves the bottom bar as it is.
			mRllTrip.setVisibility(View.GONE);
			mIvTripChecked.setVisibility(View.VISIBLE);
			mRllTabTrip.setClickable(false);
		}

		// 切换Fragment
		switchContent(mContentFragment, fragments.get(index), String.valueOf(index));
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Shows the guide overlay only when the stored count is 1 and at once stores 2, so every
		// later resume hides it.
		if(1 == sUtil.getCount(this)){
			mRllPopHome.setVisibility(View.VISIBLE);
			sUtil.setCount(this, 2);
		}else{
			mRllPopHome.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 切换Fragment
	 * @param from 从哪个Fragment中切换
	 * @param to 切换到哪个Fragment
	 * @param tag 当前Fragment的标识
	 */
	public void switchContent(BaseFragment from, BaseFragment to, String tag) {
		// Nothing is committed when the target is already current; otherwise every other added
		// fragment in the map is hidden first.
		if (mContentFragment != to) {
			mContentFragment = to;
			FragmentTransaction ft = mFragmentMan.beginTransaction();
			for (Map.Entry<Integer, BaseFragment> entry : fragments.entrySet()) {
				if (entry.getValue() != to && entry.getValue().isAdded()) {
					ft.hide(entry.getValue());
				}
			}

			// A fragment that is added but detached is added again under the tag rather than only
			// shown.
			if (to.isAdded() && !to.isDetached()) {
				ft.show(to);
			} else {
				ft.add(R.id.ll_home_middle_container, to, tag).show(to);

			}
			ft.commit();
		}
		setContentFragment(mContentFragment);

	}

	

	private void checkVersionUpdate(){
		RequestFactory.checkAppVersion(this, appVersionCheck, TAG);
	}
	
	@Override
	public void onBackPressed() {
		
		// Two presses within 2000 ms exit. E.g. a press at t shows the toast; a press at t+1500
		// gives 1500 ≤ 2000, so the activity finishes and VariableData is closed.
		long cmDate = System.currentTimeMillis() - exitTime;
		
		if(cmDate > 2 * 1000){
			toast("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		}else{
			finish();
			VariableData.getInstance().close();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Cancels the requests that were started with this activity's TAG.
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(TAG);
	}
	
	@SuppressLint("HandlerLeak")
	private class HomeActivityHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case Constants.GET_ALL_H5URL_OK:
				getAllH5UrlOk(msg);
				break;
			case Constants.SUBMIT_CLIENT_INFO_OK:
				submitClientInfoOK(msg);
				break;
			case Constants.SUBMIT_CLIENT_INFO_FAIL:
				LogUtil.d("HomeActivity-->", "上传设备信息失败");
				break;
			}
		}
		/**
		 * 更改存储版本号
		 * @param msg
		 */
		private void submitClientInfoOK(Message msg) {
			// Only a Boolean payload counts as success; any other payload leaves the stored
			// version code unchanged.
			if(msg.obj instanceof Boolean){
				LogUtil.d("HomeActivity-->", "上传设备信息成功");
				sUtil.setNewVersionCode(HomeActivity.this, BuildConfig.VERSION_CODE);
			}
		}

		private void getAllH5UrlOk(Message msg) {
			// Each entry is stored under its key, so a later entry with the same key overwrites an
			// earlier one; a payload that is not a list is ignored.
			if(msg.obj instanceof ArrayList<?>){
				for(H5UrlData data : ((ArrayList<H5UrlData>)msg.obj) ){
					H5UrlBox.setStringData(HomeActivity.this, data.getH5_key(), data.getH5_url());
				}
			}
		}
		
	}
	
}
