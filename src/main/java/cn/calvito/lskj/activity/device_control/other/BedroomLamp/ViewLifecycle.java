/*
 * Contract for a delegate's view lifecycle: attach a Context, create the root view, then return it
 * from getRootView.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewLifecycle {
    /**
     * 依附上下文
     */
    void attach(Context context);

    /**
     * 加载根视图
     */
    void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 返回根视图
     */
    View getRootView();
}
