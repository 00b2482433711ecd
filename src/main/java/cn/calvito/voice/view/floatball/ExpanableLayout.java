/*
 * Clips a RelativeLayout so that only a strip with one rounded end stays visible. The strip's
 * length is set by offset, measured from the right edge for ORIENTATION_LEFT and from the left
 * edge for ORIENTATION_RIGHT. draw renders the view into an offscreen layer, paints a path with a
 * DST_OUT paint that erases everything outside the strip, then restores the layer onto the canvas.
 * setOffset redraws on the next animation frame, so repeated calls can animate the strip.
 */
package cn.calvito.voice.view.floatball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvito.lskj_base.ui.DensityUtils;

public class ExpanableLayout extends RelativeLayout {
    public static int ORIENTATION_LEFT = 0;
    public static int ORIENTATION_RIGHT = 1;
    private Paint clipPaint;
    private int edgeHeight = 8;
    private int edgeWidth = 8;
    private Paint layerPaint;
    private int offset = 0;
    private int orientation = ORIENTATION_LEFT;
    private Path cutoutPath = new Path();

    public ExpanableLayout(Context context) {
        super(context);
        initPaints(context, null);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.edgeWidth = DensityUtils.dp2px(getContext(), this.edgeWidth);
        this.edgeHeight = DensityUtils.dp2px(getContext(), this.edgeHeight);
        this.clipPaint = new Paint();
        this.clipPaint.setAntiAlias(true);
        this.clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.layerPaint = new Paint();
        this.layerPaint.setAntiAlias(true);
    }

    /**
     * The erased region runs from the left edge to the centre of a circle whose diameter is the
     * height, minus that circle's left half. This leaves offset pixels at the right with a convex
     * left end: width 200, height 40 and offset 100 keep x 100 to 200, with the arc centred at x
     * 120. With offset 0 the whole view is erased.
     */
    private void drawLeftCutout(Canvas canvas) {
        int height = getHeight();
        this.cutoutPath.reset();
        this.cutoutPath.moveTo(0.0f, height);
        this.cutoutPath.lineTo(0.0f, 0.0f);
        this.cutoutPath.lineTo(getWidth() - height / 2 - this.offset, 0.0f);
        this.cutoutPath.arcTo(new RectF(getWidth() - this.offset, 0.0f, height + (getWidth() - this.offset), height), -90.0f, -180.0f);
        this.cutoutPath.close();
        canvas.drawPath(this.cutoutPath, this.clipPaint);
    }

    /**
     * Mirror of drawLeftCutout: the kept strip spans x 0 to offset, with a convex right end whose
     * arc is centred at offset minus half the height.
     */
    private void drawRightCutout(Canvas canvas) {
        int height = getHeight();
        this.cutoutPath.reset();
        this.cutoutPath.moveTo(getWidth(), getHeight());
        this.cutoutPath.lineTo(getWidth(), 0.0f);
        this.cutoutPath.lineTo(this.offset - height / 2, 0.0f);
        this.cutoutPath.arcTo(new RectF(this.offset - height, 0.0f, this.offset, height), -90.0f, 180.0f);
        this.cutoutPath.close();
        canvas.drawPath(this.cutoutPath, this.clipPaint);
    }

    public void draw(Canvas canvas) {
        // The layer confines DST_OUT to the pixels drawn here; drawn straight onto the window
        // canvas, it would also erase what lies beneath the view.
        canvas.saveLayer(new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), this.layerPaint, 31);
        super.draw(canvas);
        if (this.orientation == ORIENTATION_LEFT)
            drawLeftCutout(canvas);
        else if (this.orientation == ORIENTATION_RIGHT)
            drawRightCutout(canvas);
        canvas.restore();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Takes effect on the next draw, since this does not invalidate; values other than the two
     * constants draw no cutout.
     */
    public void setOritation(int orientation) {
        this.orientation = orientation;
    }
}
