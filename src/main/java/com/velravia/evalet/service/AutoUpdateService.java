/*
 * Downloads an update APK from the URL in the start Intent on a background thread, shows progress
 * in a custom notification, and starts the package installer when the download finishes.
 * onStartCommand checks the storage permission, the URL extra and the downloading flag, posts the
 * notification, then calls downFile. The worker thread reports only through AutoUpdateHandler
 * messages, which run on the looper of the thread that called onStartCommand. Message 3 redraws
 * progress, 2 installs and stops the service, 4 shows an error and stops it. onDestroy sets
 * cancelUpdate so the loop stops and deletes the partial file.
 */
package com.velravia.evalet.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.TUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AutoUpdateService extends Service {

    private boolean cancelUpdate = false;
    /**
     * Volatile because the worker thread clears it in finally while onStartCommand reads it on
     * another thread; a second start during a download is ignored.
     */
    private volatile boolean downloading = false;
    /**
     * Last percentage posted; the worker thread writes it and the handler reads it when drawing
     * message 3.
     */
    private int mDownloadPrecent = 0;
    private Notification notification;
    private int notificationId = 1234;
    private NotificationManager nm;
    private RemoteViews views;
    private AutoUpdateHandler myHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //如果没有权限直接跳出
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Returns early, doing nothing, when the storage permission is missing, the URL extra
            // is absent, or a download is already running.
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent == null || !intent.hasExtra("key_inetnt_url")) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (downloading) {
            return super.onStartCommand(intent, flags, startId);
        }
        downloading = true;
        nm = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        Intent it = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, it, 0);

        views = new RemoteViews(this.getPackageName(), R.layout.notification_bar_update);
        views.setTextViewText(R.id.tv_update_title, getString(R.string.app_name) + "更新");
        notification = new Notification.Builder(this).setAutoCancel(false)
                .setContentTitle(getString(R.string.app_name) + "更新")
                .setContent(views).setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setWhen(System.currentTimeMillis()).build();

        nm.notify(notificationId, notification);
        // The handler is bound to the calling thread's looper, so notification updates and the
        // install run there, not on the worker thread.
        myHandler = new AutoUpdateHandler(Looper.myLooper(), this);
        //开始更新
        Message downMsg = myHandler.obtainMessage(3,0);
        // The first progress message, with value 0, draws an empty bar right away.
        myHandler.sendMessage(downMsg);
        if (intent != null) {
            downFile(intent.getStringExtra("key_inetnt_url"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载APP并安装
     *
     * @param apkUrl
     */
    private void downFile(final String apkUrl) {

        new Thread() {
            public void run() {

                InputStream is = null;
                OutputStream os = null;
                BufferedInputStream bis = null;
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    final long allsize = conn.getContentLength();
                    long count = 0;
                    // A reported length of 0 ends the thread with no file written; the finally
                    // block still clears downloading.
                    if (0 == allsize) {
                        return;
                    }
                    if (allsize < 0) { // length unknown: the bar runs indeterminate
                        // obj -1 is the only value that makes message 3 switch the bar to
                        // indeterminate; getContentLength returns -1 when the server sends no
                        // length.
                        myHandler.sendMessage(myHandler.obtainMessage(3, -1));
                    }
                    is = conn.getInputStream();
                    // 安装包只存在本应用目录：其他应用可读（供安装程序读取），不可替换
                    final File file = new File(getApplicationContext().getFilesDir(), "evalet_updata.apk");
                    // Removes any earlier download first so the new file starts empty.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    file.setReadable(true, false);
                    os = new FileOutputStream(file);
                    bis = new BufferedInputStream(is);

                    // Reads 1 KB at a time; count holds the number of bytes written so far.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = bis.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                        count += length;
                        // Percent of the declared length, truncated. For example, 5120 of 102400
                        // bytes gives 5.
                        int x = (int) ((double) count / allsize * 100);

                        // Posts only when the percent rises by at least one point, which limits
                        // the number of progress messages. With an unknown length x is negative
                        // and nothing is posted.
                        if (allsize > 0 && x - mDownloadPrecent >= 1) {
                            mDownloadPrecent = x;
                            // 发送更新进度的消息
                            Message downMsg = myHandler.obtainMessage(3,x);
                            myHandler.sendMessage(downMsg);
                        }
                        // 取消下载
                        if (cancelUpdate) {
                            // Checked after each write, so a cancel stops the download within one
                            // buffer.
                            break;
                        }
                    }
                    // Closed before message 2 so the installer reads a complete file.
                    os.close();
                    if (!cancelUpdate) {
                        // 下载完成通知安装
                        Message updateOKMsg = myHandler.obtainMessage(2,file);
                        myHandler.sendMessage(updateOKMsg);
                    } else {
                        //取消下载（主动删除）
                        file.delete();
                    }

                } catch (Exception e) {
                    // Any failure, such as a malformed URL or an I/O error, posts message 4, which
                    // removes the notification, shows the text and stops the service.
                    LogUtil.d("AutoUpdataService", e.getMessage() + e);
                    Message message = myHandler.obtainMessage(4,"下载更新文件失败");
                    myHandler.sendMessage(message);
                } finally {
                    // Cleared on every exit path, including the zero-length return, so a later
                    // start can download again.
                    downloading = false;
                    try {
                        if (os != null)
                            os.close();
                        if (bis != null)
                            bis.close();
                        if (is != null)
                            is.close();
                    } catch (Exception e) {
                        Log.e("1", e + "");
                    }
                }
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        // Makes the worker's loop stop after its next chunk; the worker then deletes the partial
        // file.
        cancelUpdate = true;
        downloading = false;
        super.onDestroy();
    }

    class AutoUpdateHandler extends Handler{

        private Context context;

        public AutoUpdateHandler(Looper looper,Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    //Toast 消息
                    case 0:
                        // Message 0 shows obj as a toast.
                        if(context != null){
                            TUtil.s(context, msg.obj.toString());
                        }
                        break;
                    //更新完成并安装
                    case 2:
                        // Resets the percent, removes the progress notification, starts the
                        // installer with the downloaded file, then ends the service.
                        mDownloadPrecent = 0;
                        nm.cancel(notificationId);
                        instanllApp((File) msg.obj, context);
                        stopSelf();
                        break;
                    //更新进度（通知栏）
                    case 3:
                        // The number shown comes from mDownloadPrecent, not msg.obj; obj only
                        // selects indeterminate mode when it is -1.
                        views.setTextViewText(R.id.tvProcess, "已下载 " + mDownloadPrecent + " %");
                        views.setProgressBar(R.id.pbDownload, 100, mDownloadPrecent, Integer.valueOf(-1).equals(msg.obj));
                        // Re-notifying with the same id replaces the existing notification rather
                        // than adding a new one.
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        break;
                    //下载失败
                    case 4:
                        // On failure, removes the notification, shows the error text and ends the
                        // service.
                        nm.cancel(notificationId);
                        if (context != null) {
                            TUtil.s(context, msg.obj.toString());
                        }
                        stopSelf();
                        break;
                }
            }
        }

        //安装app
        private void instanllApp(File apkfile, Context context) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context is a Service, not an Activity.
            // The file Uri points at the APK in app storage, which downFile made readable by all.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }

}
