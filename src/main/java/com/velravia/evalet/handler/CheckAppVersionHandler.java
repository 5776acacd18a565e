/*
 * Reacts to a version-check result posted to this Handler. A message whose what is
 * CHECK_APP_VERSION_OK and whose obj is an AppVersionData triggers a comparison of the installed
 * version code with the server's. When the install is older, one of two dialogs offers the update,
 * and confirming it starts AutoUpdateService with the download URL. Otherwise only a log line is
 * written, plus a toast when setShowToast(true) was called beforehand.
 */
package com.velravia.evalet.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.velravia.evalet.BaseApplication;
import com.velravia.evalet.Constants;
import com.velravia.evalet.entity.AppVersionData;
import com.velravia.evalet.service.AutoUpdateService;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.TUtil;

/**
 * 检查app是否有新版本
 */
public class CheckAppVersionHandler extends Handler {

    private Context context;
    /**
     * False by default, so an up-to-date install is only logged. Set it to true before the result
     * message is handled to also show a toast.
     */
    private boolean showToast = false;  //是否显示toast

    public CheckAppVersionHandler(Context context) {
        this.context = context;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void handleMessage(Message msg) {

        // Messages with any other what, or with an obj that is not an AppVersionData, are ignored.
        if (msg.what == Constants.CHECK_APP_VERSION_OK) {
            if (msg.obj instanceof AppVersionData) {
                final AppVersionData appVersionData = (AppVersionData) msg.obj;
                doAppUpdate(context, appVersionData);
            }
        }
    }

    /**
     * app版本更新
     */
    private void doAppUpdate(final Context context, final AppVersionData appVersionData) {
        int vcLocal = BaseApplication.getVersionCode(context);
        long vcServer = appVersionData.getCurrentVersion();
        // The int local code is widened to long for the comparison. Example: local 5, server 7 and
        // minimum supported 6 give the forced dialog. Local 6 with the same server data gives the
        // optional one, and local 7 skips both.
        if (vcLocal < vcServer) {
            long miniSupportVersion = appVersionData.getLastSupportVersion();
            if (vcLocal < miniSupportVersion) {  //强制更新
                DialogUtil.showAlertDialog(context, "强制版本更新", appVersionData.getChangeLog(), "立即更新",
                        new DialogUtil.AlertDialogClickListener<String>() {
                            @Override
                            public void onClickOk(String mData) {
                                // The download URL is passed under the extra key "key_inetnt_url",
                                // and the optional branch below uses the same key.
                                Intent intent = new Intent(context, AutoUpdateService.class);
                                intent.putExtra("key_inetnt_url", appVersionData.getDownloadUrl());
                                context.startService(intent);
                            }
                        });
            } else {  //可选更新
                DialogUtil.showConfirmDialog(context, "版本更新", appVersionData.getChangeLog(), "立即更新",
                        "下次吧", new DialogUtil.DialogClickListener<String>() {
                            @Override
                            public void onClickOk(String mData) {

                                Intent intent = new Intent(context, AutoUpdateService.class);
                                intent.putExtra("key_inetnt_url", appVersionData.getDownloadUrl());
                                context.startService(intent);
                            }

                            // Declining starts nothing and records nothing here, so the same offer
                            // appears again on a later check with the same server data.
                            @Override
                            public void onClickCancle() {
                            }
                        });

            }
        } else {
            if (showToast) {
                String msg = "当前已是最新版，无需更新";
                TUtil.s(context, msg);
            }
            // Logged whether or not the toast was shown.
            LogUtil.d("app为最新版无需更新" + ",vcLocal：" + vcLocal + ",vcServer：" + vcServer);
        }
    }

}
