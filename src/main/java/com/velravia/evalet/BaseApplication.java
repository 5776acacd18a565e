/*
 * Sets up shared app-wide services when the process starts, and offers static helpers that query
 * the Android runtime. onCreate fills singletons that later code reads: FileUtils, screen size and
 * flags in VariableData, the image loader, the push service, the crash handler and the logger.
 * onTerminate tears down the crash handler, then saves the selected city id through SUtil. The
 * helpers check whether the app is in the foreground, read manifest metadata and the version code,
 * find the current process name, and report whether the MySpin server SDK is connected.
 */
package com.velravia.evalet;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.velravia.evalet.handler.FinalCrashHandler;
import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

    private SUtil sUtil = SUtil.getInstance();

    @Override
    public void onCreate() {
        // 预先加载 AsyncTask 类
        try {
            // Loading the class here runs its static initialization on the thread calling
            // onCreate. A failure is only logged, so startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            LogUtil.getInstance().e(e);
        }
        Context appContext = getApplicationContext();
        // 初始化文件工具类
        FileUtils.createInstance(appContext);
        // Pixel sizes are read once from the display metrics at startup and shared through
        // VariableData.
        VariableData.getInstance().setScreenWidth(appContext.getResources().getDisplayMetrics().widthPixels);
        VariableData.getInstance().setScreenHeight(appContext.getResources().getDisplayMetrics().heightPixels);

        // 初始化图片加载类
        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(appContext)
                .diskCacheSize(50 * 1024 * 1024).memoryCache(new WeakMemoryCache()).memoryCacheSize(10 * 1024 * 1024)
                .threadPoolSize(3).build();
        // The config gets 50 * 1024 * 1024 = 52,428,800 bytes of disk cache and a 10 MB
        // weak-reference memory cache, loaded by 3 threads. init must run before any ImageLoader
        // load calls.
        ImageLoader.getInstance().init(imageConfig);

        // 极光推送设置
        // 关闭调试日志
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this); // 初始化 JPush
        // 设置为1只显示最新的1条推送
        JPushInterface.setLatestNotificationNumber(appContext, 1);
        // 设置通知栏样式
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(appContext);
        // 设置通知为仅震动效果
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
        // Registers the vibrate-only builder under builder id 1.
        JPushInterface.setPushNotificationBuilder(1, builder);

        // 异常处理
        FinalCrashHandler.getInstance().init(appContext);

        // Both flags are reset to false on every process start.
        VariableData.getInstance().setIgnoreJPushBroadcast(false);
        VariableData.getInstance().setAirportValet(false);

        // 创建一个链表用于存储打开的Activity
        VariableData.getInstance().setActivityList(new LinkedList<>());

        // 请求权限
        LogUtil.getInstance().initPermission(appContext);

        // 初始化日志打印类
        Logger.addLogAdapter(new AndroidLogAdapter());
        // The superclass call comes last, after all services are initialized.
        super.onCreate();
    }


    @Override
    public void onTerminate() {
        // The crash handler is released before the superclass call. The city id is saved
        // afterwards.
        FinalCrashHandler.destoryFinalCrashHandler();
        super.onTerminate();

        Context context = getApplicationContext();
        // Persists the city currently selected in VariableData, so it outlives this process.
        sUtil.setCityId(context, VariableData.getInstance().getSelectedCityId());

    }

    /**
     * 判断当前APP是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        String packageName = getPackageName(context);
        // Strips the suffix so that, for example, "a.b.offLine" becomes "a.b" before the prefix
        // match below. replace removes every occurrence, not only the trailing one.
        if (packageName.endsWith(".offLine")) {
            packageName = packageName.replace(".offLine", "");
        }
        String topActivityClassName = getTopActivityName(context);
        LogUtil.LogAllCat("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
        // The check is a prefix match. For package "a.b", a top activity "a.b.MainActivity" gives
        // true, and "x.y.Other" gives false. A null top-activity name (no running tasks) gives
        // false.
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getTopActivityName(Context context) {
        String topActivityClassName;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        // At most one task is requested, the most recent. The result is its top activity's class
        // name, or null when the list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        } else {
            topActivityClassName = null;
        }
        return topActivityClassName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Get Metadata in AndroidManifest.xml
     *
     * @param ctx     context
     * @param keyName MetaData key name
     * @return MetaData value
     */
    public static String getAppMetaData(Context ctx, String keyName) {
        // Returns null for a null context or an empty key, without querying the package manager.
        if (ctx == null || TextUtils.isEmpty(keyName)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString yields null when the key is absent or its value is not
                        // a String, so resultData stays null in those cases too.
                        resultData = applicationInfo.metaData.getString(keyName);
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A lookup failure is logged and null is returned.
            LogUtil.LogAllCat(e.getMessage() + e);
        }

        return resultData;
    }

    public static int getVersionCode(Context ctx) {
        // -1 is the sentinel for both a null context and a failed package lookup.
        if(ctx==null){
            return -1;
        }
        PackageManager packageManager = ctx.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.LogAllCat(e.getMessage() + e);
        }
        return versionCode;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the entry whose pid equals this process's pid. It
        // returns that entry's name, or null if none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static boolean isAutoModel() {
        // True only while the MySpin server SDK reports a connection.
        return MySpinServerSDK.sharedInstance().isConnected();
    }
}
