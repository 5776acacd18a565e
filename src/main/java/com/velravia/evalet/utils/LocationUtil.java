/*
 * Runs one-shot location requests through the Baidu LocationClient and hands the result either to
 * a Handler message or to a LocationOkListener. Both request methods create the shared client on
 * first use, swap in a fresh listener, apply the same low-power options and call start(). On a
 * valid fix the result is cached in curLocation, saved through SUtil as a "lat,lng,city" string,
 * and the client is stopped. stop() is the cleanup call that stops the client and drops the
 * listener.
 */
package com.velravia.evalet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velravia.evalet.Constants;

public class LocationUtil {

    /**
     * Created from the context of the first request and reused afterwards; later contexts only
     * reach the toast and the SUtil calls.
     */
    public LocationClient mLocClient;
    private static LocationUtil instance = null;
    private SUtil sUtil;
    /**
     * Only one listener is registered at a time. Each request unregisters the previous one before
     * installing its own, so an earlier caller's handler or callback stops receiving results.
     */
    private BDLocationListener bdLocationListener;
    /**
     * Last successful fix; it is null until the first one arrives and is left unchanged by failed
     * results.
     */
    private BDLocation curLocation;

    public BDLocation getCurLocation() {
        return curLocation;
    }

    private LocationUtil() {
        sUtil = SUtil.getInstance();
    }

