/*
 * Binds the login layout for LoginActivity and exposes the toolbar, account field and password
 * field that the activity reads and fills. initView looks the views up by id and installs the
 * toolbar as the action bar with an empty title. It reveals the three third-party login rows when
 * MyApplication.showOtherLogin is set and switches the account hint to email when versionCode is
 * 2. The context passed in must be a LoginActivity, since it is cast to one to install the
 * toolbar.
 */
package cn.calvito.lskj.activity.login;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.presenter.a.ViewDelegate;

import com.huayilighting.smart.R;

public class LoginView extends ViewDelegate {

    public Toolbar toolbar;
    public AutoCompleteTextView phoneEdit;
    public com.calvito.lskj_base.view.LeEditText pwdEdit;

    private LoginEventListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Context appCompatActivity) {
        super.initView(appCompatActivity);
        bindView(R.id.toolbar);
        bindView(R.id.toolbar_sign_up_txt);
        bindView(R.id.login_forget_pwd_txt);
        bindView(R.id.login_phone_edit);
        bindView(R.id.login_pwd_edit);
        bindView(R.id.login_enter_btn);
        bindView(R.id.login_visitor_enter_btn);
        bindView(R.id.login_other_llayout1);
        bindView(R.id.login_other_llayout2);
        bindView(R.id.login_other_llayout3);
        bindView(R.id.login_wechat_img);
        bindView(R.id.login_qq_img);
        LoginActivity loginActivity = (LoginActivity) appCompatActivity;
        toolbar = (Toolbar) getView(R.id.toolbar);
        toolbar.setTitle("");
        loginActivity.setSupportActionBar(toolbar);
        phoneEdit = (AutoCompleteTextView) getView(R.id.login_phone_edit);
        pwdEdit = (com.calvito.lskj_base.view.LeEditText) getView(R.id.login_pwd_edit);
        if (MyApplication.showOtherLogin) {
            getView(R.id.login_other_llayout1).setVisibility(View.VISIBLE);
            getView(R.id.login_other_llayout2).setVisibility(View.VISIBLE);
            getView(R.id.login_other_llayout3).setVisibility(View.VISIBLE);
        }
        if (MyApplication.versionCode == 2) {
            phoneEdit.setHint(R.string.hint_input_email);
        }
    }

    /**
     * LoginActivity registers itself here in initData.
     */
    public void setListener(LoginEventListener listener) {
        this.listener = listener;
    }

    public interface LoginEventListener {

    }
}
