package com.velravia.evalet.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.velravia.evalet.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper. d, i and LogAllCat print only in debug builds (BuildConfig.DEBUG); e always
 * prints. Crash reports are appended to a file once initPermission allows it.
 */
public class LogUtil {

    private static final String TAG = "evalet";

    private static LogUtil instance;

    /** Set by initPermission: whether the crash log file may be written. */
    private boolean canWriteFile = false;

    private LogUtil() {
    }

    public static synchronized LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    // Log refuses a null message, so every message goes through String.valueOf.
    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg, Throwable tr) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg), tr);
        }
    }

    public static void i(String msg) {
        if (isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /** Verbose log of everything, under the app tag. */
    public static void LogAllCat(String msg) {
        if (isDebug()) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public void LogAllCat(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public void e(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    /**
     * Decides at start-up whether crash reports may go to a file. The file lies in the app's own
     * external folder (FileUtils), which needs no storage permission from API 19 on; before that
     * WRITE_EXTERNAL_STORAGE must be granted. An Application cannot ask the user, so this only
     * notes the state.
     */
    public void initPermission(Context context) {
        canWriteFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Appends the time, device info and stack trace to filePath. Does nothing when file logging
     * is not allowed or there is no path.
     */
    public void logToFile(Context context, Throwable ex, String filePath) {
        if (!canWriteFile || filePath == null) {
            return;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write("==== " + time + " ====\n");
            writer.write(collectDeviceInfo(context));
            writer.write(prepareExceptionIfo(ex));
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "logToFile failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** App version and device fields, one "name=value" per line. */
    public String collectDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("versionName=").append(BuildConfig.VERSION_NAME).append('\n');
        sb.append("versionCode=").append(BuildConfig.VERSION_CODE).append('\n');
        sb.append("package=").append(context == null ? "" : context.getPackageName()).append('\n');
        sb.append("BRAND=").append(Build.BRAND).append('\n');
        sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        sb.append("MODEL=").append(Build.MODEL).append('\n');
        sb.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("RELEASE=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("FINGERPRINT=").append(Build.FINGERPRINT).append('\n');
        return sb.toString();
    }

    /** The full stack trace, causes included. */
    public static String prepareExceptionIfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
