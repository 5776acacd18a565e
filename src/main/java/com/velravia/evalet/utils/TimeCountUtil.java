package com.velravia.evalet.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the SMS-code button: while it runs the button shows the seconds left and is
 * disabled; at the end it reads "验证" again and is enabled.
 */
public class TimeCountUtil extends CountDownTimer {

    private final Activity mActivity;
    private final Button mButton;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mActivity = activity;
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mActivity.isFinishing()) {
            return;
        }
        mButton.setEnabled(false);
        mButton.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        if (mActivity.isFinishing()) {
            return;
        }
        mButton.setText("验证");
        mButton.setEnabled(true);
    }
}
