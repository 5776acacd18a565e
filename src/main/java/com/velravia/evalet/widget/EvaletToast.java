/*
 * Shows a standard Toast's view in its own TYPE_TOAST window for a caller-chosen number of
 * seconds, instead of the fixed Toast lengths. makeText only builds the window parameters. show
 * adds the view and starts a timer, and when the timer fires, cancel runs on the main thread.
 * cancel removes the view, drops the reference and stops the timer. After cancel the instance has
 * no view and a dead timer, so each display needs a new instance from makeText.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class EvaletToast {
	private WindowManager wdm;
	private Timer timer;
	private View mView;
	private WindowManager.LayoutParams params;
	/**
	 * Duration in seconds; fractions are allowed and become milliseconds in show, so 2.5 becomes
	 * 2500 ms.
	 */
	private double time;

	private EvaletToast(Context context,String text,double time) {
		wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Each instance starts its own non-daemon timer thread, which lasts until the timed removal
		// or cancel().
		timer = new Timer();
		// The Toast itself is never shown; it only supplies the platform's styled text view, which
		// is placed in a window of its own.
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		mView = toast.getView();
		params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 窗口的高度
		params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 窗口的宽度
		params.format = PixelFormat.TRANSLUCENT; // 窗口相素
		toast.getView().getAnimation();
		params.windowAnimations = -1; // 窗口所使用的动画设置
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.setTitle("Toast"); // 窗口的标题

		/**
		 * 这些常用参数貌似是用得到的. WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		 * 不能获得按键输入焦点 WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		 * 不能接受触屏事件 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		 * 不管它, 反正FLAG_NOT_FOCUSABLE默认包含FLAG_NOT_TOUCH_MODAL
		 * WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		 * 如果设置，系统将一直亮着屏幕直到这个窗口被隐藏掉(在窗口可见的时候只灯光会打开) WindowManager.FLAG_DIM_BEHIND
		 * 显示窗口的全黑背景
		 */
		params.flags =
						   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						   | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						   | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;   //将此视图添加到窗口，但此窗口绝不会获得按键焦点，所以用户不能发送键或按键事件到它。还要注意到它也不会受触屏事件（或任何手势类事件）
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Together with BOTTOM gravity, this lifts the window 100 px above the bottom edge.
		params.y = 100;
		this.time = time;
	}

	public static EvaletToast makeText(Context context,String text, double time) {
		return new EvaletToast(context,text,time);
	}

	/**
	 * The timer fires on the Timer's own thread, so the removal is posted to the main looper,
	 * where window views have to be removed.
	 */
	public void show() {
		wdm.addView(mView, params);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Casting truncates, so 1.9999 s becomes 1999 ms. A negative time makes Timer.schedule
		// throw IllegalArgumentException.
		timer.schedule(new TimerTask() {
			public void run() {
				// cancel() removes the view on the main thread and ends this timer.
				mainHandler.post(new Runnable() {
					public void run() {
						cancel();
					}
				});
			}
		},(long) ( time * 1000));
	}

	/**
	 * Safe to call more than once or before the delay ends: the null and parent checks skip a view
	 * that is already gone. Timer.cancel also drops the pending removal task.
	 */
	public void cancel() {
		if (mView != null) {
			if (mView.getParent() != null) {
				wdm.removeView(mView);
			}
			mView = null;
		}
		timer.cancel();
	}
}
