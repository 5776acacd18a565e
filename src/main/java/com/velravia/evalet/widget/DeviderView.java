/*
 * Fills its whole area with a background colour, then draws one line through the middle:
 * horizontal when the view is at least as wide as it is tall, vertical otherwise. The line is
 * solid or dashed. The colours and the dash mode come from XML attributes, and the one-argument
 * constructor keeps the default values.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velravia.evalet.R;

public class DeviderView extends View {

	private int dashSize = 6;
	private Paint paint;
	private int deviderBgColor = Color.TRANSPARENT;
	private int dashColor = Color.GRAY;
	private boolean showDash = false;
	private float offset = 1.5f;
	private float strokeWidth = 2.0f;

	public DeviderView(Context context) {

		super(context);
	}

	public DeviderView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initAttrs(context, attrs);
	}

	public DeviderView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeviderView);

		// index 1: dash color
		int styleDash = typedArray.getResourceId(1, -1);
		// A colour given as a resource reference is resolved through the resources. Otherwise the
		// attribute is read as an inline colour, which falls back to gray when absent.
		if (styleDash == -1) {
			dashColor = typedArray.getColor(1, Color.GRAY);
		}else {
			dashColor = context.getResources().getColor(styleDash);
		}
		
		// index 0: background color
		int styleBackground = typedArray.getResourceId(0, -1);
		if (styleBackground==-1) {
			deviderBgColor = typedArray.getColor(0, Color.TRANSPARENT);
		}else {
			deviderBgColor = context.getResources().getColor(styleBackground);
		}

		// index 2: show dash
		showDash = typedArray.getBoolean(2, false);
		
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The paint is created once, on the first draw, and reused afterwards; only its colour
		// changes between the two fills.
		if (null==paint) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(strokeWidth);
		}


		int width = getWidth();
		int height = getHeight();
		paint.setColor(deviderBgColor);
		canvas.drawRect(0, 0, width, height, paint);


		paint.setColor(dashColor);

		if (width >= height) {
			// Offsets the stroke from the centre. For height 10 and stroke width 2, y = 5 - 1 = 4.
			// Integer division drops the half of an odd height, and a negative result is clamped
			// to 0.
			float y = height / 2 - strokeWidth/2.0f;

			if(y < 0) {
				y = 0;
			}

			if (showDash) {
				for (int i = 0; i < width / dashSize; i++) {
					// Each dash is dashSize long, followed by a gap of the same length, starting
					// at offset. With dashSize 6 the dashes start at 1.5, 13.5, 25.5 and so on.
					float x0 = offset + (dashSize*i*2);
					float x1 = x0 + dashSize;
					canvas.drawLine(x0, y, x1, y, paint);
				}
			} else {
				// The solid line respects the left and right padding; the dashed line ignores
				// padding.
				canvas.drawLine(getPaddingLeft(), y, width - getPaddingRight(), y, paint);
			}

		}
		else {

			float x = width / 2 - strokeWidth/2.0f;
			if(x < 0) {
				x = 0;
			}
			if (showDash) {
				for (int i = 0; i < height / dashSize; i++) {
					float y0 = offset + (dashSize*i*2);
					float y1 = y0 + dashSize;
					canvas.drawLine(x, y0, x, y1, paint);
				}
			} else {
				canvas.drawLine(x, getPaddingTop(), x, height - getPaddingBottom(), paint);
			}
		}
	}
}
