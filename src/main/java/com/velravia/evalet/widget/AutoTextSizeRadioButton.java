package com.velravia.evalet.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * This uses the same shrink-to-fit rule as the text view variant. Sizes are tried from the ceiling
 * down in 1 px steps and never go below 12 px.
 */
public class AutoTextSizeRadioButton extends RadioButton {

	private static float  DEFAULT_MAX_TEXT_SIZE = 24;
	private static float DEFAULT_MIN_TEXT_SIZE = 12;
	// Attributes
	private Paint testPaint;
	private float minTextSize;
	private float maxTextSize;

	public AutoTextSizeRadioButton(Context context) {
		super(context);
		initialise();
	}

	public AutoTextSizeRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}

	public AutoTextSizeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	private void initialise() {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		// max size defaults to the initially specified text size unless it is
		// too small
		maxTextSize = this.getTextSize();
		
		if(maxTextSize <= DEFAULT_MIN_TEXT_SIZE)	maxTextSize = DEFAULT_MAX_TEXT_SIZE; //if max text size is too little, use default values
		
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
	}

	/**
	 * Re size the font so the specified text fits in the text box * assuming
	 * the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		// A zero width, before layout, leaves the current size unchanged.
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			float trySize = maxTextSize;

			testPaint.setTextSize(trySize);
			while ((trySize > minTextSize)
					&& (testPaint.measureText(text) > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}

			// The pixel unit matches getTextSize(), which initialise() used for the ceiling.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}
	
	/**
	 * super.setText already fires onTextChanged and refits. This repeats the refit with the same
	 * width, then forces a redraw. nameString must be non-null.
	 */
	public void setRadioText(String nameString) {
		super.setText(nameString);
		refitText(nameString.toString(), this.getWidth());
		invalidate();
	}
	
}
