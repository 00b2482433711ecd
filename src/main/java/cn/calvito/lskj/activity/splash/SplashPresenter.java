package cn.calvito.lskj.activity.splash;

import android.content.Context;

import com.huayilighting.smart.R;

import cn.calvito.lskj.presenter.a.ActivityPresenter2;

public class SplashPresenter extends ActivityPresenter2 {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
