/*
 * Draws LETTERS top to bottom, each in an equal slice of the height, with the touched one
 * highlighted. dispatchTouchEvent maps the finger's y to a letter index. On each change of index
 * it tells the listener and shows the letter in the overlay TextView. On release or cancel it
 * clears the highlight and hides the overlay.
 */
package com.dy.ustc.sortlistviewdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z (and #) strip beside the brand list: touching a letter tells the listener and shows the
 * letter in the overlay text view.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is highlighted.
     */
    private int chosen = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // This uses integer division: a height of 540 gives rows of 20 and a text size of 14.
        int single = height / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTextSize(Math.max(single * 0.7f, 1f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399ff") : Color.GRAY);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
            // The text baseline sits at the bottom of row i.
            float y = single * i + single;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The y fraction is scaled to 27 rows: at height 540, y 100 gives 100/540*27, which is
        // index 5, "F". max(height, 1) guards against a zero height. A y above or below the view
        // gives an out-of-range index, which the range check ignores.
        int c = (int) (event.getY() / Math.max(getHeight(), 1) * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (c != chosen && c >= 0 && c < LETTERS.length) {
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textView != null) {
                textView.setText(LETTERS[c]);
                textView.setVisibility(View.VISIBLE);
            }
            chosen = c;
        }
        invalidate();
        // Returning true consumes every touch, so the move and up events keep coming to this view.
        return true;
    }
}
