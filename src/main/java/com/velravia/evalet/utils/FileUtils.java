package com.velravia.evalet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App files. Everything lives under the app's own external files folder (no storage permission
 * needed), or its internal files folder when no external storage is mounted:
 * <base>/evalet/temp/active  launch ad images (FirstActiveAdviceActivity reads them)
 * <base>/evalet/temp         cropped avatar and copies of picked images
 * <base>/evalet/image        camera shots
 * <base>/evalet/log          crash logs, one file a day
 */
public class FileUtils {

    private static final String APP_DIR = "/evalet";
    private static final String ACTIVE_DIR = APP_DIR + "/temp/active";
    private static final String TEMP_DIR = APP_DIR + "/temp";
    private static final String IMAGE_DIR = APP_DIR + "/image";
    private static final String LOG_DIR = APP_DIR + "/log";

    private static FileUtils instance;

    private final Context appContext;

    private FileUtils(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Called once at application start. */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
    }

    public static FileUtils instance() {
        return instance;
    }

    /**
     * Saves a launch ad image as <base>/evalet/temp/active/<fileName>.jpg. Returns the path, or
     * null when writing fails.
     */
    public String saveImageToFile(Context context, Bitmap bitmap, String fileName) {
        File dir = makeDir(getSDCardBasePath(context) + ACTIVE_DIR);
        File file = new File(dir, fileName + ".jpg");
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : null;
    }

    /**
     * Saves a bitmap (the cropped avatar) under a time-stamped name in the folder that
     * getSaveFileBasePath gives for isTemp. Returns its path, or "" when writing fails.
     */
    public static String saveImageToFile(Context context, Bitmap bitmap, boolean isTemp) {
        String name = "img_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
        File file = new File(getSaveFileBasePath(context, isTemp), name);
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : "";
    }

    /**
     * Folder for saved pictures, created if missing: <base>/evalet/temp when isTemp, else
     * <base>/evalet/image.
     */
    public static String getSaveFileBasePath(Context context, boolean isTemp) {
        return makeDir(getSDCardBasePath(context) + (isTemp ? TEMP_DIR : IMAGE_DIR)).getAbsolutePath();
    }

    /**
     * File path of a camera or gallery Uri. A file Uri gives its own path; a content Uri is
     * copied into the temp folder and the copy's path is returned. null when it cannot be read.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(getSaveFileBasePath(context, true),
                "pick_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            LogUtil.getInstance().e("FileUtils", "read " + uri + " failed: " + e);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Base folder of the app's files, without a trailing slash: the app's external files folder,
     * or its internal files folder when no external storage is available.
     */
    public static String getSDCardBasePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** <base>/evalet/log/crash_yyyy-MM-dd.log, or null before createInstance. */
    public static String getTodayErrorFilePath() {
        if (instance == null) {
            return null;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        File dir = makeDir(getSDCardBasePath(instance.appContext) + LOG_DIR);
        return new File(dir, "crash_" + day + ".log").getAbsolutePath();
    }

    private static File makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.getInstance().e("FileUtils", "save " + file + " failed: " + e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
