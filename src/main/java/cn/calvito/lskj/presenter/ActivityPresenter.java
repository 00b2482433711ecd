/*
 * Base Activity that creates its view delegate in the constructor from the class the subclass
 * names. Its onCreate drives the delegate through create, attach and the subclass's initParams,
 * shows the delegate's root view, then calls the initView and initData hooks. onDestroy clears
 * both delegate fields, and onRestoreInstanceState builds a fresh instance only if they were
 * cleared.
 */
package cn.calvito.lskj.presenter;

import android.app.Activity;
import android.os.Bundle;

import cn.calvito.lskj.presenter.a.IDelegate;

/**
 * 类描述:    基于IDelegate的Activity父类
 */
public abstract class ActivityPresenter<T extends IDelegate> extends Activity {
    protected T delegate;
    /** The same delegate under the name some presenters use; assigned together with it. */
    protected T viewDelegate;

    //得到真正View的类
    protected abstract Class<T> getDelegateClass();

    public abstract void initParams();

    public ActivityPresenter() {
        try {
            // This runs inside the superclass constructor, before subclass field initialisers, so
            // getDelegateClass must return a fixed class rather than read instance state. The
            // delegate class needs an accessible no-argument constructor, or the failure is
            // rethrown as a RuntimeException.
            delegate = viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("creat IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("creat IDelegate error");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.create(getLayoutInflater(), null, savedInstanceState);
        delegate.attach(this);
        // initParams sees an attached delegate but runs before the root view becomes the content
        // view.
        initParams();
        setContentView(delegate.getRootView());
        initView();
        initData();
    }

    protected void initData() {

    }

    /**
     * 初始化view后，调用该方法
     */
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate = viewDelegate = null;
    }

    //页面被回收时再创建接口
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate == null) {
            try {
                delegate = viewDelegate = getDelegateClass().newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("create IDelegate error");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("create IDelegate error");
            }
        }
    }

}
