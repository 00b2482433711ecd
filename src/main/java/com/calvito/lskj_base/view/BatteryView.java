/*
 * Draws a battery level. setPower clamps the value and asks for a redraw, and onDraw works out
 * every size from the view's current width and height on each pass, so the drawing scales with the
 * view. One Paint and one RectF are reused across draws.
 */
package com.calvito.lskj_base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述：电池电量
 * A horizontal battery: an outline with the terminal on the right, filled from the left by the
 * power (0-100). 20 or less is drawn red, more green.
 */
public class BatteryView extends View {
    private int power = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clamps to 0-100, so 150 becomes 100 and -5 becomes 0.
     */
    public void setPower(int power) {
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The stroke scales with height but is never under one pixel: a height of 24 gives a
        // stroke of 2.
        float stroke = Math.max(1f, height / 12f);
        float headWidth = width / 12f;
        float bodyRight = width - headWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        rect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, height - stroke / 2);
        canvas.drawRoundRect(rect, stroke, stroke, paint);

        paint.setStyle(Paint.Style.FILL);
        // The terminal covers the middle third of the height and the right twelfth of the width,
        // and is still painted gray from the outline.
        rect.set(bodyRight, height / 3f, width, height * 2f / 3f);
        canvas.drawRect(rect, paint);

        // The fill sits two strokes in from each edge: at width 120 and height 24, stroke is 2,
        // bodyRight 110, inset 4, fullWidth 102, and power 50 fills x from 4 to 55.
        float inset = stroke * 2;
        float fullWidth = bodyRight - inset * 2;
        paint.setColor(power <= 20 ? Color.RED : Color.rgb(0x4C, 0xAF, 0x50));
        rect.set(inset, inset, inset + fullWidth * power / 100f, height - inset);
        canvas.drawRect(rect, paint);
    }
}
