/*
 * Splash screen that plays a bundled video and, when it ends, routes to the welcome guide, the
 * home screen or an advertisement screen. While the video plays, it requests the active advice
 * list. The display times and target URL from that list are stored through sUtil, and its images
 * are downloaded to local files. Each resume checks the login token and starts location when
 * permission is granted. LoginMain picks the next screen from the stored start count, version code
 * and display times. Every network reply arrives at the one SplashActiviyHandler.
 */
package com.velravia.evalet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.velravia.evalet.BaseApplication;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.ActiveAdviceData;
import com.velravia.evalet.entity.CheckTokenData;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.service.UpdateJPAliasService;
import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.LocationUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.List;

/**
 * @ClassName: SplashActivity
 * @Description: 闪屏页Activity
 */
public class SplashActivity extends BaseActivity {
    public static final String TAG = "Request_SplashActivity";
    /**
     * Created in onCreate before the first request, because both getActiveAdvice and checkToken
     * reply to it.
     */
    private Handler mHandler;

    /**
     * Read from sUtil in onCreate; 0 means no launch has been recorded yet, which selects the
     * welcome guide and the longer cover delay.
     */
    private int startCount = 0;//启动次数
    /**
     * Stays -1 until onCreate reads the installed version code from BaseApplication.
     */
    private int curVersionCode = -1;//当前应用版本号
    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press only shows
     * the toast.
     */
    private long exitTime = 0;//两次键按返回键退出程序
    /**
     * Copied from the advice reply and saved to sUtil; LoginMain reads the saved values, not these
     * fields.
     */
    private int mFirstTimes = 0;//启动图显示时间
    private int mSecondTimes = 0;//启动图显示时间

    private VideoView mVvSplash;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate and before the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        mHandler = new SplashActiviyHandler();
        // Sent at creation, alongside video playback; the reply is handled under
        // GET_ACTIVE_ADVICE_OK or GET_ACTIVE_ADVICE_FAIL.
        RequestFactory.getActiveAdvice(this, mHandler, TAG);
        //获取当前应用版本号,判断是否进入欢迎页面
        curVersionCode = BaseApplication.getVersionCode(this);
        startCount = sUtil.getCount(this);

