/*
 * Base FragmentActivity built like the other presenter bases, but its onCreate calls the
 * subclass's initParams first. It then has the delegate inflate and sets the content view before
 * attaching the delegate, and finally calls initView and initData. It keeps only the delegate
 * field, which is cleared in onDestroy and re-created in onRestoreInstanceState when null.
 */
package cn.calvito.lskj.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.calvito.lskj.presenter.a.IDelegate;

/**
 * 类描述:  基于IDelegate的FragmentActivity父类
 */
public abstract class FragmentActivityPresenter<T extends IDelegate> extends FragmentActivity {
    protected T delegate;

    //得到真正View的类
    protected abstract Class<T> getDelegateClass();

    public abstract void initParams();

    public FragmentActivityPresenter() {
        try {
            delegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("creat IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("creat IDelegate error");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams runs before create, so at this point the delegate has been neither created
        // nor attached.
        initParams();
        delegate.create(getLayoutInflater(), null, savedInstanceState);
        // Here the root view is already the content view when attach runs, the reverse of the
        // order in the Activity bases.
        setContentView(delegate.getRootView());
        delegate.attach(this);
        initView();
        initData();
    }

    protected void initData() {

    }

    protected void initView() {

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    //页面被回收时再创建接口
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate == null) {
            try {
                delegate = getDelegateClass().newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("create IDelegate error");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("create IDelegate error");
            }
        }
    }

}
