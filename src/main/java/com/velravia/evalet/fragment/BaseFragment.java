/*
 * Gives the app's fragments shared plumbing. onCreate caches the host activity and builds a
 * progress dialog. The permission, toast and HTML-page helpers forward to the host when it is a
 * BaseActivity and do nothing otherwise. Hide and show are mapped onto onPause and onResume.
 */
package com.velravia.evalet.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.utils.SUtil;

public class BaseFragment extends Fragment {
	public SUtil sUtil = SUtil.getInstance();
	protected FragmentActivity mFragmentActivity;
	protected ProgressDialog mProgressDialog ;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentActivity = getActivity();
		// The dialog is built from the activity cached just above, so it exists only after
		// onCreate has run; touching outside it does not dismiss it.
		mProgressDialog = new ProgressDialog(mFragmentActivity);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments switched by show/hide get no real pause/resume calls, so subclasses' onPause
		// and onResume are invoked by hand here.
		if(hidden){
			onPause();
		}else{
			onResume();
		}
	}
	
	public String getTAG(){
		return this.getClass().getSimpleName();
	}
	
	protected BaseActivity getBaseActivity(){
		FragmentActivity activity = getActivity();
		if(activity != null && (activity instanceof BaseActivity)){
			return (BaseActivity)activity;
		}
		// Null when detached or hosted by another activity type; every helper below checks for
		// this and silently skips.
		return null;
	}
	
	protected void checkPermission(String permission,CheckPermissionListener listener){
		BaseActivity baseActivity = getBaseActivity();
		if(baseActivity != null){
			baseActivity.checkPermission(permission, listener);
		}
	}
	
	protected void checkAndRequestPermission(String permission,CheckPermissionListener listener){
		BaseActivity baseActivity = getBaseActivity();
		if(baseActivity != null){
			baseActivity.checkAndRequestPermission(permission, listener);
		}
		
	}
	
	public void toast(String text){
		BaseActivity baseActivity = getBaseActivity();
		if(baseActivity != null){
			baseActivity.toast(text);
		}
	}
	
	public void startToHtmlActivity(String url,boolean isShowTitleBar,boolean isShareAble){
		BaseActivity baseActivity = getBaseActivity();
		if(baseActivity != null){
			baseActivity.startToHtmlActivity(url, isShowTitleBar, isShareAble);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the activity cached in onCreate and cancels only requests queued under getTAG(),
		// the simple class name.
		MyRequest.getInstance(mFragmentActivity.getApplicationContext(), getTAG()).cancelRequests(getTAG());
	}
	
	/**
	 * Returns false by default; subclasses may override it to report that they handled the back
	 * press.
	 */
	public boolean onBackPressed(){
		return false;
	}
}
