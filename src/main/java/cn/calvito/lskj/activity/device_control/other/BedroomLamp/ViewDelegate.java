/*
 * Base class for view delegates. attach stores the Context, and createView inflates the subclass's
 * layout as the root view without adding it to the container. findCachedView looks up each child
 * by id once and keeps it in a SparseArray, so every lookup requires createView to have run first.
 * initTitleBar assumes the Context is an Activity and that the layout contains the back and title
 * views.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huayilighting.smart.R;

/**
 *  视图代理的抽象基类，负责加载根视图并缓存子视图
 *
 */
public abstract class ViewDelegate implements ViewLifecycle {
    // 全局视图上下文引用
    protected Context context;

    // 根视图引用
    protected View rootView;

    // 缓存子视图，在多次访问时提升根据 id 查找子视图的速度
    protected final SparseArray<View> viewCache = new SparseArray<>();

    /**
     * 定义获取布局 id 的抽象方法，由子类必须实现
     * @return 布局 id
     */
    public abstract int getLayoutId();


    /**
     * Typed alias of findCachedView.
     */
    public <T extends View> T findView(int id){
        return findCachedView(id);
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载根视图
        rootView = inflater.inflate(getLayoutId(), container, false);
    }


    /**
     * 为一个或多个控件设置点击事件监听器的便捷方法，避免代码的重复输出
     * @param listener 监听器实现
     * @param idsToSet 需要设置监听器的 id 集合
     */
    public void setClickListeners(View.OnClickListener listener, int... idsToSet){
        if (idsToSet != null) {
            for (int id : idsToSet){
                // Every id must exist in the layout; a missing id yields null and
                // setOnClickListener then throws NullPointerException.
                findView(id).setOnClickListener(listener);
            }
        }
    }

    public void initTitleBar(String title){
        findCachedView(R.id.back_img);
        TextView titleView = findCachedView(R.id.header_title_txt);
        // An empty title keeps the layout's own.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        }

        // The back arrow closes the host; the cast throws ClassCastException if context is not an
        // Activity.
        findView(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findCachedView(int id){
        View view = viewCache.get(id);
        // A cache miss falls through to findViewById; a null result is stored too, but it reads
        // back as a miss, so the search repeats.
        if (view == null)
        {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (T)view;
    }
}
