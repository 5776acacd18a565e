/*
 * Vertical index bar of 27 labels, # then A to Z, drawn in equal-height cells. Touch down and move
 * map the finger's y to a cell. On each change of cell it records the choice, tells the listener,
 * shows the letter in the optional floating TextView and redraws. Up or cancel clears the choice
 * and hides that TextView. mChoose is the state that touch handling and drawing share.
 */
package com.velravia.evalet.quicklocationbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 快速定位栏：竖排的 # A-Z，手指按下或滑过某个字母时通知监听者，并在悬浮 TextView 上显示该字母。
 */
public class QuicLocationBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is pressed; onDraw then skips the dim wash and highlights nothing.
     */
    private int mChoose = -1;

    public QuicLocationBar(Context context) {
        super(context);
    }

    public QuicLocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuicLocationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns callbacks off.
     */
    public void setOnTouchLitterChangedListener(OnTouchLetterChangedListener listener) {
        mListener = listener;
    }

    /** 悬浮显示当前字母的 TextView */
    public void setTextDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChoose >= 0) {
            // A translucent black wash marks the bar as pressed while a letter is held.
            canvas.drawColor(0x33000000);
        }
        // Each label gets height/27 pixels, e.g. a 540 px bar gives 20 px cells.
        float cell = (float) getHeight() / LETTERS.length;
        // 80% of the smaller of cell height and width, so a label fits both ways; 20 px cells give
        // 16 px text.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            // Baseline sits 80% down its cell: with 20 px cells, label 2 draws at 40 + 16 = 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a cell: y = 110 on a 540 px bar gives 110/540*27 = 5.5, truncated to 5,
        // which is E.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamped because a drag above or below the bar yields y outside 0 to height, which would
        // index past the array.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Acting only on a new index keeps the listener from firing for every move inside
                // one cell.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.touchLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset to -1 so the next touch on the same letter counts as a change again.
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
        }
        // Returning true keeps the gesture, so the move and up events keep arriving here.
        return true;
    }

    public interface OnTouchLetterChangedListener {
        void touchLetterChanged(String letter);
    }
}
