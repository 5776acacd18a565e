/*
 * A RadioGroup that places its children in wrapping rows. With columeSize > 0, each child gets a
 * slot width of width/columeSize; otherwise it keeps its own measured width. onMeasure and
 * onLayout walk the children with the same rules: add the slot width to x, and start a new row
 * when x passes the width. Row heights are taken from the current child's height, and rows are
 * separated by offset pixels.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup  extends RadioGroup{
	private int columeSize = 3;	// 默认3列，columeSize不大于0时按child自身宽度排列
	/**
	 * There is no setter, so the gap between rows stays at 8 px.
	 */
	private int offset = 8;	//默认行间垂直偏移 默认为8像素
	
	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColumeSize() {
		return columeSize;
	}

	public void setColumeSize(int columeSize) {
		this.columeSize = columeSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size of the spec is used; its mode is ignored, and the whole width is always
		// claimed.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		int x = 0;// 表示当前行已经占用的宽度
		int y = 0;// 表示当前已经占用的行数
		int height = 0;// 表示当前已经占用的高度
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// A spec of 0 is size 0 with mode UNSPECIFIED, so each child reports its natural
				// size regardless of this group's limits.
				child.measure(0, 0);// 强制子view计算自己的宽高
				
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				
				if(columeSize > 0){
					// For example, a width of 720 with 3 columns gives 240-px slots. The fourth
					// child brings x to 960, which is more than 720, so it starts row 1.
					childWidth = width / columeSize;
				}
				
				x += childWidth;
				// The height is derived from the current child's height times the row index, so
				// the last visible child decides the total. Rows of differing heights are not
				// summed.
				height = y * childHeight + childHeight;
				
				if (x > width) {
					x = childWidth;
					y = y + 1;
					height = y * childHeight + childHeight;
				}
			
				// With childHeight 60 on row 1, the height is 1*60 + 60 + 8 = 128.
				height += offset * y;
			}
		}
		// 设置父控件的宽和高
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int x = 0;// 确定已经摆放的宽度
		int y = 0;// 当前所在的行数
		// Uses the laid-out width, which matches the measured width taken in onMeasure.
		int realWidth = r - l;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				
				if(columeSize > 0){
					// The layout rectangle below uses this slot width, so in column mode a child
					// is stretched or shrunk to the width of its slot.
					childWidth = realWidth / columeSize;
				}
				
				x += childWidth;
				int bottom = y * childHeight + childHeight;
				
				// In natural-width mode a child wider than the whole row still gets a row of its
				// own, starting at x = 0.
				if (x > realWidth) {//换行
					x = childWidth;
					y = y + 1;//换行，行数加一
					bottom = y * childHeight + childHeight;
				}
				
				// Continuing the 720/3 example, the fourth child is placed at (0, 68, 240, 128),
				// and the third at (480, 0, 720, 60).
				bottom = bottom + offset * y;
				// 再摆放自己，指定自己的位置
				child.layout(x - childWidth, bottom - childHeight, x, bottom);
			}
		}
	}
}
