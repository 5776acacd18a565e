/*
 * Shared touch listener whose onTouch returns true for every event, so each touch is consumed and
 * the view it is attached to never runs its own touch handling.
 */
package com.velravia.evalet.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * 屏蔽所有的触摸事件，这样就避免了底层的dialog也能响应点击事件，避免了因重复点击问题 引起的错误。
 * 
 */
public class StopTouchEvent implements View.OnTouchListener {

	private static StopTouchEvent instance;

	public static StopTouchEvent getInstance() {
		if (instance == null) {
			instance = new StopTouchEvent();
		}
		return instance;
	}
	
	private StopTouchEvent() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
