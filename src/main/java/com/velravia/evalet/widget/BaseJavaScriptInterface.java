/*
 * Exposes methods to JavaScript running in a WebView, so a page can show toasts, read the selected
 * city and app version, and open native screens. Each navigation method packs its arguments into
 * Intent extras and starts a target activity from the attached activity. Every method except
 * getCityId uses the activity set through setActivity, so it must be called before the page
 * invokes them. Only toast and callMallOrderPay check for a missing activity; the others use it
 * directly.
 */
package com.velravia.evalet.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.activity.CashierActivity;
import com.velravia.evalet.activity.ParkLotMapActivity;
import com.velravia.evalet.activity.PayActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.TUtil;

public class BaseJavaScriptInterface {

    /**
     * Supplies the Context for each Intent and starts the activities. It is null until setActivity
     * is called.
     */
    private BaseActivity baseActivity;

    public void setActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    @JavascriptInterface
    public void toast(String msg) {
        // Does nothing when no activity is attached or when the message is null or empty.
        if (null != baseActivity) {
	        if (!TextUtils.isEmpty(msg)) {
		        TUtil.s(baseActivity, msg);
	        }
        }
    }

    /**
     * 获取当前选中城市的CityId
     */
    @JavascriptInterface
    public String getCityId() {
        // Reads the city from the shared VariableData singleton rather than the activity, so it
        // does not need setActivity. The id is returned as its decimal string.
        return String.valueOf(VariableData.getInstance().getSelectedCityId());
    }

    /**
     * 获取客户端的版本号
     */
    @JavascriptInterface
    public int getVersionCode() {
        // Reads the version code through the attached activity's application context.
        return SUtil.getVersionCode(baseActivity.getApplicationContext());
    }

	/**
	 * 商城订单跳转到收银台
	 * @param title 视图名称
	 * @param parameters 后台获取预支付交易订单用的参数
	 * @param orderCode 未使用
	 */
	@JavascriptInterface
	public void callMallOrderPay(final String title, final String parameters, final String orderCode) {

		if (null != baseActivity) {
			// Bridge calls can arrive off the UI thread, so the Intent is built and started in a
			// Runnable posted to the activity's UI thread. The parameters are final so the
			// Runnable can capture them. orderCode is not passed on.
			baseActivity.runOnUiThread(new Runnable() {
				                           @Override
				                           public void run() {

					                           Intent intent = new Intent(baseActivity, CashierActivity.class);
					                           intent.putExtra("key_inetnt_mall_pay_params", parameters);
					                           intent.putExtra("key_inetnt_mall_pay_title", title);
					                           baseActivity.startActivity(intent);
				                           }
			                           });
		}

	}

    /**
     * 返航信息设置结束，跳回预约机场泊车页面
     */
    @JavascriptInterface
    public void updateBackInfo(long orderID, String orderType, boolean includetrip) {
        LogUtil.getInstance().e("JavascriptInterface", "updateBackInfo---->includeFilght==" + includetrip);
        Intent intent = new Intent(baseActivity, BookAirValetActivity.class);
        // CLEAR_TOP reuses an existing BookAirValetActivity in the task and closes the activities
        // above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Order type "0" maps to VALET and "1" maps to PARK. Any other value leaves key_order_type
        // unset.
        if ("0".equals(orderType)) {
            intent.putExtra("key_order_type", "VALET");
        } else if ("1".equals(orderType)) {
            intent.putExtra("key_order_type", "PARK");
        }
        intent.putExtra("key_flag_from_html5", true);
        // This method differs from updateTripInfo only in the step index: here the booking resumes
        // at step three, and updateTripInfo resumes it at step one.
        intent.putExtra("key_step_index_html5", BookAirValetActivity.TYPE_STEP_THREE);
        intent.putExtra("key_include_fright_html5", includetrip);
        // The numeric id is sent as text, so 1024 becomes "1024".
        intent.putExtra("key_vorder_id_html5", String.valueOf(orderID));

        baseActivity.startActivity(intent);
    }

    /**
     * 接机单结束后，跳回去预约机场泊车页面
     */
    @JavascriptInterface
    public void updateTripInfo(long orderID, String orderType, boolean includetrip) {
        Intent intent = new Intent(baseActivity, BookAirValetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if ("0".equals(orderType)) {
            intent.putExtra("key_order_type", "VALET");
        } else if ("1".equals(orderType)) {
            intent.putExtra("key_order_type", "PARK");
        }
        intent.putExtra("key_flag_from_html5", true);
        intent.putExtra("key_step_index_html5", BookAirValetActivity.TYPE_STEP_ONE);
        intent.putExtra("key_include_fright_html5", includetrip);
        intent.putExtra("key_vorder_id_html5", String.valueOf(orderID));

        baseActivity.startActivity(intent);
    }

    /**
     * @param type AIRPORT 机场, PARK 停车场
     * @param parkName
     * @param latitude
     * @param longitude
     */
    @JavascriptInterface
    public void showOnMap(String type, String parkName, double latitude, double longitude) {

        Intent intent = new Intent(baseActivity, ParkLotMapActivity.class);

        Bundle bundle = new Bundle();
        bundle.putDouble("key_latitude", latitude);
        bundle.putDouble("key_longitude", longitude);
        bundle.putString("key_parkname", parkName);
        // Only AIRPORT or PARK sets key_position_type. Any other type still sends the name and
        // coordinates, but without a position type.
        if ("AIRPORT".equals(type)) {
            bundle.putString("key_position_type", "AIRPORT");
        } else if ("PARK".equals(type)) {
            bundle.putString("key_position_type", "PARK");
        }
        intent.putExtras(bundle);

        baseActivity.startActivity(intent);
    }

    /**
     * 跳转到支付中心
     */
    @JavascriptInterface
    public void gotoPayPage(String orderIDlist) {

        Intent intent = new Intent(baseActivity, PayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id list string is forwarded unchanged. The flag tells PayActivity that the request
        // came from a web page.
        intent.putExtra("key_inetnt_orderid_list", orderIDlist);
        intent.putExtra("key_isfrom_html_flag", true);
        baseActivity.startActivity(intent);
    }


    @JavascriptInterface
    public void openHtmlPage(String Url) {

        Intent intent = new Intent(baseActivity, ActionableBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_key_url", Url);
        intent.putExtras(bundle);
        // setFlags replaces any earlier flags with NEW_TASK, which lets the browser activity start
        // in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseActivity.startActivity(intent);

    }
}
