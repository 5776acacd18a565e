/*
 * A PullToRefreshScrollView set up for pulling from the top only. It shows a "last updated" label
 * based on a timestamp stored in SharedPreferences under ptfTag. init sets that key to the
 * context's class name. onTryPullToRefresh recomputes the label when the header is pulled, and
 * onPullToRefreshing saves the time after each successful refresh. The file name and the key rule
 * match EvaletPullToRefreshListView, so a list view and a scroll view created with the same
 * context read and write the same stamp.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velravia.evalet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EvaletPullToRefreshScrollView extends PullToRefreshScrollView {
	private Context context;
	/**
	 * Same file name as in EvaletPullToRefreshListView; only ptfTag keeps different screens apart.
	 */
	private static final String spFileName = "ptf_date.sp";
	
	// 用于区分取那个saved preferences,可以设置为activity的CanonicalName
	private String ptfTag = EvaletPullToRefreshScrollView.class.getSimpleName();
	
	public void setPtfTag(String ptfTag) {
		this.ptfTag = ptfTag;
	}
	public String getPtfTag() {
		return ptfTag;
	}
	
	/**
	 * Returns "" for a missing stamp (0) or a future one, and otherwise the largest whole unit.
	 * For example, 90000 s gives 90000/60/60/24 = 1, so "1天前". Four days or more is shown as the
	 * stamp's yyyy-MM-dd date.
	 */
	private String getLastUpdateTime(){
		long currentMillis = System.currentTimeMillis();
		long updateMillis = 0;
		SharedPreferences sp = context.getSharedPreferences(
				spFileName, Context.MODE_PRIVATE);
		// Serialized against the commit in updateRefreshTime on this view's own monitor.
		synchronized (this) {
			updateMillis = sp.getLong(ptfTag, 0);
		}
		
		String lastUpdateStr;
		if(updateMillis == 0 ||  updateMillis > currentMillis) {
			return "";
		}else{
			long updateTimeOffSeconds = (currentMillis - updateMillis)/1000;
			
			if(updateTimeOffSeconds < 60){
				lastUpdateStr = updateTimeOffSeconds + "秒前";
			}else if(updateTimeOffSeconds/60 < 60){
				lastUpdateStr = updateTimeOffSeconds/60 + "分前";		
			}else if(updateTimeOffSeconds/60/60 < 24){
				lastUpdateStr = updateTimeOffSeconds/60/60 + "小时前";
			}else if(updateTimeOffSeconds/60/60/24 < 4){
				lastUpdateStr = updateTimeOffSeconds/60/60/24 + "天前";
			}else{
				lastUpdateStr = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(updateMillis));
			}
		}
		
		return "最后更新于:"+lastUpdateStr;
	}
	
	/**
	 * Recomputes the relative time at the start of each pull so it does not stay frozen at the
	 * value from init.
	 */
	@Override
	protected void onTryPullToRefresh(boolean needSetHeader) {
		super.onTryPullToRefresh(needSetHeader);
		if(needSetHeader)
			getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastUpdateTime());
	}
	
	/**
	 * The stamp moves only on success, so a failed refresh leaves the earlier time in place.
	 */
	@Override
	protected void onPullToRefreshing(boolean isSuccessful) {
		super.onPullToRefreshing(isSuccessful);
		if(isSuccessful)
			updateRefreshTime();
	}

	private void updateRefreshTime() {
		long currentMillis = System.currentTimeMillis();
		
		SharedPreferences sp = context.getSharedPreferences(
				spFileName, Context.MODE_PRIVATE);
		synchronized (this) {
			sp.edit().putLong(ptfTag, currentMillis).commit();
		}
	}
	
	/**
	 * Always reports false, even inside a layout editor, so any isInEditMode check in the base
	 * classes takes the runtime path.
	 */
	@Override
	public boolean isInEditMode() {
		return false;
	}

	public EvaletPullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}

	public EvaletPullToRefreshScrollView(Context context, Mode mode,
			AnimationStyle style) {
		// The style argument is ignored; FLIP is always used.
		super(context, mode, AnimationStyle.FLIP);
		init(context);
	}

	public EvaletPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EvaletPullToRefreshScrollView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		
		// Only the top pull is enabled. The footer labels set below take effect only if the mode
		// is later changed to include the end.
		setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setPullToRefreshOverScrollEnabled(false);
		setScrollingWhileRefreshingEnabled(true);
		getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_refresh_arrow));
		
		getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastUpdateTime());
		getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中...");
		getLoadingLayoutProxy(true, false).setReleaseLabel("松开马上刷新");

		getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		getLoadingLayoutProxy(false, true).setReleaseLabel("松开即刻加载");

		// Ties the stamp to the class of the hosting context; setPtfTag can replace the key
		// afterwards.
		this.setPtfTag(context.getClass().getCanonicalName());
	}
}
