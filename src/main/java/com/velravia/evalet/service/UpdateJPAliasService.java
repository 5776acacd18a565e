package com.velravia.evalet.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velravia.evalet.Constants;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DeviceUuidFactory;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * After login (or a valid stored token): sets the logged-in user's id as this device's push alias,
 * and sends the server this device's id when it differs from the one the server has
 * ("KEY_OLD_DEVICE_ID").
 */
public class UpdateJPAliasService extends IntentService {
    private static final String TAG = "UpdateJPAliasService";
    public static final String KEY_OLD_DEVICE_ID = "KEY_OLD_DEVICE_ID";
    private static final int ALIAS_SEQUENCE = 1;

    public UpdateJPAliasService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        long userId = SUtil.getInstance().getUserId(context);
        // 0 = 未登录
        if (userId == 0) return;

        // 推送别名 = 用户id; push was stopped at logout and before login, and JPush ignores calls until resumed
        JPushInterface.resumePush(context);
        JPushInterface.setAlias(context, ALIAS_SEQUENCE, String.valueOf(userId));
        LogUtil.d(TAG, "push alias set: " + userId);

        String oldDeviceId = intent.getStringExtra(KEY_OLD_DEVICE_ID);
        String deviceId = DeviceUuidFactory.getDeviceUuid(context);
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(oldDeviceId)) {
            RequestFactory.updateDeviceId(context, new UpdateDeviceIdHandler(), TAG, deviceId);
        }
    }

    /** The answer only gets logged. */
    private static class UpdateDeviceIdHandler extends Handler {
        UpdateDeviceIdHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.UPDATE_DEVICEID_OK:
                    LogUtil.d(TAG, "deviceId updated");
                    break;
                case Constants.UPDATE_DEVICEID_FAIL:
                case Constants.MSG_NETWORK_ERROR:
                    LogUtil.d(TAG, "deviceId update failed: " + msg.obj);
                    break;
            }
        }
    }
}
