/*
 * Shows a full-screen advertisement image read from local storage before opening HomeActivity.
 * onCreate looks in the ad folder. When both images exist and sUtil.getFirstTime is positive, the
 * first image is shown and task posts message 1 after TIME milliseconds, and the handler then
 * shows the second image with a countdown if sUtil.getSecondTime is positive. When only the second
 * image qualifies, it is shown at once with the countdown. taskSecond ticks every second,
 * decrementing recLen and posting message 2 to refresh the label. Tapping the image opens the
 * second target URL and marks the screen to close on return.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravia.evalet.R;
import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.LogUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FirstActiveAdviceActivity extends BaseActivity {
    // 显示广告图片的ImageView容器
    private ImageView mImageView;
    // 跳过按钮
    private Button mBtnSkip;
    // 图片显示时间
    private int TIME = 2000;
    Timer timer = new Timer();
    /**
     * Drives only the second image's countdown. It is cancelled on skip, on tap, on expiry and in
     * onDestroy.
     */
    Timer timerSecond = new Timer();
    // 倒计时剩余秒数
    private int recLen = 3;
    private Handler handler = new FristActiveAdviceHandler();
    private TextView mTimeLook;
    /**
     * Set when the image tap opens the web page. onResume and onBackPressed then send the user to
     * HomeActivity instead of leaving the ad up.
     */
    private boolean isCloseThisActivity = false;// 是否关闭
    private File mImageSecond;
    private LinearLayout mLTimeAndSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstadvice);

        mImageView = (ImageView) findViewById(R.id.image_advice);
        mLTimeAndSkip = (LinearLayout) findViewById(R.id.ll_time_and_skip);
        // The countdown row stays hidden unless the second image is shown.
        mLTimeAndSkip.setVisibility(View.GONE);
        mTimeLook = (TextView) findViewById(R.id.time_look);
        mBtnSkip = (Button) findViewById(R.id.btn_skip);

        // An exception in this block is only logged, and the activity stays open without moving on
        // to HomeActivity.
        try {

            String baseAdImagePath = getImageBasePath(this);
            File baseFile = new File(baseAdImagePath);

            // If the folder is missing, the app goes straight to HomeActivity.
            if (baseFile.exists()) {
                File image = new File(baseAdImagePath + "adImageFirst.jpg");
                mImageSecond = new File(baseAdImagePath + "adImageSecond.jpg");
                // The first image is used only if the second one also exists, because the handler
                // shows the second image afterwards.
                if (image.exists() && mImageSecond.exists()
                        && sUtil.getFirstTime(FirstActiveAdviceActivity.this) > 0) {
                    // 展示第一张图片
                    loadImageView(image.getAbsolutePath());

                } else if (mImageSecond.exists() && sUtil.getFirstTime(FirstActiveAdviceActivity.this) == 0
                        && sUtil.getSecondTime(FirstActiveAdviceActivity.this) > 0) {
                    // 展示第二张图片
                    ImageLoader.getInstance().displayImage("file://" + mImageSecond.getAbsolutePath(), mImageView);
                    // The first tick comes after one second and then one every second.
                    timerSecond.schedule(taskSecond, 1000, 1000);
                    mLTimeAndSkip.setVisibility(View.VISIBLE);
                    mTimeLook.setText("" + recLen);
                    addListener();
                } else {
                    // CLEAR_TOP removes activities above an existing HomeActivity in the task
                    // instead of stacking a new one on top.
                    Intent intent =new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            LogUtil.LogAllCat(e.getMessage() + e);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the page opened by an image tap arrives here with the flag set, so the
        // user goes home rather than back to the ad.
        if (isCloseThisActivity) {
            Intent intent = new Intent(FirstActiveAdviceActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private final class FristActiveAdviceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once by task after the first image has been on screen for TIME
                // milliseconds.
                case 1:
                    if (sUtil.getSecondTime(FirstActiveAdviceActivity.this) > 0) {

                        // The first image gets no listeners, so skip and tap only become active
                        // for the second image.
                        addListener();
                        try {
                            ImageLoader.getInstance().displayImage(
                                    "file://" + mImageSecond.getAbsolutePath(), mImageView);
                            timerSecond.schedule(taskSecond, 1000, 1000);
                            mLTimeAndSkip.setVisibility(View.VISIBLE);
                            mTimeLook.setText("" + recLen);
                        } catch (Exception e) {
                            LogUtil.getInstance().e(e.getMessage());
                            Intent intent = new Intent(FirstActiveAdviceActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Intent intent = new Intent(FirstActiveAdviceActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;
                // The timer thread only decrements recLen, and the label itself is updated here on
                // the handler's thread.
                case 2:
                    mTimeLook.setText("" + recLen);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void loadImageView(String url) {
        ImageLoader.getInstance().displayImage("file://" + url, mImageView);
        // One-shot: task runs once after TIME and is never rescheduled.
        timer.schedule(task, TIME);
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    TimerTask taskSecond = new TimerTask() {
        @Override
        public void run() {
            LogUtil.i("recLen = " + recLen);
            // The check comes before the decrement, so after the label reaches 0 one more tick
            // passes before leaving.
            if (recLen < 1) {
                timerSecond.cancel();
                Intent intent = new Intent(FirstActiveAdviceActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                recLen--;
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

        }
    };

    /**
     * 设置addListener
     */
    private void addListener() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timer and zeroing recLen keep the countdown from opening
                // HomeActivity while the page is open.
                timerSecond.cancel();
                recLen = 0;
                // The URL comes from sUtil. The flag set next makes onResume send the user home on
                // return.
                startToHtmlActivity(sUtil.getSecondTargeturl(FirstActiveAdviceActivity.this), true, false);
                isCloseThisActivity = true;
            }
        });
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown first so it cannot start HomeActivity a second time.
                timerSecond.cancel();
                recLen = 0;
                Intent intent = new Intent(FirstActiveAdviceActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 广告图片所在目录
     */
    private String getImageBasePath(Context context) {
        // The returned path ends with a slash so that file names can be appended directly, e.g.
        // base + "adImageFirst.jpg".
        String baseAdImagePath = FileUtils.getSDCardBasePath(context);
        LogUtil.i("图片路径:" + baseAdImagePath + "/evalet/temp/active");
        return baseAdImagePath + "/evalet/temp/active/";
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the ad is running, so the user must wait, skip or tap. Once the
        // tap has opened the page, back goes home.
        if (isCloseThisActivity) {
            // 让广告消失
            Intent intent = new Intent(FirstActiveAdviceActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping both timers keeps pending tasks from posting messages or starting HomeActivity
        // after the screen is destroyed.
        timer.cancel();
        timerSecond.cancel();
        super.onDestroy();
    }

}
