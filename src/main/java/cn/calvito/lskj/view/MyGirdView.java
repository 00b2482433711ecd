/*
 * A GridView that reports the start, end and cancellation of each touch gesture to one optional
 * listener, while the grid still handles every event normally. The listener is registered through
 * setMyGirdViewTouchEvent and checked for null on each event, so passing null stops the
 * notifications.
 */
package cn.calvito.lskj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 添加触摸监听
 */

public class MyGirdView extends GridView {


    private TouchListener touchListener;

    public MyGirdView(Context context) {
        super(context);
    }

    public MyGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //将按下、抬起、取消事件通知给监听者
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Only DOWN, UP and CANCEL are reported; MOVE and other actions get no callback. Each
        // event still reaches super after any callback has run, and super's result is returned.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (touchListener != null) {
                    touchListener.onTouchCancel();
                }
                break;
            }


            case MotionEvent.ACTION_UP: {
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                break;

            }
        }

        return super.onTouchEvent(ev);
    }

    public void setMyGirdViewTouchEvent(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();

        void onTouchCancel();

    }
}
