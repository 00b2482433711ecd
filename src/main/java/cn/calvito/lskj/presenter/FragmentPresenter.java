/*
 * Base support Fragment that builds its view delegate in onCreate and reuses the delegate's root
 * view across onCreateView calls. Only the first time a view is requested is the delegate created,
 * attached to the hosting activity and passed through initView and initData. Later calls return
 * the same root view after removing it from any earlier parent. onDestroy clears the delegate.
 */
package cn.calvito.lskj.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.lskj.presenter.a.IDelegate;

public abstract class FragmentPresenter<T extends IDelegate> extends Fragment {
    public T delegate;

    //得到真正View的类
    protected abstract Class<T> getDelegateClass();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The delegate is made in onCreate, not the constructor, so it lives as long as the
            // fragment instance and keeps its root view between view teardowns.
            delegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("creat IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("creat IDelegate error");
        }
    }

    protected void initData() {
    }

    protected void initView() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (delegate.getRootView() == null) {
            delegate.create(inflater, container, savedInstanceState);
            delegate.attach(getActivity());
            initView();
            initData();
        }
        // 复用的rootView需先从旧的父布局中移除
        ViewGroup parent = (ViewGroup) delegate.getRootView().getParent();
        if (parent != null) {
            // A View can have only one parent, and adding a view that still has a parent throws
            // IllegalStateException.
            parent.removeView(delegate.getRootView());
        }
        return delegate.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (delegate == null) {
            try {
                delegate = getDelegateClass().newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
