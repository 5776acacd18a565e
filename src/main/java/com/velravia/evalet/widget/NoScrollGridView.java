/*
 * A GridView that grows to the full height of its rows instead of scrolling inside itself, and
 * that swallows drag and scroll gestures.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 按内容展开全部高度，不在内部滚动
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A very large AT_MOST bound lets GridView measure every row rather than fit the parent's
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

		ViewGroup.LayoutParams params = getLayoutParams();
		// Stores the measured height plus 10 px in the layout params without requesting a new
		// layout.
		params.height = getMeasuredHeight() + 10;

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming move and scroll events stops the grid from being dragged, while down and up
		// still reach it so item clicks work.
		if(ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_SCROLL) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
