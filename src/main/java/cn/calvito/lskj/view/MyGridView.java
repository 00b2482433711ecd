/*
 * A GridView that, while a finger is down on it, asks a caller-supplied ancestor to stop
 * intercepting touch events, so swipes inside the grid are not taken by that container. The
 * container is set through setmViewGroup; until then, or when it is null, touches are handled only
 * by the base grid.
 */
package cn.calvito.lskj.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView {

    private ViewGroup viewGroup;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //按下时禁止父容器拦截触摸事件，抬起时恢复
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // ACTION_DOWN turns the interception block on and ACTION_UP turns it off. Other actions
        // leave it as it is, and every event is passed on to the base GridView.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                if (viewGroup != null) {
                    viewGroup.requestDisallowInterceptTouchEvent(true);
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (viewGroup != null) {
                    viewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;

            }
        }

        return super.onTouchEvent(ev);
    }

    public void setmViewGroup(ViewGroup vp) {
        viewGroup = vp;
    }

}
