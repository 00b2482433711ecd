/*
 * Activity base that builds its view delegate of type T by reflection and then drives it. In
 * onCreate it creates the delegate's view, attaches the activity, sets up the status bar, shows
 * the delegate's root view, and then calls the initData and initListeners hooks. Subclasses supply
 * the delegate class and the status-bar setup.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityPresenter<T extends ViewLifecycle> extends Activity {
    protected T delegate;

    public ActivityPresenter() {
        // getDelegateClass runs during construction, before subclass fields are set, so it must
        // return a constant class with an accessible no-argument constructor.
        try {
            delegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("creat IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("creat IDelegate error");
        }
    }

    public abstract void initStatusBar();

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected abstract Class<T> getDelegateClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.createView(getLayoutInflater(), null, savedInstanceState);
        delegate.attach(this);
        initStatusBar();
        // initData and initListeners run after setContentView, so these hooks can use the
        // delegate's views.
        setContentView(delegate.getRootView());
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The delegate is rebuilt here only when onDestroy has already cleared it.
        if (delegate == null) {
            try {
                delegate = getDelegateClass().newInstance();
            } catch (java.lang.InstantiationException e) {
                throw new RuntimeException("create IDelegate error");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("create IDelegate error");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
