/*
 * Supplies the splash layout id to the delegate base; onAttach only calls the base class and adds
 * nothing.
 */
package cn.calvito.lskj.activity.splash;

import android.content.Context;

import com.huayilighting.smart.R;

import cn.calvito.lskj.presenter.a.ViewDelegate;

public class SplashView extends ViewDelegate {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
