/*
 * A touchable color field. A horizontal hue gradient (red, magenta, blue, cyan, green, yellow,
 * red) is painted under a vertical gradient that runs to white, with a ring drawn at the touch
 * point. onMeasure records the size and calls setup, which builds the gradients and paints that
 * onDraw and setSelectColor use. Measuring must therefore happen before either of them.
 * onTouchEvent stores the raw touch point. On down and move it asks pickColor for the color there:
 * pickColor mixes the hue stops by x, then blends toward white by y. A ColorChangeListener hears
 * of touch down, each color change and touch up.
 */
package cn.calvito.lskj.activity.device_control.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    LinearGradient hueGradient;
    Paint fillPaint;
    float pointerX = 0.0f;
    float pointerY = 0.0f;
    Context context;
    private final String TAG = "ColorPicker";
    private final boolean enabled = true;
    private Paint outlinePaint;
    /**
     * Starts as opaque green and colors the ring. Touches and setSelectColor replace it.
     */
    private int selectedColor = 0xff00ff00;
    private int[] hueColors;
    private int viewHeight;
    private int viewWidth;
    private boolean touching;
    float touchY;
    float touchX;
    private int offsetY;
    private int offsetX;
    private Paint selectorPaint;
    private Paint borderPaint;
    private float ringRadius;
    private ColorChangeListener colorListener;
    LinearGradient verticalGradient;

    public ColorPickerView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    /**
     * Linear step from a to b, rounded. For example, a=255, b=0 and proportion 0.25 give 255 +
     * round(-63.75) = 255 - 64 = 191.
     */
    private int interpolate(int a, int b, float proportion) {
        return a + Math.round(proportion * (b - a));
    }

    private int pickColor(int[] colors, float x, float y) {
        int a;
        int r;
        int g;
        int b;
        int start;
        int end;

        // x as a fraction of the width. At or beyond either edge, the result is the first or last
        // stop.
        float p_rect = x / (float) viewWidth;
        int ret = 0;
        if (p_rect <= 0.0f) {
            ret = colors[0];
        } else if (p_rect >= 1.0f) {
            ret = colors[colors.length - 1];
        } else {
            // With 7 stops, x at 0.6 of the width gives i=3.6, index 3 and fraction 0.6, so the
            // result is 60% of the way from cyan to green. Because p_rect is below 1, i stays
            // below 6, so index + 1 never passes the last stop.
            float i = p_rect * (float) (colors.length - 1);
            int index = (int) i;
            float interpRect = i - index;
            int color0 = colors[index];
            int color1 = colors[index + 1];
            a = interpolate(Color.alpha(color0), Color.alpha(color1), interpRect);
            r = interpolate(Color.red(color0), Color.red(color1), interpRect);
            g = interpolate(Color.green(color0), Color.green(color1), interpRect);
            b = interpolate(Color.blue(color0), Color.blue(color1), interpRect);
            ret = Color.argb(a, r, g, b);
        }
        p_rect = y / (float) viewHeight;   //白介质参数
        Log.d(TAG, "interpRectColor:" + p_rect);
        // At or above the top edge the pure hue is kept. At or below the bottom edge the result is
        // opaque white.
        if (p_rect <= 0) {

        } else if (p_rect >= 1) {
            ret = 0xffffffff;
        } else {
            // Each channel moves toward opaque white by the y fraction. For example, red (255,0,0)
            // at half height becomes (255,128,128).
            int i = 0xffffffff;
            start = Color.alpha(ret);
            end = Color.alpha(i);
            a = interpolate(start, end, p_rect);
            start = Color.red(ret);
            end = Color.red(i);
            r = interpolate(start, end, p_rect);
            start = Color.green(ret);
            end = Color.green(i);
            g = interpolate(start, end, p_rect);
            start = Color.blue(ret);
            end = Color.blue(i);
            b = interpolate(start, end, p_rect);
            // A weak channel is snapped to 0 when another channel is near full. For example,
            // (40,230,100) becomes (0,230,100). Only colors near the top edge can match, because
            // blending raises every channel.
            if (r < 60 && (g > 225 || b > 225)){
                r = 0;
            }if (g < 60 && (r > 225 || b > 225)){
                g = 0;
            }if (b < 60 && (r > 225 || g > 225)){
                b = 0;
            }
            ret = Color.argb(a, r, g, b);
        }
        return ret;
    }

    /**
     * Copies the touch point into the pointer and limits it to 0..width and 0..height, so a drag
     * past an edge keeps the ring on that edge.
     */
    private void clampPointer() {
        pointerY = touchY;
        pointerX = touchX;
        if (touchX > viewWidth) {
            pointerX = viewWidth;
        }
        if (touchX < 0) {
            pointerX = 0;
        }
        if (touchY > viewHeight) {
            pointerY = viewHeight;
        }
        if (touchY < 0) {
            pointerY = 0;
        }
    }

    /**
     * Runs on every measure pass, so the gradients and paints are rebuilt each time with the new
     * size.
     */
    private void setup(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.offsetX = 0;
        this.offsetY = 0;
        this.setMinimumHeight(h);
        this.setMinimumWidth(w);
        this.setBackgroundColor(0x808080);
        this.hueColors = new int[]{
                0xffff0000, // RED
                0xffff00ff, // MAGENTA
                0xff0000ff, // BLUE
                0xff00ffff, // CYAN
                0xff00ff00, // GREEN
                0xffffff00, // YELLOW
                0xffff0000,};
        // The gradient spans exactly the width, so the MIRROR tile mode only matters outside the
        // field.
        hueGradient = new LinearGradient(0, 0, w, 0, hueColors, null, Shader.TileMode.MIRROR);

        // The start color 0x808080 has an alpha of zero, so the top of the overlay is transparent
        // and shows the pure hue. The overlay turns opaque white at the bottom, which matches
        // pickColor's y blend.
        verticalGradient = new LinearGradient(0, 0, 0, h, 0x808080, 0xffffffff, Shader.TileMode.MIRROR);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringRadius = w * 0.07f;
        selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectorPaint.setColor(selectedColor);
        selectorPaint.setStrokeWidth(4);
        selectorPaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setStrokeWidth(2);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.parseColor("#72A1D1"));
        outlinePaint.setStrokeWidth(4);
    }

    private boolean isInside(float x, float y) {
        return x <= viewWidth && x >= 0 && y <= viewHeight && y >= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps a parent, such as a scroll container, from taking over the gesture, so drags stay
        // with the picker.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a stroke width of 4, the outline lines sit 2 px outside each edge of the field.
        float strokeRadius = outlinePaint.getStrokeWidth() / 2;
        canvas.drawLine(-strokeRadius, -strokeRadius, viewWidth + strokeRadius, -strokeRadius, outlinePaint);
        canvas.drawLine(-strokeRadius, viewHeight + strokeRadius, viewWidth + strokeRadius, viewHeight + strokeRadius, outlinePaint);
        canvas.drawLine(-strokeRadius, -strokeRadius, -strokeRadius, viewHeight + strokeRadius, outlinePaint);
        canvas.drawLine(viewWidth + strokeRadius, -strokeRadius, viewWidth + strokeRadius, viewHeight + strokeRadius, outlinePaint);
        super.onDraw(canvas);
        selectorPaint.setStyle(Paint.Style.FILL);
        selectorPaint.setColor(selectedColor);
        fillPaint.setShader(hueGradient);
        canvas.drawRect(0, 0, viewWidth, viewHeight, fillPaint);
        fillPaint.setShader(verticalGradient);
        canvas.drawRect(0, 0, viewWidth, viewHeight, fillPaint);
        // The pointer is clamped just before drawing, using the latest raw touch point.
        clampPointer();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setColor(selectedColor);
        // The ring has radius 50 while a drag is active and 20 otherwise. Two white circles frame
        // it, 2 px inside and 2 px outside.
        if (touching) {
            canvas.drawCircle(pointerX, pointerY, 50 - 2, borderPaint);
            canvas.drawCircle(pointerX, pointerY, 50 + 2, borderPaint);
            canvas.drawCircle(pointerX, pointerY, 50, selectorPaint);
        } else {
            canvas.drawCircle(pointerX, pointerY, 20 - 2, borderPaint);
            canvas.drawCircle(pointerX, pointerY, 20 + 2, borderPaint);
            canvas.drawCircle(pointerX, pointerY, 20, selectorPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under AT_MOST or UNSPECIFIED, the size comes from the padding alone (capped by the given
        // size under AT_MOST). For example, wrap_content with no padding measures 0.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                viewWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                viewWidth = Math.min(widthSize, getPaddingLeft() + getPaddingRight());
                break;
            case MeasureSpec.UNSPECIFIED:
                viewWidth = getPaddingLeft() + getPaddingRight();
                break;
            default:
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                viewHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                viewHeight = Math.min(heightSize, getPaddingTop() + getPaddingBottom());
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = getPaddingTop() + getPaddingBottom();
                break;
            default:
                break;
        }
        this.setMinimumHeight(viewHeight);
        this.setMinimumWidth(viewWidth);
        setup(viewWidth, viewHeight);
        super.onMeasure(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // offsetX and offsetY are set to 0 in setup, so these are plain view coordinates.
        touchX = event.getX() - offsetX;
        touchY = event.getY() - offsetY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down inside the field starts a drag. A down outside leaves touching
                // false, so the moves that follow change nothing.
                touching = isInside(touchX, touchY);
                if (colorListener != null) {
                    colorListener.onTouchDown();
                }
            // DOWN has no break and falls through, so the down point itself picks a color.
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    selectedColor = pickColor(hueColors, touchX, touchY);
                    selectorPaint.setColor(selectedColor);
                    if (colorListener != null) {
                        colorListener.onColorChanged(selectedColor);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (touching) {
                    touching = false;
                }
                // onTouchUp is sent even when the gesture never started a drag.
                if (colorListener != null) {
                    colorListener.onTouchUp();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public void setColorListener(ColorChangeListener listener) {
        this.colorListener = listener;
    }

    /**
     * Recolors the ring only. It does not move the pointer or notify the listener, and it needs
     * setup to have built selectorPaint.
     */
    public void setSelectColor(int color) {
        this.selectedColor = color;
        selectorPaint.setColor(selectedColor);
        invalidate();
    }


    public interface ColorChangeListener {
        public void onColorChanged(int color);
        public void onTouchDown();
        public void onTouchUp();
    }

}