    /**
     * Lazily creates the single instance on the first call, and every later call returns that same
     * object, so the client, listener and cached fix are shared app-wide.
     */
    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * 单一使用，定位成功，回调传给父类handler<br>
     *     定位信息保存至本地
     *     回调Message.what = Constants.LOCATION_OK (448)
     *     Message.obj = BDLocation
     *     定位失败回调Message.what = Constants.LOCATION_FAIL (-448)
     * @param context
     * @param mHandler
     */
    public void myLocation(final Context context, final Handler mHandler) {
        if (mLocClient == null) {
            mLocClient = new LocationClient(context);
        }
        if (bdLocationListener != null) {
            try {
                mLocClient.unRegisterLocationListener(bdLocationListener);
            } catch (Exception e) {
                LogUtil.d(e.getMessage() + e);
            }
        }
        bdLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // On a null or failed result the stored location is cleared to "" and the handler
                // gets what = -448 with no obj.
                if (bdLocation == null || !isValidFix(bdLocation)) {
                    Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
                    sUtil.setLocationInfo(context, "");
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = Constants.LOCATION_FAIL;
                        mHandler.sendMessage(msg);
                    }
                    return;
                }
                // The stored string is latitude, longitude and a trailing comma, with the city
                // appended only for GPS or network fixes. For example, a network fix at 31.2,
                // 121.5 in Shanghai gives "31.2,121.5,Shanghai", while an offline or cache fix
                // gives just "31.2,121.5,". A null city is appended as the text "null".
                StringBuffer sb = new StringBuffer(256);
                sb.append(bdLocation.getLatitude()).append(",");
                sb.append(bdLocation.getLongitude()).append(",");
                // 仅GPS定位或网络定位结果附加城市名
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append(bdLocation.getCity());
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append(bdLocation.getCity());
                }
                curLocation = bdLocation;
                sUtil.setLocationInfo(context, sb.toString());
                // Only this path also saves the city name, and it does so even for offline or
                // cache fixes whose stored string omits it.
                sUtil.setCityName(context, bdLocation.getCity());
                // The success message is sent before the client stops and carries the BDLocation
                // itself in obj. The listener reference is kept until this class's stop() clears
                // it.
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = Constants.LOCATION_OK;
                    msg.obj = bdLocation;
                    mHandler.sendMessage(msg);
                }
                Log.e(">>>>>>>>", bdLocation.getLatitude() + ":la:lo:" + bdLocation.getLongitude() + ":add:"
                        + bdLocation.getAddrStr());
                // 关闭定位功能
                mLocClient.stop();
            }
        };

        // The listener is registered before start() below so that the result of the request issued
        // there reaches it.
        mLocClient.registerLocationListener(bdLocationListener);
        /**
         * 配置定位SDK各配置参数，比如定位模式、坐标系类型等
         */
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        /**
         *@param Hight_Accuracy
         *     高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
         * @param Battery_Saving
         *     低功耗定位模式：这种定位模式下，不会使用GPS，只会使用网络定位（Wi-Fi和基站定位）
         * @param Device_Sensors
         *     仅用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位
         */
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 提示：gps一开就比较耗电(wifi打开，定位会更精准)，建议使用低功耗定位模式，除非是运动车速特别快的情况。否则有时会出现延时、不准情况。
        option.setOpenGps(false);// 不打开Gps
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        // Coordinates come back in the bd09ll system, so the stored latitude and longitude are in
        // that system too.
        option.setCoorType("bd09ll");// 设置坐标类型 bd09ll、gcj02
        mLocClient.setLocOption(option);
        start();
    }

    /**
     * 启动定位
     */
    public void start() {
        // Does nothing before the first request has created the client; otherwise it starts the
        // client and asks for one location.
        if (mLocClient != null) {
            mLocClient.start();
            // 请求定位
            mLocClient.requestLocation();
        }
    }

    /**
     * 停止定位，最后调用的方法
     */
    public void stop() {
        if (mLocClient != null) {
            mLocClient.stop();
            // The listener field is cleared only when unregistering succeeds. If unregistering
            // throws, the old listener stays referenced and the next request tries to unregister
            // it again. The client itself is kept for reuse.
            if (bdLocationListener != null) {
                try {
                    mLocClient.unRegisterLocationListener(bdLocationListener);
                    bdLocationListener = null;
                } catch (Exception e) {
                    LogUtil.d(e.getMessage() + e);

                }
            }
        }
    }

    /**
     * 给定个监听器，在定位成功回调传回定位位置
     * @param context
     * @param listener
     */
    public void findLocationViaCallback(final Context context, final LocationOkListener listener) {
        if (mLocClient == null) {
            mLocClient = new LocationClient(context);
        }
        if (bdLocationListener != null) {
            try {
                mLocClient.unRegisterLocationListener(bdLocationListener);
            } catch (Exception e) {
                LogUtil.d(e.getMessage() + e);
            }
        }
        bdLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null || !isValidFix(bdLocation)) {
                    Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
                    sUtil.setLocationInfo(context, "");
                    if (listener != null) {
                        listener.onLocationFail();
                    }
                    return;
                }
                StringBuffer sb = new StringBuffer(256);
                sb.append(bdLocation.getLatitude()).append(",");
                sb.append(bdLocation.getLongitude()).append(",");
                // 仅GPS定位或网络定位结果附加城市名
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append(bdLocation.getCity());
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append(bdLocation.getCity());
                }
                // Unlike myLocation, this path stops the client before the callback runs and does
                // not save the city name separately.
                curLocation = bdLocation;
                sUtil.setLocationInfo(context, sb.toString());
                // 关闭定位功能
                mLocClient.stop();
                if (listener != null) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        };

        mLocClient.registerLocationListener(bdLocationListener);
        /**
         * 配置定位SDK各配置参数，比如定位模式、坐标系类型等
         */
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        /**
         *@param Hight_Accuracy
         *     高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
         * @param Battery_Saving
         *     低功耗定位模式：这种定位模式下，不会使用GPS，只会使用网络定位（Wi-Fi和基站定位）
         * @param Device_Sensors
         *     仅用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位
         */
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 提示：gps一开就比较耗电(wifi打开，定位会更精准)，建议使用低功耗定位模式，除非是运动车速特别快的情况。否则有时会出现延时、不准情况。
        option.setOpenGps(false);// 不打开Gps
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 设置坐标类型 bd09ll、gcj02
        mLocClient.setLocOption(option);
        start();
    }

    /**
     * Accepts the GPS, network, offline and cache fix types. Any other code counts as a failure
     * and clears the stored location string.
     */
    private static boolean isValidFix(BDLocation bdLocation) {
        int type = bdLocation.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeCacheLocation;
    }

    /**
     * Callback pair for findLocationViaCallback: one of the two methods runs per result, success
     * with the fix or failure with no data.
     */
    public interface LocationOkListener {
        public void onReceiveLocation(BDLocation bdLocation);

        public void onLocationFail();
    }

}
