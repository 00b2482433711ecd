/*
 * Entry screen that offers login or sign-up. The presenter base builds a GuideView, initData wires
 * both buttons to this activity, and onClick opens the chosen screen. It then finishes this
 * activity, so Back does not return to the guide.
 */
package cn.calvito.lskj.activity.guide;

import android.content.Intent;
import android.view.View;

import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.signup.SignUpActivity;
import cn.calvito.lskj.presenter.ActivityPresenter;

import com.huayilighting.smart.R;

public class GuideActivity extends ActivityPresenter<GuideView> implements View.OnClickListener {

    @Override
    public void initParams() {

    }

    @Override
    protected Class<GuideView> getDelegateClass() {
        return GuideView.class;
    }

    @Override
    protected void initData() {
        // Both ids are routed to onClick below; its switch handles exactly these two ids.
        viewDelegate.setOnClickListener(this, R.id.guide_login_btn, R.id.guide_sign_up_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_login_btn://去登录
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.guide_sign_up_btn://去注册
                startActivity(new Intent(this, SignUpActivity.class));
                finish();
                break;
        }
    }
}
