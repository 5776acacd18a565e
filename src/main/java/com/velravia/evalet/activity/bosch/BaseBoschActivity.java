/*
 * Runs screens alongside a mySPIN head-unit connection. onCreate registers the application and a
 * progress dialog with the MySpinServerSDK singleton. onStart starts and binds
 * BoschAnnouncementService and listens for connection changes, and onStop undoes both. When the
 * connection flips, onConnectionStateChanged swaps between BoschHomeActivity and HomeActivity
 * according to a flag that subclasses set. It also provides a call helper that prefers the head
 * unit's dialer and falls back to the handset, plus a network-error dialog that cannot stack.
 */
package com.velravia.evalet.activity.bosch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.utils.CallPhoneUtil;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.widget.BoschProgressDialog;

public abstract class BaseBoschActivity extends FragmentActivity implements MySpinServerSDK.ConnectionStateListener{

	private static final String TAG = "BaseBoschActivity";

	/**
	 * Marks a head-unit screen and decides which way onConnectionStateChanged switches; with the
	 * default false, a connect moves the user to BoschHomeActivity.
	 */
	private boolean isBoschActivity = false;

	/**
	 * Created in onCreate and registered with the SDK; subclasses show it and onPause dismisses
	 * it.
	 */
	protected BoschProgressDialog mPDialogBosch = null;

	protected void setIsBoschActivity(boolean isBoschActivity){
		this.isBoschActivity = isBoschActivity;
	}

	/**
	 * Set only in onServiceConnected and cleared on disconnect or in onStop, so it is null until
	 * the asynchronous bind completes.
	 */
	private BoschAnnouncementService.AnnouncementsBinder serviceBinder;
	/**
	 * Holds the result of bindService, so onStop only unbinds after a bind that succeeded.
	 */
	private boolean serviceBound;

	protected TelephonyManager telephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPDialogBosch  = new BoschProgressDialog(this);
		// SDK failures are only logged, so the screen still opens when registration throws.
		try {

			MySpinServerSDK.sharedInstance().registerApplication(getApplication());
			LogUtil.d(getClass().getSimpleName()+" post MySpinServerSDK.sharedInstance().registerApplication");
			MySpinServerSDK.sharedInstance().registerDialog(mPDialogBosch);
		} catch (Exception e) {
			Log.e(e.getMessage(),e.getMessage()+e);
		} 

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// startService comes before bindService because the service sets up its player and SDK
		// listeners in onStartCommand, which binding alone does not trigger.
		Intent intent = new Intent(this, BoschAnnouncementService.class);
		startService(intent);
		// The binder arrives later, in onServiceConnected, and that is where announcing starts.
		serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		try {
			MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
		} catch (Exception e) {
			Log.e(e.getMessage(),e.getMessage()+e);
		}
	}

	protected boolean isShowBoschNetworkDialog = true;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			// Mirrors the registration in onStart, so the listener is active only between onStart
			// and onStop.
			MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
		} catch (Exception e) {
			Log.e(e.getMessage(),e.getMessage()+e);
		}

		// stopAnnouncing lowers the service's screen count before unbinding. If the binder has not
		// arrived yet, the count was never raised, so it is skipped.
		if (serviceBound) {
			if (serviceBinder != null) {
				serviceBinder.stopAnnouncing();
			}
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinder = null;
			// Pairs with startService in onStart; the service can only be destroyed once it is
			// both stopped and unbound.
			stopService(new Intent(this, BoschAnnouncementService.class));
		}
	}

	/************************************************************************************************************
	 * 			- Connection to BoschAnnouncementService
	 ************************************************************************************************************/
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			// Log
			Log.d(TAG, "onServiceConnected");

			// getService returns the binder itself; startAnnouncing raises the service's screen
			// count and starts the timer if a head unit is connected.
			serviceBinder = ((BoschAnnouncementService.AnnouncementsBinder) service).getService();
			serviceBinder.startAnnouncing();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Log
			Log.d(TAG, "onServiceDisconnected");

			// The service process is gone, so there is nothing to stop; onStop then only unbinds.
			serviceBinder = null;
		}
	};
	

	@Override
	public void onConnectionStateChanged(boolean status) {
		
		LogUtil.d(getClass().getSimpleName()+" onConnectionStateChanged. status = "+status+", isBoschActivity = "+isBoschActivity);

		// true means connected. A normal screen gives way to BoschHomeActivity on connect, and a
		// head-unit screen gives way to HomeActivity on disconnect. For example,
		// isBoschActivity=true with status=true does nothing.
		if(status){
			if(!isBoschActivity){
				LogUtil.d("切换到 BoschHomeActivity");
				super.startActivity(new Intent(this, BoschHomeActivity.class));
				// finish removes the current screen so Back cannot return to the mode that was
				// just left.
				finish();
			}
		}else{
			if(isBoschActivity){
				LogUtil.d("切换到 HomeActivity");
				super.startActivity(new Intent(this, HomeActivity.class));
				finish();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the visible screen.
		DialogUtil.dismissBoschProgressDialog(mPDialogBosch);
	}

	public void boschCallPhone(String userName, final String phoneNum) {
		// A null or empty number returns without any dialog.
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}
		
		// Stays false when the query throws, so an SDK error leads to the handset fallback dialog.
		boolean hasPhoneCallCapability = false;
		try {
			hasPhoneCallCapability = MySpinServerSDK.sharedInstance().hasPhoneCallCapability();
		} catch (MySpinException e1) {
			LogUtil.d("hasPhoneCallCapability got MySpinException,", e1);
		}
		
		if(hasPhoneCallCapability){
			try {
				LogUtil.d("evalet_bosch", "具备拨打电话的能力....");
				// The result is only logged; false or an exception gives the user no feedback.
				boolean initiatePhoneCallOk = MySpinServerSDK.sharedInstance().initiatePhoneCall(userName, phoneNum);
				LogUtil.d("evalet_bosch", "车载拨打电话....initiatePhoneCallOk="+initiatePhoneCallOk);
			} catch (MySpinException e) {
				LogUtil.d("initiatePhoneCall got MySpinException,", e);
			}
		}
		else{

			DialogUtil.showBoschConfirmDialog(this, "温馨提示", "抱歉！目前车载不支持拨打电话，您要使用手机拨号吗？",
					"好的", "取消", new DialogUtil.DialogClickListener<String>() {

						@Override
						public void onClickOk(String gotoPay) {
							// The handset dials only when the SIM reports READY; any other state
							// is just logged.
							if(TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()){
								LogUtil.d("evalet_bosch", "车载不支持拨打电话..手机拨号中..");
								CallPhoneUtil.callPhoneImmediately(BaseBoschActivity.this, phoneNum);
							}
							else{
								LogUtil.d("evalet_bosch", "车载不支持拨打电话..手机也无法拨号.");
							}
						}

						@Override
						public void onClickCancle() {
						}
					});

		}
	}
	
	protected void showBoschNetworkDialog(){
		// The flag is cleared while the dialog is open and restored by either button, so repeated
		// calls show only one dialog.
		if(isShowBoschNetworkDialog){
			isShowBoschNetworkDialog = false;
			DialogUtil.showBoschConfirmDialog(this, "当前网络不可用",
					"请检查您的网络环境", "知道了", "",
					new DialogUtil.DialogClickListener<String>() {
				@Override
				public void onClickOk(String gotoPay) {
					isShowBoschNetworkDialog = true;
				}
				@Override
				public void onClickCancle() {
					isShowBoschNetworkDialog = true;
				}
			});
		}
	}
}
