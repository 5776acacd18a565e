/*
 * Gives a radio button compact fixed padding and a 14 dp text size, whichever constructor is used.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class EValetRadioButton extends RadioButton {
	
	public EValetRadioButton(Context context) {
		super(context);
		adjustForPadding();
		
	}

	public EValetRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		adjustForPadding();
	}

	public EValetRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		adjustForPadding();
	}
	public void adjustForPadding() {
		int paddingLeft = this.getPaddingLeft();
		if (paddingLeft > 0) {
			// Any existing left padding is halved and 8 is added, so 20 becomes 18; with no
			// padding it becomes 8. Right padding is then set to 0, and top and bottom to 4
			// pixels.
			paddingLeft = paddingLeft/2 + 8;
		}else {
			paddingLeft = 8;
		}
		this.setPadding(paddingLeft, 4, 0, 4);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring is left entirely to RadioButton.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
	}

}
