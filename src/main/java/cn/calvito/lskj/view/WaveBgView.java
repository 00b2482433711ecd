/*
 * A view that draws concentric, fading circle outlines around its centre while the animating flag
 * is set. onMeasure fixes the size, centre, ring spacing and stroke paint, so it must run before
 * anything is drawn. onDraw places ringCount rings ringGap apart inside waveRadius and clears the
 * flag once all of them pass half the width. A handler message whose what is 1 requests a redraw.
 */
package cn.calvito.lskj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.calvito.lskj_base.ui.DensityUtils;

public class WaveBgView extends View {
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    private int waveColor = 0xff12b7f5;//波纹颜色
    private float centerX; //圆心的横坐标
    private float centerY; //圆心的纵坐标
    private int halfHeight; //View高度一半
    private int waveRadius = 0; //波纹半径
    private int ringGap; //波纹圆的间距
    private int ringSpacing = 4;
    private boolean animating;
    private int ringCount = 5; //波纹圆的个数

    public WaveBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/*
     * 绘制波纹
	 */
    @Override
    protected void onDraw(Canvas canvas) {
        if (animating) {
            for (int i = 0; i < ringCount; i++) {
                //波纹的半径
                int radius = waveRadius - ringGap * i;
                if (radius > 0) {
                    //根据圆的半径设置画笔透明度
                    int alpha = (int) (((centerX - radius) / centerX) * 100);
                    paint.setAlpha(alpha < 0 ? 0 : alpha);
                    canvas.drawCircle(centerX, centerY, waveRadius - ringGap * i, paint);
                }
            }
            //所有波纹都超出半宽后复位
            if ((waveRadius - ringCount * ringGap) > centerX) {
                paint.setAlpha(100);
                //停止绘制
                animating = false;
                waveRadius = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 控件的测量
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightsize = MeasureSpec.getSize(heightMeasureSpec);
        // 精确值、最大值
        int widthmode = MeasureSpec.getMode(widthMeasureSpec);
        int heightmode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthmode == MeasureSpec.EXACTLY) {
            viewWidth = widthsize;
        } else {
            // Without an exact size the view takes the full screen width, and the height below
            // falls back to the full screen height in the same way.
            viewWidth = (int) DensityUtils.getScreenWidth(getContext());
        }
        if (heightmode == MeasureSpec.EXACTLY) {
            viewHeight = heightsize;
        } else {
            viewHeight = (int) DensityUtils.getScreenHeight(getContext());
        }
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        halfHeight = (int) centerY;
        // Example: a view 1000 pixels high gives halfHeight 500 and ringGap 100, so the five rings
        // sit 0 to 400 pixels inside the wave radius.
        ringGap = halfHeight / ringCount;
        paint = new Paint();
        paint.setColor(waveColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * The handler is created without a Looper argument, so it is bound to the looper of the thread
     * that constructs the view, and invalidate runs on that thread.
     */
    private Handler invalidateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    invalidate();

                    break;
                }


            }
        }
    };
}
