package cn.calvito.lskj.fragment;

import android.app.Activity;
import android.view.View;

/**
 * One page of a ViewPager (not an Android Fragment): it builds its view once, when it is made,
 * and then fills it.
 */
public abstract class BaseFragment {
    public Activity mActivity;
    public View mRootView;

    public BaseFragment(Activity activity) {
        this.mActivity = activity;
        mRootView = initView();
        initData();
    }

    public abstract View initView();

    public void initData() {
    }
}