        mVvSplash = ViewFindUtils.find(this, R.id.vv_splash);
        //加载文件资源路径
        mVvSplash.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131427331"));
        mVvSplash.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // The covering view tv_empty_container is hidden only once the player is prepared:
                // after 600 ms on a first launch (startCount 0), otherwise after 300 ms.
                mVvSplash.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.tv_empty_container).setVisibility(View.GONE);
                    }
                }, startCount == 0 ? 600: 300);//首次启动时遮挡块显示更久
            }
        });
        // The end of playback is the only place in this class that calls LoginMain.
        mVvSplash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                LoginMain();
            }
        });
        MediaController controller = new MediaController(this);
        mVvSplash.setMediaController(controller);
        controller.setMediaPlayer(mVvSplash);
        // The controller is attached but invisible, so no playback controls appear.
        controller.setVisibility(View.INVISIBLE);
        mVvSplash.requestFocus();
        //播放
        mVvSplash.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        JPushInterface.onResume(this);
        // The token is checked on every resume with null for two arguments, and the answer arrives
        // as CHECK_TOKEN_OK.
        RequestFactory.checkToken(this, null, null, mHandler, TAG);

        // Location starts only when the permission is granted; a denial is only logged.
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new CheckPermissionListener() {
            @Override
            public void onPermissionGranted(String permission) {
                LocationUtil.getInstance().myLocation(SplashActivity.this,null);
            }

            @Override
            public void onPermissionDenied(String permission) {
                LogUtil.d("SplashActivity","没有定位权限");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVvSplash != null){
            mVvSplash.stopPlayback();
        }
    }

    //Activity跳转判断
    public void LoginMain() {
        //校验是否更新是否显示引导页
        int oldVersionCode = SUtil.getVersionCode(this);
        // For example, with startCount 1 and stored version 5, a current version of 6 opens the
        // welcome guide and 5 does not; both values are saved first, so the next launch skips the
        // guide.
        if (startCount == 0 || curVersionCode > oldVersionCode) { //第一次启动/版本更新
            sUtil.setCount(this, 1);
            sUtil.setVersionCode(this, curVersionCode);
            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else {//非第一次启动
            sUtil.setVersionCode(this, curVersionCode);
            // The ad screen is chosen when either stored time is positive; for example, first 0
            // and second 3 opens FirstActiveAdviceActivity. The times are the ones saved by an
            // earlier advice reply, or by this launch's reply if it arrived before the video
            // ended.
            if (sUtil.getFirstTime(this) <= 0 && sUtil.getSecondTime(this) <= 0) {//开屏页已过期或未设置，直接进入首页
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, FirstActiveAdviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }

    }

    /**
     * 下载逻辑
     */
    private void downLoadImageToLocal(String imageUrl, final String fileName){

        // A null or empty URL starts no request, so a missing ad image is skipped.
        if(imageUrl ==null || imageUrl.isEmpty()){
            return;
        }

        // Volley's ImageRequest treats a max width and height of 0 as no scaling, so the bitmap is
        // decoded at full size.
        ImageRequest imageRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap bitmap) {

                        // The image is written only after write permission is granted; on denial
                        // the bitmap is dropped.
                        checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CheckPermissionListener() {
                            @Override
                            public void onPermissionGranted(String permission) {
                                FileUtils.instance().saveImageToFile(SplashActivity.this, bitmap, fileName);
                            }

                            @Override
                            public void onPermissionDenied(String permission) {
                            }
                        });
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.LogAllCat("下载图片失败");
                    }
                });
        // Queued on the shared MyRequest queue under this screen's TAG.
        MyRequest.getInstance(this, TAG).addToRequestQueue(imageRequest, TAG);
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * 两次按返回键退出程序
     */
    @Override
    public void onBackPressed() {
        // For example, with exitTime 0, a press at 10000 ms shows the toast and stores 10000; a
        // press at 11500 (gap 1500) exits, while a press at 12500 would toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            toast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finishing, it closes VariableData and then ends the whole process with
            // System.exit.
            VariableData.getInstance().close();
            System.exit(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private final class SplashActiviyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.CHECK_TOKEN_OK:
                    if (msg.obj instanceof CheckTokenData) {
                        CheckTokenData checkTokenData = (CheckTokenData) msg.obj;
                        // A valid token starts UpdateJPAliasService with the returned device id.
                        // An invalid one turns off auto-login, flags the data for clearing and
                        // wipes the stored user info.
                        if (checkTokenData.isCheckResult()) {
                            Intent intent = new Intent(SplashActivity.this, UpdateJPAliasService.class);
                            intent.putExtra("KEY_OLD_DEVICE_ID", checkTokenData.getDeviceId());
                            startService(intent);
                        } else {
                            VariableData.getInstance().setNeedAutoLogin(false);
                            VariableData.getInstance().setNeedClearData(true);
                            sUtil.clearUserInfo(SplashActivity.this);
                        }
                    }
                    break;
                case Constants.GET_ACTIVE_ADVICE_OK:
                    if (msg.obj instanceof List) {
                        List<ActiveAdviceData> activeAdviceDatas = (List<ActiveAdviceData>) msg.obj;
                        // At least two entries are needed. Entry 0 supplies the first image and
                        // time; entry 1 supplies the second image, time and target URL. With fewer
                        // entries the stored values stay as they were.
                        if (null != activeAdviceDatas && activeAdviceDatas.size()>1) {
                            String pageImgUrl = activeAdviceDatas.get(0).getImageUrl();
                            mFirstTimes = activeAdviceDatas.get(0).getTimes();
                            String imgUrl = activeAdviceDatas.get(1).getImageUrl();
                            String targetUrl = activeAdviceDatas.get(1).getTargetUrl();
                            mSecondTimes = activeAdviceDatas.get(1).getTimes();
                            sUtil.setFirstTime(SplashActivity.this, mFirstTimes);
                            sUtil.setSecondTargeturl(SplashActivity.this, targetUrl);
                            sUtil.setSecondTime(SplashActivity.this, mSecondTimes);
                            downLoadImageToLocal(pageImgUrl, "adImageFirst");
                            downLoadImageToLocal(imgUrl, "adImageSecond");
                        }
                    }
                    break;
                case Constants.GET_ACTIVE_ADVICE_FAIL:
                    // A failure is only logged, so routing goes on with the values stored earlier.
                    if(msg.obj instanceof VolleyError){
                        VolleyError volleyError = (VolleyError) msg.obj;
                        LogUtil.LogAllCat(volleyError.getMessage());
                    }

                    break;
            }

        }
    }
}
