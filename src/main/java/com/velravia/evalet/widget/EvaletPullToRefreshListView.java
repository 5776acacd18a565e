/*
 * A PullToRefreshListView set up for pulling at both ends, with text labels for header and footer.
 * It also shows a "last updated" label that is worked out from a timestamp in a SharedPreferences
 * file. The timestamp is keyed by ptfTag, which init sets to the context's class name.
 * onTryPullToRefresh recomputes the label every time the header is pulled, and onPullToRefreshing
 * saves the current time after each successful refresh. noMoreData and hasMoreData swap the footer
 * labels and flip a flag that callers can read through isHasMoreData.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velravia.evalet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EvaletPullToRefreshListView extends PullToRefreshListView {
	/**
	 * Kept so the preference file can be opened after construction; it is assigned in init.
	 */
	private Context context;
	/**
	 * EvaletPullToRefreshScrollView uses the same file name, so stamps from both view types live
	 * in one file and are told apart only by ptfTag.
	 */
	private static final String spFileName = "ptf_date.sp";
	
	// 用于区分取那个saved preferences,可以设置为activity的CanonicalName
	private String ptfTag = EvaletPullToRefreshListView.class.getSimpleName();
	/**
	 * Only noMoreData and hasMoreData change this flag; nothing in this class reads it to stop
	 * loading.
	 */
	private boolean hasMoreData = true;
	
	public void setPtfTag(String ptfTag) {
		this.ptfTag = ptfTag;
	}
	public String getPtfTag() {
		return ptfTag;
	}
	
	/**
	 * Returns "" when there is no stamp (0) or the stamp lies in the future. Otherwise it returns
	 * the largest whole unit: 150 s gives "2分前", 5000 s gives "1小时前", 3 days gives "3天前". From 4
	 * days on it shows the stamp's yyyy-MM-dd date instead.
	 */
	private String getLastUpdateTime(){
		long currentMillis = System.currentTimeMillis();
		long updateMillis = 0;
		SharedPreferences sp = context.getSharedPreferences(
				spFileName, Context.MODE_PRIVATE);
		// This read and the write in updateRefreshTime lock the same monitor, which is this view
		// instance.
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
	 * The relative time is recomputed on each pull, so the header text stays current instead of
	 * keeping the value from init.
	 */
	@Override
	protected void onTryPullToRefresh(boolean needSetHeader) {
		super.onTryPullToRefresh(needSetHeader);
		if(needSetHeader)
			getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastUpdateTime());
	}
	
	/**
	 * Only a successful refresh moves the stamp, so after a failed refresh the label keeps showing
	 * the earlier success.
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
			// commit writes synchronously, and its boolean result is ignored.
			sp.edit().putLong(ptfTag, currentMillis).commit();
		}
	}


	public EvaletPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}

	/**
	 * The style argument is ignored; this constructor always passes FLIP.
	 */
	public EvaletPullToRefreshListView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, AnimationStyle.FLIP);
		init(context);
	}

	public EvaletPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EvaletPullToRefreshListView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		
		// BOTH enables the header and the footer. The proxy for (true, false) addresses the start
		// (header) layout, and the proxy for (false, true) addresses the end (footer) layout.
		setMode(PullToRefreshBase.Mode.BOTH);
		setPullToRefreshOverScrollEnabled(false);
		setScrollingWhileRefreshingEnabled(true);
		getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_refresh_arrow));
		
		getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastUpdateTime());
		getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
		getLoadingLayoutProxy(true, false).setReleaseLabel("松开马上刷新");

		getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
		getLoadingLayoutProxy(false, true).setReleaseLabel("松开即刻加载");
		
		// Every view whose context is the same class shares one stamp. Callers can still pick a
		// different key with setPtfTag after construction.
		this.setPtfTag(context.getClass().getCanonicalName());
	}

	public boolean isHasMoreData() {
		return hasMoreData;
	}
	
	/**
	 * This replaces all three footer labels. hasMoreData restores the text used in init, so the
	 * two must be kept in step.
	 */
	public void noMoreData(){
		hasMoreData = false;
		getLoadingLayoutProxy(false, true).setPullLabel("数据已全部加载");
		getLoadingLayoutProxy(false, true).setRefreshingLabel("数据已全部加载");
		getLoadingLayoutProxy(false, true).setReleaseLabel("数据已全部加载");
	}
	
	public void hasMoreData(){
		hasMoreData = true;
		getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
		getLoadingLayoutProxy(false, true).setReleaseLabel("松开即刻加载");
	}
	
}
