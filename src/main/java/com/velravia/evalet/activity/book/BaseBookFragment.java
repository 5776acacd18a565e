/*
 * Base class for the booking step fragments. In onCreate it captures the host activity, builds a
 * progress dialog that ignores outside touches, and reads the order type from the arguments. Title
 * changes, step switching, header button access and the loading overlay are passed to the host
 * only when it is a BookAirValetActivity; otherwise they do nothing or return null. It also checks
 * whether a departure time is far enough ahead of now.
 */
package com.velravia.evalet.activity.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.velravia.evalet.fragment.BaseFragment;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.SUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseBookFragment extends BaseFragment {
	protected Activity mFragmentActivity;
	protected ProgressDialog mProgressDialog;
	public SUtil sUtil = SUtil.getInstance();
	public String bizOrderType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentActivity = this.getActivity();
		mProgressDialog = new ProgressDialog(mFragmentActivity);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Arguments must be set before onCreate with this key present; without them getArguments()
		// is null and this line throws.
		bizOrderType = getArguments().getString(BookAirValetActivity.KEY_ORDER_TYPE);
	}
	
	public void setTitle(String title) {
		if (mFragmentActivity instanceof BookAirValetActivity) {
			((BookAirValetActivity) mFragmentActivity).setTitle(title);
		}
	}
	
	public void switchContent(int index) {
		if (mFragmentActivity instanceof BookAirValetActivity) {
			((BookAirValetActivity) mFragmentActivity).switchContent(index);
		}
	}
	
	/**
	 * Returns null under any other host, so callers must check before using the button.
	 */
	public Button getHeaderRightBtn() {
		if (mFragmentActivity instanceof BookAirValetActivity) {
			return ((BookAirValetActivity) mFragmentActivity).getHeaderRightBtn();
		}
		return null;
	}
	
	public void showGettingFlightInfo() {
		if (mFragmentActivity instanceof BookAirValetActivity) {
			((BookAirValetActivity) mFragmentActivity).showGettingFlightInfo();
		}
	}
	
	public void hideGettingFlightInfo() {
		if (mFragmentActivity instanceof BookAirValetActivity) {
			((BookAirValetActivity) mFragmentActivity).hideGettingFlightInfo();
		}
	}
	
	/** Whether the given time lies at least 80% of the given hours ahead of now. */
	public boolean isEnoughForTime(String time, int hour) {
		if (time == null) {
			return false;
		}
		// The text must match this pattern exactly and is read in the device's default time zone.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If parsing fails this stays 0, so the result is true only when hour is 0 or less.
		long time1 = 0;
		try {
			Date departTime = format.parse(time);
			Date date = new Date(System.currentTimeMillis());
			time1 = (departTime.getTime() - date.getTime());
		} catch (ParseException e) {
			Log.e("BaseBookFragment", e.getMessage());
		}
		// Example: hour 2 needs 1.6 hours, so a departure 100 minutes ahead (about 1.67 hours)
		// passes and one 90 minutes ahead (1.5 hours) fails.
		return time1 * 1.0 / (3600 * 1000) >= hour * 0.80;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on every pause so the dialog does not stay on screen after the fragment leaves
		// the foreground.
		DialogUtil.dismissProgress(mProgressDialog);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mProgressDialog = null;
	}
}
