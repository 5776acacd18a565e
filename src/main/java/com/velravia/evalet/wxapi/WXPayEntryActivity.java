/*
 * Runs one online payment through the WeChat SDK or Alipay's PayTask, then polls the server until
 * the payment is confirmed. bindData reads the pay type and channel from intent extras. doPay asks
 * RequestFactory for pay parameters, and the replies arrive as messages on OnlinePayHandler, which
 * launches the SDK. The SDK result comes back through onResp (WeChat) or an SDK_ALI_PAY_FLAG
 * message (Alipay), and success starts status polling through doOnPayOk(true) and planNextSync.
 * The fields orderStatus, tradeNo, bizorderid and eMallPayOkUrl carry state between these steps;
 * the mall channel hands its result back to the caller, while other channels open a browser page
 * or the order list.
 */
package com.velravia.evalet.wxapi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.alipay.PayResult;
import com.velravia.evalet.entity.EMallPayResultData;
import com.velravia.evalet.entity.OnlinePayParameData;
import com.velravia.evalet.entity.OnlinePayResultData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public static final String TAG = "Request_WXPayEntryActivity";

	private IWXAPI api;

	private PayReq payReq;

	private String payType; // 支付类型 type_pay_weixin或type_pay_ali

	/**
	 * Any value other than type_pay_channel_mall takes the non-mall branch everywhere below; this
	 * default applies when the intent carries no channel extra.
	 */
	private String payChannel = "type_pay_channel_service";

	/**
	 * Reported to the calling activity as key_inetnt_order_status; it moves to syncing, paid,
	 * cancle or fail as results arrive.
	 */
	private String orderStatus = "type_pay_status_wait";

	private String orderIds;

	private String orderPrice;

	/**
	 * Taken from the pay parameter reply for either SDK and sent with each later status query.
	 */
	private String tradeNo;

	/**
	 * Set only from a paid non-mall status reply and appended to the payment detail URL opened on
	 * success.
	 */
	private String bizorderid;

	/**
	 * Set only from a paid mall status reply and returned to the caller together with the order
	 * status.
	 */
	private String eMallPayOkUrl;

	private HashMap<String, String> payParamsMap;

	private TextView mTvWxPayResult;

	private TextView mTvHeaderCenter;

	private ProgressDialog mProgressDialog;

	/**
	 * The handler is created along with the activity on the main thread, so messages posted from
	 * the Alipay worker thread are also handled on the UI thread.
	 */
	private Handler mHandler = new OnlinePayHandler();
	/**
	 * This code shares one switch with the Constants message codes, so it must differ from them; a
	 * duplicate case label would not compile.
	 */
	protected static final int SDK_ALI_PAY_FLAG = 15;

	/**
	 * A positive value is the next step of the growing poll delay; -1 means the delay has reached
	 * its cap.
	 */
	private int syncCount = 2;
	/**
	 * Holds seconds, not milliseconds: planNextSync multiplies the delay by 1000 before posting.
	 */
	private int maxDelayMillis = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);
		initView();
		bindData();
		addListener();
	}

	private void initView() {
		mTvWxPayResult = (TextView) ViewFindUtils.find(this, R.id.tv_wx_pay_result);
		mTvHeaderCenter = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void bindData() {
		mTvHeaderCenter.setText("等待支付");
		Intent intent = getIntent();
		if (intent.hasExtra("key_inetnt_bzorder_id")) {
			this.orderIds = intent.getStringExtra("key_inetnt_bzorder_id");
		}
		if (intent.hasExtra("key_inetnt_bzorder_price")) {
			this.orderPrice = intent.getStringExtra("key_inetnt_bzorder_price");
		}
		if (intent.hasExtra("key_inetnt_pay_type")) {
			this.payType = intent.getStringExtra("key_inetnt_pay_type");
		}
		if (intent.hasExtra("key_inetnt_pay_channel")) {
			this.payChannel = intent.getStringExtra("key_inetnt_pay_channel");
		}
		// Flattens the mall parameter JSON into a string map for the mall create requests; entries
		// with an empty key are skipped.
		if (intent.hasExtra("key_inetnt_mall_pay_params")) {
			String payParamsJson = intent.getStringExtra("key_inetnt_mall_pay_params");
			payParamsMap = new HashMap<String, String>();
			try {
				JSONObject paramsJo = new JSONObject(payParamsJson);

				Iterator keys = paramsJo.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					if (TextUtils.isEmpty(key)) {
						continue;
					}

					String value = paramsJo.getString(key);
					payParamsMap.put(key, value);
				}
			} catch (JSONException e) {
				// On malformed JSON the map keeps only the entries added before the error, and
				// doPay still runs with it.
				Log.e("JSONException", "商城支付参数转换异常：" + payParamsJson + "-->Exception : " + e.getMessage() + e);
			}
		}

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		// Passes any request or response carried by the launching intent to onReq or onResp.
		api.handleIntent(getIntent(), this);

		// Runs after the API is registered, because the WeChat branch later calls api.sendReq when
		// its parameters arrive.
		doPay();
	}

	private void doPay() {
		// A missing or unknown pay type sends no request, so the screen stays on its waiting
		// state.
		if ("type_pay_weixin".equals(payType)) {
			if ("type_pay_channel_mall".equals(payChannel)) {
				RequestFactory.createWxpayCoupon(WXPayEntryActivity.this, mProgressDialog, mHandler, payParamsMap, TAG);
			} else {
				RequestFactory.createWeixinPay(WXPayEntryActivity.this, mProgressDialog, mHandler, TAG, orderIds, orderPrice);
			}
		} else if ("type_pay_ali".equals(payType)) {
			if ("type_pay_channel_mall".equals(payChannel)) {
				RequestFactory.createAlipayCoupon(WXPayEntryActivity.this, mProgressDialog, mHandler, payParamsMap, TAG);
			} else {
				RequestFactory.createAliPay(WXPayEntryActivity.this, mProgressDialog, mHandler, TAG, orderIds, orderPrice);
			}
		}
	}

	private void addListener() {
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * A true argument opens the order record list in a new task; false returns orderStatus to the
	 * caller through setResult.
	 */
	private void doGoBack(boolean isPayCenter) {
		if (isPayCenter) {
			Intent intent = new Intent(this, OrderRecodeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("key_inetnt_order_status", orderStatus);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The intent is replaced first so that getIntent matches the SDK callback intent handled
		// next.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		mTvWxPayResult.setText("正在唤起收银台...");
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		DialogUtil.dismissProgress(mProgressDialog);

		// Responses of any other command type are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				orderStatus = "type_pay_status_syncing";
				doOnPayOk(true);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				toast("用户取消");
				orderStatus = "type_pay_status_cancle";
				doGoBack(false);
			} else {
				doOnPayFail();
				// The status is set before the user can press a dialog button, so choosing cancel
				// returns fail.
				orderStatus = "type_pay_status_fail";
			}
		}
	}

	/**
	 * With isSync true, the method queries the status by tradeNo, and the reply re-enters through
	 * the handler. With false, the payment is already confirmed and the method leaves the screen.
	 */
	private void doOnPayOk(boolean isSync) {
		if (isSync) {
			mTvWxPayResult.setText("正在同步支付结果...");
			// This check stops the polling loop once the activity is finishing, because each
			// scheduled run comes back through this method.
			if (!isFinishing()) {
				if ("type_pay_channel_mall".equals(payChannel)) {
					RequestFactory.getEMALLPayStatus(WXPayEntryActivity.this, mProgressDialog, mHandler, TAG, tradeNo);
				} else {
					RequestFactory.getEPayStatus(WXPayEntryActivity.this, mProgressDialog, mHandler, TAG, orderIds, tradeNo);
				}
			}
		} else {
			if ("type_pay_channel_mall".equals(payChannel)) {
				Intent intent = new Intent();
				intent.putExtra("key_inetnt_order_status", orderStatus);
				intent.putExtra("key_inetnt_url", eMallPayOkUrl);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				String url = "https://m.parking-app.example/m/2/order/paymentDetail?paymentId=" + bizorderid;
				Intent intent = new Intent(this, ActionableBrowserActivity.class);
				intent.putExtra("intent_key_url", url);
				startActivity(intent);
				finish();
			}

		}

	}

	// 轮询支付结果，间隔秒数逐步增加，达到上限后固定为上限
	private void planNextSync() {
		// With syncCount starting at 2 and a cap of 10, the delay is n(n-1)/2. The first run gives
		// 2·1/2=1 and syncCount becomes 3, then 3 and 6 follow. At n=5 the result 10 is not below
		// the cap, so the delay stays 10 and syncCount becomes -1. After that, every later poll
		// waits 10 seconds.
		long delay = maxDelayMillis;
		if (syncCount > 0) {
			delay = (long) syncCount * (syncCount - 1) / 2;
			if (delay < maxDelayMillis) {
				syncCount++;
			} else {
				delay = maxDelayMillis;
				syncCount = -1;
			}
		}

		// The runnable is posted on mHandler, so the next status query starts on the UI thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				doOnPayOk(true);
			}
		}, delay * 1000);
	}

	private void doOnPayFail() {
		String title = "";
		String message = "支付失败，请重试";
		DialogUtil.showConfirmDialog(this, title, message, "重试", "取消", new DialogUtil.DialogClickListener<String>() {

			@Override
			public void onClickOk(String t) {
				// A retry reruns doPay, which requests fresh pay parameters from the server.
				doPay();
			}

			@Override
			public void onClickCancle() {
				doGoBack(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending requests tagged with TAG so that their replies do not reach a destroyed
		// activity.
		MyRequest.getInstance(this, TAG).cancelRequests(TAG);
	}

	@Override
	public void onBackPressed() {
		// The mall channel returns its status to the caller; other channels go to the order record
		// list.
		doGoBack(!"type_pay_channel_mall".equals(payChannel));
	}

	@SuppressLint("HandlerLeak")
	private final class OnlinePayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.GET_EMALL_PAY_STATUS_FAIL: // 请求失败
			case Constants.GET_EPAY_STATUS_FAIL:
			case Constants.CREATE_ALI_PAY_FAIL:
				// All three failures share failInfoHandle, which marks the order as failed.
				failInfoHandle(msg);
				break;

			case Constants.CREATE_WX_PAY_FAIL:
				// The app leaves this screen only when obj is a VolleyError; otherwise the message
				// changes nothing.
				if (msg.obj instanceof VolleyError) {
					toast(((VolleyError) msg.obj).getMessage());
					doGoBack(!"type_pay_channel_mall".equals(payChannel));
				}
				break;

			case Constants.CREATE_WX_PAY_OK: // 获取微信支付参数成功
				if (msg.obj instanceof OnlinePayParameData) {
					onLinePayParameReq(msg);

				}
				break;

			case Constants.GET_EPAY_STATUS_OK: // 获取支付结果成功
				if (msg.obj instanceof OnlinePayResultData) {
					OnlinePayResultData payResultData = (OnlinePayResultData) msg.obj;
					// An unpaid reply keeps the status at syncing and schedules another poll.
					if ((payResultData != null) && payResultData.isPaid()) {
						orderStatus = "type_pay_status_paid";
						bizorderid = payResultData.getBizorderid();
						doOnPayOk(false);
					} else {
						orderStatus = "type_pay_status_syncing";
						planNextSync();
					}
				}
				break;

			case Constants.CREATE_ALI_PAY_OK: // 获取支付宝支付参数成功
				if (msg.obj instanceof OnlinePayParameData) {
					final OnlinePayParameData onlinePayParameData = (OnlinePayParameData) msg.obj;
					// Stored before launching the SDK so that the later status query can use it.
					tradeNo = onlinePayParameData.getTradeNo();
					final Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(WXPayEntryActivity.this);
							String result = alipay.pay(onlinePayParameData.getPayInfo(), false);

							Message msg = new Message();
							msg.what = SDK_ALI_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
				break;

			case SDK_ALI_PAY_FLAG: { // 支付宝支付结果
				// msg.obj holds the raw result string that the worker thread got from PayTask.pay.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toast("支付成功");
					orderStatus = "type_pay_status_syncing";
					doOnPayOk(true);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中，继续同步结果
					toast("支付结果确认中");
					orderStatus = "type_pay_status_syncing";
					doOnPayOk(true);
				} else {
					// 其他值视为支付取消或失败
					toast(payResult.getMemo());
					orderStatus = "type_pay_status_cancle";
					doGoBack(false);
				}
				break;
			}

			case Constants.GET_EMALL_PAY_STATUS_OK: // 获取商城支付结果成功
				if (msg.obj instanceof EMallPayResultData) {
					EMallPayResultData payResultData = (EMallPayResultData) msg.obj;
					if ((payResultData != null) && payResultData.isTradePaid()) {
						orderStatus = "type_pay_status_paid";
						eMallPayOkUrl = payResultData.getUrl();
						doOnPayOk(false);
					} else {
						orderStatus = "type_pay_status_syncing";
						planNextSync();
					}
				}
				break;

			default:
				break;
			}
		}

		/**
		 * The order status becomes fail for any payload, but the toast and the navigation happen
		 * only for a VolleyError.
		 */
		private void failInfoHandle(Message msg) {
			orderStatus = "type_pay_status_fail";
			Object obj = msg.obj;
			if (obj instanceof VolleyError) {
				VolleyError error = (VolleyError) obj;
				toast(error.getMessage());
				doGoBack(!"type_pay_channel_mall".equals(payChannel));
			}
		}

		/**
		 * Copies each server-signed field into a PayReq unchanged and keeps tradeNo for the later
		 * status polling.
		 */
		private void onLinePayParameReq(Message msg) {
			OnlinePayParameData onlinePayParameData = (OnlinePayParameData) msg.obj;
			payReq = new PayReq();
			payReq.appId = onlinePayParameData.getAppid();
			payReq.partnerId = onlinePayParameData.getPartnerid();
			payReq.prepayId = onlinePayParameData.getPrepayid();
			payReq.nonceStr = onlinePayParameData.getNoncestr();
			payReq.timeStamp = onlinePayParameData.getTimestamp();
			payReq.packageValue = onlinePayParameData.getPackageValue();
			payReq.sign = onlinePayParameData.getSign();
			payReq.extData = onlinePayParameData.getExtData();
			tradeNo = onlinePayParameData.getTradeNo();
			doWeiXinPay();
		}

		/**
		 * The progress dialog stays up only while sendReq runs. An exception from the SDK call is
		 * logged, and no result or status change follows from it.
		 */
		private void doWeiXinPay() {
			DialogUtil.showProgress(mProgressDialog, "正在唤起收银台...");
			if (payReq != null) {
				try {
					api.sendReq(payReq);
				} catch (Exception e) {
					LogUtil.d("do wx pay fail:" + e.getMessage() + e);
				}
			}
			DialogUtil.dismissProgress(mProgressDialog);
		}

	}

}
