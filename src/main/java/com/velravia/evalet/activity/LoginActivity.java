/*
 * Login screen that signs a user in with a phone number and a four-digit SMS code. onCreate wires
 * the views and sends a prepare-SMS request. The code button then asks the server for a code, and
 * the login button submits the phone and code. Every network result comes back as a Message to
 * LoginActivityHandler, which updates the UI, stores the token and user id through sUtil, and
 * finishes the activity. The phone and code fields are shared by the listeners and the handler. An
 * SmsObserver, registered only when READ_SMS is granted, can post a received code into the same
 * handler.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.BuildConfig;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.SmsObserver;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.LoginData;
import com.velravia.evalet.error.RequestError;
import com.velravia.evalet.fragment.PersonalMessageFragment;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.service.UpdateJPAliasService;
import com.velravia.evalet.utils.DeviceUuidFactory;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.JPUtils;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.TimeCountUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录界面。
 */
public class LoginActivity extends BaseActivity {
	/**接收短信验证码的消息*/
	public static final int MSG_RECIVER_CODE = 1;
	private Button mBtnLoginfragmentSecuritycode;
	private EditText mEdLoginfragmentShoujihao;
	private EditText mEdLoginfragmentYanzhengma;
	/**
	 * Single handler for all of this screen's requests and the SMS observer, so every result is
	 * handled on the thread that created the activity.
	 */
	private Handler mHandler = new LoginActivityHandler();
	private TimeCountUtil mTimeCountUtil;
	private Button mButtonLoginfragmentDenglu;
	private SmsObserver mObserver;
	/**
	 * Set by checkPhone with the spaces stripped; later passed to submitLogin and, on success,
	 * stored as the user's phone.
	 */
	private String phoneNum;
	/**
	 * Filled either by checkCode or by an MSG_RECIVER_CODE message from the SMS observer.
	 */
	private String code;
	/**
	 * Assigned on SUBMIT_LOGIN_OK before submitClientInfo is sent, so the client-info result cases
	 * can read its id.
	 */
	private LoginData mLoginData;
	/**
	 * Non-empty only when the launching intent carried the redirect extra; switchUiWhenLoginOk
	 * then opens that URL instead of just finishing.
	 */
	private String redirectUrl;
	private TelephonyManager telephonyMgr;
	private CheckBox mCheckBoxLoginfragmentProtag;
	private TextView mTextLoginfragmentProtocol;
	/**该类的请求标识*/
	public static final String TAG = "Request_LoginFragment";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initVeriables();
		initView();
		// Views must be bound in initView before addListener attaches listeners to them.
		addListener();
		requestPrepareSms();
	}
	
	private void requestPrepareSms() {
		// Sent once at startup and again from getSMSCodeFail when the server answers with error
		// 2020.
		RequestFactory.prepareSms(this, mHandler, TAG,DeviceUuidFactory.getDeviceUuid(this));
	}
	private void initVeriables() {
		telephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if(getIntent().hasExtra("key_inetnt_redirect")){
			redirectUrl = getIntent().getStringExtra("key_inetnt_redirect");
		}
		// The observer is created and registered only in the granted callback; if permission is
		// denied, mObserver stays null and the code must be typed by hand.
		checkAndRequestPermission("android.permission.READ_SMS", new CheckPermissionListener() {
			
			@Override
			public void onPermissionGranted(String permission) {
				// 初始化短信观察者
				mObserver = new SmsObserver(LoginActivity.this, mHandler);
				Uri uri = Uri.parse("content://sms");
				getContentResolver().registerContentObserver(uri, true, mObserver);
			}
			
			@Override
			public void onPermissionDenied(String permission) {
				toast("开启短信读取，可自动识别验证信息");
			}
		});
	}

	private void initView() {
		((TextView) this.findViewById(R.id.tv_header_center)).setText("验证手机");

		mBtnLoginfragmentSecuritycode = (Button) this.findViewById(R.id.btn_loginfragment_securitycode);
		// 获取验证码倒计时
		mTimeCountUtil = new TimeCountUtil(this, 60000, 1000, mBtnLoginfragmentSecuritycode);
		mEdLoginfragmentShoujihao = (EditText) this.findViewById(R.id.ed_loginfragment_shoujihao);
		mEdLoginfragmentYanzhengma = (EditText) this.findViewById(R.id.ed_loginfragment_yanzhengma);
		mButtonLoginfragmentDenglu = (Button) this.findViewById(R.id.button_loginfragment_denglu);
		mCheckBoxLoginfragmentProtag = (CheckBox) this.findViewById(R.id.checkBox_loginfragment_protag);
		mTextLoginfragmentProtocol = (TextView) this.findViewById(R.id.text_loginfragment_protocol);
		
		initPhoneNumber();
	}


	

	/**
	 * 初始化手机号
	 */
	private void initPhoneNumber() {
		checkAndRequestPermission("android.permission.READ_PHONE_STATE", new CheckPermissionListener() {
			
			@Override
			public void onPermissionGranted(String permission) {
				doPermissionGrantedOk();
			}
			
			@Override
			public void onPermissionDenied(String permission) {
			}
		});
	}

	/**
	 * 获取手机号码成功
	 */
	private void doPermissionGrantedOk() {
		// A result of 0 equals PackageManager.PERMISSION_GRANTED, so the branch runs if either
		// permission is held.
		if(ActivityCompat.checkSelfPermission(this, "android.permission.READ_SMS") == 0 ||
		ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0){//短信读取或电话权限已打开
			// Requires more than 11 characters; a line number of exactly 11 characters is not used
			// to prefill the field.
			if (telephonyMgr != null && StringUtils.isNotBlank(telephonyMgr.getLine1Number()) && telephonyMgr.getLine1Number().length()>11) {
				// Keeps the last 11 characters. For a 14-character value, characters 3 through 13
				// are kept and the leading 3 are dropped.
				String phonenum = StringUtils.substring(telephonyMgr.getLine1Number(),telephonyMgr.getLine1Number().length()-11);
				if (!TextUtils.isEmpty(phonenum)) {
					mEdLoginfragmentShoujihao.setText(FormatUtil.formatNumber(phonenum, "### #### ####"));
					mBtnLoginfragmentSecuritycode.setEnabled(isShouJiHaoOk());
				}
			}
		}
	}

	private void addListener() {
		// 返回点击事件
		this.findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this is the only tracked activity, Home is started first, so finishing does
				// not leave the task without a screen.
				if (VariableData.getInstance().getActivityList().size() <= 1) {
					Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
			}
		});
		// 手机号码输入框监听
		mEdLoginfragmentShoujihao.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A before value of 1 means one character was replaced or deleted. Editing the
				// number this way cancels the running countdown and resets the button label, so a
				// code can be requested for the new number.
				if (before == 1) {
					mTimeCountUtil.cancel();
					mBtnLoginfragmentSecuritycode.setText("验证");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is removed while the text is rewritten. Otherwise setText would
				// call afterTextChanged again and loop.
				mEdLoginfragmentShoujihao.removeTextChangedListener(this);
				mEdLoginfragmentShoujihao.setText(FormatUtil.formatNumber(s.toString(), "### #### ####"));
				// setText moves the cursor, so it is put back at the end of the reformatted
				// number.
				mEdLoginfragmentShoujihao.setSelection(mEdLoginfragmentShoujihao.getText().length());
				mBtnLoginfragmentSecuritycode.setEnabled(isShouJiHaoOk());
				// Login is enabled only when the code has exactly 4 characters, the phone field
				// has full formatted length, and the agreement box is checked. The same condition
				// is repeated in the code watcher and the checkbox listener, so any of the three
				// inputs can turn it on or off.
				mButtonLoginfragmentDenglu.setEnabled(mEdLoginfragmentYanzhengma.getText().length() == 4
						&& isShouJiHaoOk() && mCheckBoxLoginfragmentProtag.isChecked());
				// Reattached last, so later user edits are formatted again.
				mEdLoginfragmentShoujihao.addTextChangedListener(this);

			}
		});
		// 验证码输入框监听
		mEdLoginfragmentYanzhengma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mButtonLoginfragmentDenglu.setEnabled(mEdLoginfragmentYanzhengma.getText().length() == 4
						&& isShouJiHaoOk() && mCheckBoxLoginfragmentProtag.isChecked());

			}
		});
		// 同意协议监听
		mCheckBoxLoginfragmentProtag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mButtonLoginfragmentDenglu.setEnabled(mEdLoginfragmentYanzhengma.getText().length() == 4
						&& isShouJiHaoOk() && mCheckBoxLoginfragmentProtag.isChecked());

			}
		});
		// 验证按钮点击监听
		mBtnLoginfragmentSecuritycode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断手机号码是否规范
				if (checkPhone()) {
					if (!NetStateUtil.isNetworkConnected(LoginActivity.this)) {
						toast("网络异常，请检查网络!");
					} else {
						// Disabled until the server replies. The countdown takes over on success,
						// and error 2021 re-enables it.
						mBtnLoginfragmentSecuritycode.setEnabled(false);
						RequestFactory.getSmsCode(LoginActivity.this, mHandler, TAG, phoneNum);
					}
				}
			}
		});
		//登录按钮点击监听
		mButtonLoginfragmentDenglu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPhone() && checkCode()) {
					if (!NetStateUtil.isNetworkConnected(LoginActivity.this)) {
						toast("网络异常，请检查网络!");
					} else {
						// Any stored session is wiped before the new login is sent.
						clearLoginData();
						RequestFactory.submitLogin(mProgressDialog, LoginActivity.this, mHandler, TAG, phoneNum, code);
					}
				}
			}
		});
		// 服务协议，跳转到H5网页
		mTextLoginfragmentProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToHtmlActivity(H5UrlBox.getStringData(LoginActivity.this, "H5_PROTOCOL"), false, false);
			}
		});
		
	}
	/**
	 * 校验验证码
	 * @return
	 */
	private boolean checkCode() {
		// Only emptiness is checked here; the 4-character rule is enforced by the enabling of the
		// login button.
		if (mEdLoginfragmentYanzhengma.getText()!=null&&!TextUtils.isEmpty(mEdLoginfragmentYanzhengma.getText().toString().trim())) {
			code = mEdLoginfragmentYanzhengma.getText().toString().trim();
			return true;
		}else {
			toast("请输入验证码");
			return false;
		}
	}
	/**
	 * 判断手机号码是否规范
	 * @return
	 */
	private boolean checkPhone() {
		if (mEdLoginfragmentShoujihao.getText()!=null&&!TextUtils.isEmpty(mEdLoginfragmentShoujihao.getText().toString().trim())) {
			// Spaces inserted by the display format are removed before FormatUtil.isPhone
			// validates the number.
			phoneNum = mEdLoginfragmentShoujihao.getText().toString().replaceAll(" ", "");
			if (FormatUtil.isPhone(phoneNum)) {
				return true;
			} else {
				toast("手机号格式不正确");
				return false;
			}
		}else {
			toast("请输入手机号");
			return false;
		}
	}
	/**
	 * 判断输入的手机号长度与文本框上的手机号格式是否相等
	 */
	private boolean isShouJiHaoOk() {
		boolean b = false;
		String string = "### #### ####";
		int shoujihao = string.length();
		// Only a length check: the field is accepted when its text is exactly as long as the
		// 13-character pattern, 11 digit slots plus 2 spaces.
		if (shoujihao == mEdLoginfragmentShoujihao.getText().length()) {
			b = true;
		}
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (VariableData.getInstance().isNeedClearData()) {
			clearLoginData();
			// The flag is reset right after clearing, so one request clears the data only once.
			VariableData.getInstance().setNeedClearData(false);
		}

	}

	/**
	 * 对按了系统回退按钮或处理与退出按钮的情况，响应相应的动作。
	 */
	@Override
	public void onBackPressed() {
		if (VariableData.getInstance().getActivityList().size() <= 1) {
			Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering happens only inside the READ_SMS-granted callback, which matches the case
		// where the observer was registered.
		checkPermission("android.permission.READ_SMS", new CheckPermissionListener() {
			
			@Override
			public void onPermissionGranted(String permission) {
				try {
					// 在Activity的onDestroy()方法中调用取消注册
					if (mObserver != null) {
						getContentResolver().unregisterContentObserver(mObserver);
					}
				} catch (Exception e) {
					LogUtil.LogAllCat("LoginActivity onDestroy:短信观察者" + e.getMessage() + e);
				}
			}
			
			@Override
			public void onPermissionDenied(String permission) {
			}
		});
		// Requests queued under this activity's TAG are cancelled when it is destroyed.
		MyRequest.getInstance(getApplicationContext(), LoginActivity.TAG).cancelRequests(LoginActivity.TAG);
	}

	/**
	 * 清空原来的登录数据。
	 */
	private void clearLoginData() {
		// Push is stopped and stored user info is cleared through sUtil.
		JPUtils.stopPush(this);
		sUtil.clearUserInfo(this);
	}

	/**
	 * 经用户的登录操作进入登录状态后，按先前的进入登录界面的路径，进入到用户原来所在的界面。
	 */
	private void switchUiWhenLoginOk() {
		// H5 请求跳转
		if (!TextUtils.isEmpty(redirectUrl)) {
			// An H5 caller supplied the redirect, so its page is opened in the browser activity
			// after login.
			Intent intent = new Intent(this, ActionableBrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intent_key_url", redirectUrl);
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else {
			// Without a redirect, the origin flags set by other screens are consumed. A
			// message-center origin also marks PersonalMessageFragment to refresh.
			if (VariableData.getInstance().isFromMessageCenter()) {
				VariableData.getInstance().setFromMessageCenter(false);
				PersonalMessageFragment.getInstance().setRefresh(true);
			} else if (VariableData.getInstance().isFromOrderRecode()) {
				VariableData.getInstance().setFromOrderRecode(false);
			}
		}
		// Set on every path, so the screen returned to reloads user info.
		VariableData.getInstance().setRefreshUserInfo(true);
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	private class LoginActivityHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECIVER_CODE:// 接收短信验证码
				// The observer posts the extracted code as a String. Setting the text triggers the
				// code watcher, which may enable login.
				code = (String) msg.obj;
				mEdLoginfragmentYanzhengma.setText(code);
				break;
			case Constants.SUBMIT_CLIENT_INFO_FAIL:// 上传设备信息失败
				// The last user id is recorded even when the upload fails, so the next login by
				// the same user on the same version does not retry it.
				BaseActivity.sUtil.setLastUserId(LoginActivity.this, mLoginData.getId());
				LogUtil.d("LoginActivity-->", "上传设备信息失败");
				break;
			case Constants.SUBMIT_CLIENT_INFO_OK:// 上传设备信息成功
				// The version code is stored only when the success payload is a Boolean, so other
				// payloads leave the stored version unchanged.
				if (msg.obj instanceof Boolean) {
					LogUtil.d("LoginActivity-->", "上传设备信息成功");
					BaseActivity.sUtil.setLastUserId(LoginActivity.this, mLoginData.getId());
					// This must match the VERSION_CODE compared in loginOk. Otherwise the device info is
					// uploaded again on every login.
					BaseActivity.sUtil.setVersionCode(LoginActivity.this, BuildConfig.VERSION_CODE);
				}
				break;
			case Constants.GET_SMS_CODE_FAIL:// 获取验证码失败
				getSMSCodeFail(msg);
				break;
			case Constants.SUBMIT_LOGIN_OK:// 登录成功
				if (msg.obj instanceof LoginData) {
					// The dialog is dismissed before loginOk, which may finish the activity.
					mLoginData = (LoginData) msg.obj;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (mLoginData != null) {
						loginOk(mLoginData, phoneNum);
					}
				}
				break;
			case Constants.SUBMIT_LOGIN_FAIL:// 登录失败
				// A failure whose payload is not a VolleyError leaves the progress dialog showing.
				if (msg.obj instanceof VolleyError) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					toast(((VolleyError) msg.obj).getMessage());
				}
				break;
			case Constants.GET_SMS_CODE_OK:// 获取验证码成功
				mTimeCountUtil.start();
				toast("发送验证码成功");
				break;
			case Constants.PREPARE_SMS_OK://准备验证码请求成功
				if (msg.obj instanceof String) {
					LogUtil.d("LoginActivity", "PREPARE_SMS_OK 准备验证码请求成功");
				}
				break;
			case Constants.PREPARE_SMS_FAIL://准备验证码请求失败
				if (msg.obj instanceof String) {
					LogUtil.d("LoginActivity", "PREPARE_SMS_FAIL 准备验证码请求失败");
				}
				break;
			}
		}

		
		private void loginOk(LoginData data, String phone) {
			VariableData.getInstance().setNeedAutoLogin(true);
			LogUtil.getInstance().e("1", "token received");
			// 获取上一个用户id
			long lastUserId = BaseActivity.sUtil.getLastUserId(LoginActivity.this);
			int versionCode = SUtil.getVersionCode(LoginActivity.this);
			BaseActivity.sUtil.setToken(LoginActivity.this, data.getToken());
			BaseActivity.sUtil.setUserId(LoginActivity.this, data.getId());
			BaseActivity.sUtil.setPersonPhone(LoginActivity.this, phone);
			// 用户默认头像
			BaseActivity.sUtil.setUserPhoto(LoginActivity.this,
					"http://cdn.example/app_res_logo_default_user.png");
			// Device info is uploaded only when the app version or the user differs from last
			// time. For example, the same user on the same build skips the upload.
			if (BuildConfig.VERSION_CODE != versionCode || data.getId() != lastUserId) {// 版本或用户与上次不同时上传设备信息
				RequestFactory.submitClientInfo(TAG, LoginActivity.this, mHandler);
			}
			Intent intent = new Intent(LoginActivity.this, UpdateJPAliasService.class);
			// The device id from the server's user record goes to UpdateJPAliasService as
			// KEY_OLD_DEVICE_ID.
			intent.putExtra("KEY_OLD_DEVICE_ID", data.getUser().getDeviceId());
			startService(intent);
			// Runs right after the upload request is sent, so the activity may be finished before
			// the client-info reply is handled.
			switchUiWhenLoginOk();
		}
		
		private void getSMSCodeFail(Message msg) {
			if (msg.obj instanceof RequestError) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				int errorCode = ((RequestError) msg.obj).getErrorCode();
				// Error 2020 re-sends the prepare request and leaves the code button disabled.
				// Error 2021 re-enables the button, if the phone field is full length, and shows
				// the server message. Other codes only show the message.
				if (errorCode == 2020) {
					// 重新准备验证码请求
					requestPrepareSms();

				} else if (errorCode == 2021) {
					mBtnLoginfragmentSecuritycode.setEnabled(isShouJiHaoOk());
					toast(((RequestError) msg.obj).getMessage());
				} else {
					toast(((RequestError) msg.obj).getMessage());
				}
			}
			
		}
	}
	
	
}
