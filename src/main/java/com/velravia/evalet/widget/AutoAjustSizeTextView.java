package com.velravia.evalet.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks its text in 1 px steps until it fits the width. The floor is 12 px and the ceiling is
 * the initial text size.
 */
public class AutoAjustSizeTextView extends TextView {

	private static float  DEFAULT_MAX_TEXT_SIZE = 24;
	private static float DEFAULT_MIN_TEXT_SIZE = 12;
	// Attributes
	private Paint testPaint;
	private float minTextSize;
	private float maxTextSize;

	public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	private void initialise() {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		// max size defaults to the initially specified text size unless it is
		// too small
		maxTextSize = this.getTextSize();
		
		// getTextSize() is in pixels, so these defaults are compared and applied as pixel values.
		if(maxTextSize <= DEFAULT_MIN_TEXT_SIZE)	maxTextSize = DEFAULT_MAX_TEXT_SIZE; //if max text size is too little, use default values
		
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
	}

	/**
	 * Re size the font so the specified text fits in the text box * assuming
	 * the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			float trySize = maxTextSize;

			testPaint.setTextSize(trySize);
			// Example: with a ceiling of 24 and text too wide at every size, it tries 23, 22, …
			// down to 12 and stops there even if the text still overflows.
			while ((trySize > minTextSize)
					&& (testPaint.measureText(text) > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}

			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		// Before layout getWidth() is 0, so nothing happens here and the first fit comes from
		// onSizeChanged.
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes trigger a refit.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}
}
