/*
 * Turns each push broadcast into stored order state, a vibration, handler callbacks or a started
 * screen. The JSON extra is parsed into fields, and the order and destination ids are written
 * through SUtil unless the push repeats the stored order at status -2 or lower. For a received
 * notification, auto mode with a valid order opens an order screen; otherwise the device vibrates
 * and foreground handlers get the raw JSON. For an opened notification, foreground handlers get
 * the JSON and a screen is chosen by message type. Handlers live in a static set shared by every
 * receiver instance.
 */
package com.velravia.evalet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.JifenHomeActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.activity.bosch.BoschHomeActivity;
import com.velravia.evalet.activity.bosch.BoschOrderDetailActivity;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;

import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaletReceiver extends BroadcastReceiver {
	/**
	 * Log tag used for the bundle dump and for JSON parse errors.
	 */
	private static final String TAG = "JPush";
	/**
	 * Fields filled from the latest payload so the action branches below can read them; when the
	 * extra is null, blank or malformed they keep earlier values, which are 0, false and "" on a
	 * fresh instance.
	 */
	private long vorderid;
	private long desid;
	private int status;
	/**
	 * True when the payload order id, printed as a decimal string, equals the order id already
	 * stored through SUtil.
	 */
	private boolean isSameOrder = false;
	private String messageType = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		SUtil util = SUtil.getInstance();
		Bundle bundle = intent.getExtras();
		LogUtil.d(TAG, "【evalet_receiver】onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		// Null when the push carries no extra; every later use checks for that or passes through
		// an empty check.
		String jsonstr = bundle.getString("cn.jpush.android.EXTRA");
		Log.e("JPush", "【evalet_receiver】jsonstr==" + jsonstr);
		Log.i("JPush", "【evalet_receiver】Constants.orderStatus=-2");
		if (jsonstr != null) {
			try {
				if (StringUtils.isNotBlank(jsonstr)) {
					JSONObject obj = new JSONObject(jsonstr);
					// The opt getters never throw: a missing key gives "" or 0, so a payload
					// without vorderid leaves 0 and fails the vorderid > 0 test below.
					this.messageType = obj.optString("messageType");
					this.vorderid = obj.optLong("vorderid");
					this.desid = obj.optLong("desid");
					this.status = obj.optInt("status");
					// Compared as text: vorderid 1234 becomes "1234", which matches a stored
					// "1234".
					isSameOrder = Long.toString(vorderid).equals(util.getOrderId(context));
					// Stored ids are replaced for a different order at any status, or for the same
					// order when status is above -2. Example: same order with status -2 leaves
					// storage as is; same order with status 3 rewrites the id and desid.
					if(!isSameOrder || status > -2){
						util.setOrderId(context,Long.toString(vorderid));
						util.setDesId(context,desid);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged; control still reaches the action branches with
				// whatever field values were set before the failure.
				Log.e(TAG, e.getMessage() + e);
			}
		}
		// Fetched for every broadcast but used only on the received-notification path.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			// Auto mode needs a positive order id and status -1 or higher; status -2 or lower, or
			// an id of 0, falls through to the vibrate-and-dispatch branch.
			if (BaseApplication.isAutoModel() && this.vorderid > 0 && this.status >= -1) {
				// Status -1 to 8 opens the detail screen for the order; 9 and above opens the home
				// screen. Example: status 5 opens detail, status 12 opens home.
				if(this.status < 9) {
					Intent intentjiecheReq = new Intent(context, BoschOrderDetailActivity.class);
					// A receiver context is not an Activity, so Android requires
					// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
					intentjiecheReq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentjiecheReq.putExtra("key_inetnt_order_id", String.valueOf(this.vorderid));
					context.startActivity(intentjiecheReq);
				}else{
					Intent intentjiecheReq = new Intent(context, BoschHomeActivity.class);
					intentjiecheReq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentjiecheReq);
				}
			}else{
				// While VariableData's ignore flag is set, statuses 6 and 7 return here, skipping
				// both vibration and handler dispatch; other statuses continue.
				if (VariableData.getInstance().isIgnoreJPushBroadcast()) {
					if(this.status == 7 || this.status == 6) {
						return;
					}
				}
				// A null or blank extra gives neither dispatch nor vibration.
				if (jsonstr != null && StringUtils.isNotBlank(jsonstr)) {
					if (BaseApplication.isRunningForeground(context)) {
						notifyPushMessageReceived(jsonstr);
					}
					// Android pattern alternating off and on durations: wait 1000 ms, vibrate 50,
					// pause 50, vibrate 100, pause 50; repeat index -1 plays it once.
					vibrator.vibrate(new long[] { 1000, 50, 50, 100, 50 }, -1);
				}
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			if (BaseApplication.isRunningForeground(context)) {
				// jsonstr may be null here; the notify method returns early on null or empty text.
				notifyPushMessageOpended(jsonstr);
			}
			// Only "0", "2", "7", "9" and "10" start a screen; any other value, including "" when
			// the key was absent, opens nothing.
			if ("0".equals(messageType)) {
				Intent i = new Intent(context, HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else if ("2".equals(messageType)) {
				Intent i = new Intent(context, CouponActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else if ("7".equals(messageType)) {
				Intent i = new Intent(context, NotificationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("intent_key_tab_index", 1);
				context.startActivity(i);
			} else if ("9".equals(messageType)) {
				Intent i = new Intent(context, PersonalInfoActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("key_inetnt_from_push", true);
				context.startActivity(i);
			} else if ("10".equals(messageType)) {
				Intent i = new Intent(context, JifenHomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("key_inetnt_from_push", true);
				context.startActivity(i);
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Writes one line per key: the notification id is read as an int, the connection flag as a
		// boolean, and every other key through getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Both callbacks are empty by default, so a subclass overrides only the one it needs; each
	 * receives the raw JSON string.
	 */
	public static abstract class PushReceiveHandler {
		protected void onMessageReceived(String data) {
		}

		protected void onMessageOpended(String data) {
		}
	}

	/**
	 * Static, so registrations outlive any single receiver instance and stay until removed; equal
	 * handlers, by equals and hashCode, count once.
	 */
	private static HashSet<PushReceiveHandler> pushReceiveHandlers = new HashSet<PushReceiveHandler>();

	/**
	 * Adding a handler that is already registered leaves the set unchanged.
	 */
	public static void addPushReceiveHandler(PushReceiveHandler handlers) {
		if (!pushReceiveHandlers.contains(handlers)) {
			pushReceiveHandlers.add(handlers);
		}
	}

	/**
	 * Removing a handler that was never added does nothing.
	 */
	public static void removePushReceiveHandler(PushReceiveHandler handlers) {
		if (pushReceiveHandlers.contains(handlers)) {
			pushReceiveHandlers.remove(handlers);
		}
	}

	/**
	 * Null or empty data sends no callbacks; null entries are skipped, and calls follow HashSet
	 * iteration order, not registration order.
	 */
	private void notifyPushMessageReceived(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		for (PushReceiveHandler handler : pushReceiveHandlers) {
			if (handler != null) {
				handler.onMessageReceived(data);
			}
		}
	}

	/**
	 * Same rules as notifyPushMessageReceived, but calls onMessageOpended.
	 */
	private void notifyPushMessageOpended(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		for (PushReceiveHandler handler : pushReceiveHandlers) {
			if (handler != null) {
				handler.onMessageOpended(data);
			}
		}
	}
}
