package cn.calvito.lskj.presenter;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import cn.calvito.lskj.presenter.a.IDelegate;
import com.calvito.lskj_base.ui.ToastUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

/**
 * 类描述:    基于IDelegate的AppCompatActivity父类
 */
public abstract class AppCompatActivityPresenter<T extends IDelegate> extends AppCompatActivity {
    protected T delegate;

    /**
     * Called from the superclass constructor, before subclass fields exist, so getDelegateClass()
     * must not depend on them. Failure to instantiate becomes a RuntimeException.
     */
    public AppCompatActivityPresenter() {
        try {
            delegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("creat IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("creat IDelegate error");
        }
    }

    //得到真正View的类
    protected abstract Class<T> getDelegateClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.create(getLayoutInflater(), null, savedInstanceState);
        // Runs after the view is inflated but before attach and setContentView. Subclasses
        // overriding setStatusBarColor() cannot rely on the delegate having a context yet.
        setStatusBarColor();
        delegate.attach(this);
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

    public void showToast(CharSequence charSequence) {
        // Calls toString() directly, so a null argument throws.
        ToastUtils.showToast(charSequence.toString());
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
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
        // Replaces the delegate only when it is null. The new instance has no root view until
        // create() is called.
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 设置状态栏的颜色
     */
    public void setStatusBarColor() {
        // Public so subclasses can override it to use another color or skip the tint.
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
    }
}
