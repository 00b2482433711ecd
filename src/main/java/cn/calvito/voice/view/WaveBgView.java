/*
 * Draws up to five concentric stroked rings that spread from the centre and fade as they grow.
 * onMeasure sizes the view, falling back to the screen size when a dimension is not exact, and
 * derives the centre, ring spacing and paint that onDraw needs, so drawing depends on a measure
 * pass first. A message with what 1 on the handler triggers a redraw. onDraw paints only while
 * animating is true, and it resets that flag and waveRadius once waveRadius minus ringCount
 * spacings exceeds centerX.
 */
package cn.calvito.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.calvito.lskj_base.ui.DensityUtils;

public class WaveBgView extends View {

    /**
     * View的高度
     */
    private int viewHeight;

    /**
     * View的宽度
     */
    private int viewWidth;

    /**
     * 中心点的x坐标
     */
    private float centerX;

    /**
     * 中心点的y坐标
     */
    private float centerY;

    private Paint paint;

    /**
     * 半径
     */
    private int radius;

    private int ringColor = 0xff12b7f5;

    private int ringCount = 5;

    private int waveRadius = 0;

    private boolean animating;

    private int strokeWidth = 4;

    private int ringSpacing;

    public WaveBgView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public WaveBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Built with no looper argument, so it runs on the thread that creates the view, where
     * invalidate is expected to be called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    invalidate();
                    break;
            }
        }
    };

    /**
     * 绘制向外扩散的波纹圆环。
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (animating) {
            for (int i = 0; i < ringCount; i++) {
                // Ring i trails the leading ring by i spacings; rings that have not started yet
                // have r at or below 0 and are skipped.
                int r = waveRadius - (i * ringSpacing);

                if (r > 0) {

                    // Alpha falls linearly from about 100 at the centre to 0 at the horizontal
                    // edge. With centerX 200 and r 50, (150/200)*100 gives 75; past centerX the
                    // value goes negative and is clamped to 0.
                    int progress = (int) (((centerX - r) / centerX) * 100);
                    paint.setAlpha(progress < 0 ? 0 : progress);
                    canvas.drawCircle(centerX, centerY, (waveRadius - (i * ringSpacing)), paint);
                }
            }

            if (waveRadius - (ringCount * ringSpacing) > centerX) {
                paint.setAlpha(100);
                animating = false;
                waveRadius = 0;
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = width;
        } else {
            viewWidth = (int) DensityUtils.getScreenWidth(getContext());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = height;
        } else {
            viewHeight = (int) DensityUtils.getScreenHeight(getContext());
        }
        // The integer division happens before the value is widened to float, so an odd width of
        // 301 gives centerX 150.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        radius = (int) centerY;
        // The spacing is a fifth of half the height: a 400-pixel-tall view gets radius 200 and
        // spacing 40.
        ringSpacing = radius / 5;

        paint = new Paint();
        paint.setColor(ringColor);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
