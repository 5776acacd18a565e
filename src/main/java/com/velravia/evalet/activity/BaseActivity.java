/*
 * Common base for the app's activities: each instance is added to VariableData on create and
 * removed on destroy, gets a progress dialog, and sends the hardware back key to an optional
 * fragment before the abstract onBackPressed. It also offers intent readers and navigation
 * helpers, among them startToHtmlActivity, which can store a force-reload flag and URL for
 * ActionableBrowserActivity.onResume to use. Permission requests share two static maps across all
 * activities: checkAndRequestPermission stores the listener under the permission name, and
 * onRequestPermissionsResult removes that listener and calls it when the system answers.
 */
package com.velravia.evalet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.bosch.BaseBoschActivity;
import com.velravia.evalet.fragment.BaseFragment;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.utils.LocationUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.TUtil;

import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseActivity extends BaseBoschActivity{

	public static final SUtil sUtil = SUtil.getInstance();
	
	public ProgressDialog mProgressDialog = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread.
	 */
	public Handler mHandler = new Handler();

	/**
	 * 检查权限结果回调
	 */
	private static HashMap<String, CheckPermissionListener> permissionCallBackMap = new HashMap<>();
	/**
	 * 申请权限说明集
	 */
	private static HashMap<String, String> permissionExplanationMap = new HashMap<>();

	/**
	 * Request code for every permission request made here; onRequestPermissionsResult reports
	 * grant or denial only for this code.
	 */
	private final static int REQUEST_CODE_PERMISSIONS_REQUEST = 10;

	/**
	 * Fragment that onKeyDown offers the back key to first; while it is null the activity handles
	 * back alone.
	 */
	private BaseFragment contentFragment;
	
	public void setContentFragment(BaseFragment contentFragment){
		this.contentFragment = contentFragment;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with removeActivity in onDestroy.
		VariableData.getInstance().addActivity(this);
		// 打开app时,默认不忽略JPushBroadcast
		VariableData.getInstance().setIgnoreJPushBroadcast(false);

		// The dialog is created for every activity but not shown here; touching outside it does
		// not dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Every activity's destruction stops the shared location helper.
		LocationUtil.getInstance().stop();
		VariableData.getInstance().removeActivity(this);
	}

    /**
     * 获得intent中，字符串参数
     * @param intent
     * @param key
     * @return String：默认是串值长度为0的字符串
     */
    public String getStringExtra(Intent intent, String key){
        // Returns "" instead of null when the key is absent.
        if(intent.getExtras().containsKey(key))
            return intent.getStringExtra(key);
        return "";
    }
    /**
     * 获得intent中，布尔参数
     * @param intent
     * @param key
     * @return boolean：默认是false
     */
    public boolean getBooleanExtra(Intent intent, String key){
        if(intent.getExtras().containsKey(key))
            return intent.getBooleanExtra(key,false);
        return false;
    }
    
	/**
	 * 跳转至任意Activity
	 * @param klass
	 * @param bundle
	 * @param needFinish
	 */
	public void startActivity(Class<?> klass,Bundle bundle,boolean needFinish){
		Intent intent = new Intent(this, klass);
		if(bundle!=null)intent.putExtras(bundle);
		startActivity(intent);			
		// finish runs only after the new activity has been started.
		if(needFinish)finish();
	}
	
	/**
	 * 跳转至任意Activity
	 * @param klass
	 * @param bundle
	 */
	public void startActivity(Class<?> klass,Bundle bundle){
		startActivity(klass, bundle, false);
	}	
	
	/**
	 * 跳转至任意Activity
	 * @param klass
	 * @param needFinish
	 */
	public void startActivity(Class<?> klass,boolean needFinish){
		startActivity(klass, null, needFinish);
	}

	/**
	 * 跳转至html页(带参数)
	 * @param urlPath 页面地址
	 * @param needFinish 是否finish掉本页
	 */
	public void startToHtmlActivity(String urlPath, boolean forceReload, boolean needFinish) {
        // With forceReload, the flag and URL are stored so that the browser's onResume loads this
        // URL without cache and then clears the flag.
        if(forceReload){
            SUtil.setForceReloadFlag(BaseActivity.this, true);
            SUtil.setReloadUrl(BaseActivity.this, urlPath);
        }

		Intent it = new Intent(this,ActionableBrowserActivity.class);
		// If an ActionableBrowserActivity is already in the task, the activities above it are
		// cleared.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString(ActionableBrowserActivity.INTENT_KEY_URL, urlPath);
		it.putExtras(bundle);
		startActivity(it);			
		if(needFinish)finish();
	}

	/**
	 * 全屏页面，隐藏系统导航
	 */
	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= 19) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}


	/**
	 * toast
	 * @param text
	 */
	public void toast(String text){
		TUtil.s(this, text);
	}

    /**
     * 检查权限是否被授权。回调 CheckPermissionListener 中授权或拒绝的方法之一。
     * @param permission 权限名称
     */
    public void checkPermission(String permission, CheckPermissionListener callback) {
        // An empty name counts as denied. Below Marshmallow, permissions are granted at install,
        // so the caller is told granted without a check.
        if(TextUtils.isEmpty(permission)){
            if(callback != null){
                callback.onPermissionDenied(permission);
            }
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(callback != null){
                callback.onPermissionGranted(permission);
            }
            return;
        }
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            if(callback != null){
                callback.onPermissionDenied(permission);
            }
        } else {
            if(callback != null){
                callback.onPermissionGranted(permission);
            }
        }
    }

	/**
	 * 检查权限是否被授权。若未被授权会发出授权申请回调。
	 * @param permission 权限名称
	 */
    public void checkAndRequestPermission(String permission, CheckPermissionListener listener){
		if(TextUtils.isEmpty(permission)){
            LogUtil.d("权限名称为空，授权检查失败");
            if(listener != null){
				listener.onPermissionDenied(permission);
            }
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if(listener != null){
				listener.onPermissionGranted(permission);
			}
         	return;
        }

		// Any listener kept from an earlier request for this permission is dropped, so only this
		// call's outcome reaches a callback.
		if(permissionCallBackMap.containsKey(permission)){
			permissionCallBackMap.remove(permission);
		}

        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("授权检查(" + permission + ")，尚未授权");
            // When the system advises a rationale, the registered explanation, if there is one, is
            // toasted and the caller is told denied; no request is made on this path.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

				if(permissionExplanationMap.containsKey(permission)){
					toast(""+permissionExplanationMap.get(permission));
				}
                LogUtil.d("授权检查失败(" + permission + ")，给出权限申请说明");
				if(listener != null){
					listener.onPermissionDenied(permission);
				}
            } else {
                LogUtil.d("授权检查(" + permission + ")，发起授权申请");
                // The outcome arrives later in onRequestPermissionsResult, which looks up the
                // listener stored here.
                permissionCallBackMap.put(permission, listener);
                ActivityCompat.requestPermissions(this,new String[]{permission},
                        REQUEST_CODE_PERMISSIONS_REQUEST);
            }
        } else {
            LogUtil.d("授权检查(" + permission + ")，已授权。");
			if(listener != null){
				listener.onPermissionGranted(permission);
			}
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the first permission is looked at; a null or empty array returns here without
		// calling any listener.
		String permission = "";
		if(permissions != null && permissions.length >0){
			permission = permissions[0];
		}
		if (TextUtils.isEmpty(permission)) {
			return;
		}

		LogUtil.d("授权(" + Arrays.toString(permissions) + ")申请结果(0=GRANTED；-1=DENIED)："
				+ Arrays.toString(grantResults));

		// 回调
		CheckPermissionListener listener = permissionCallBackMap.remove(permission);

		switch (requestCode) {
			case REQUEST_CODE_PERMISSIONS_REQUEST:
				// An empty grantResults array, which the system gives when the request is
				// interrupted, counts as denied.
				if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					if(listener != null){
						listener.onPermissionGranted(permission);
					}
				} else {
					if(listener != null){
						listener.onPermissionDenied(permission);
					}
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only ACTION_DOWN is consumed; if the fragment's onBackPressed returns true, the
			// activity's own back handling is skipped.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if (contentFragment == null || !contentFragment.onBackPressed()){
					onBackPressed();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 必须实现所有Activity的back键返回功能。
	 */
	@Override
	public abstract void onBackPressed();

}
