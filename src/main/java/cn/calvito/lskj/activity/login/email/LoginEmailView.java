/*
 * Sets up the login layout for LoginEmailActivity. It registers the ids the activity binds clicks
 * to, makes the toolbar the activity's action bar, and exposes the toolbar, account field and
 * password field as public fields the activity reads directly. The third-party login rows become
 * visible only when `MyApplication.showOtherLogin` is set.
 */
package cn.calvito.lskj.activity.login.email;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.presenter.a.ViewDelegate;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.view.LeEditText;

public class LoginEmailView extends ViewDelegate {
    public Toolbar toolbar;
    public AutoCompleteTextView accountEdit;
    public LeEditText passwordEdit;
    private ViewListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void bindViews(Context context) {
        super.bindViews(context);

        // These registered ids include all six that the activity passes to `bindClicks`.
        registerView(R.id.toolbar);
        registerView(R.id.toolbar_sign_up_txt);
        registerView(R.id.login_forget_pwd_txt);
        registerView(R.id.login_phone_edit);
        registerView(R.id.login_pwd_edit);
        registerView(R.id.login_enter_btn);
        registerView(R.id.login_visitor_enter_btn);
        registerView(R.id.login_other_llayout1);
        registerView(R.id.login_other_llayout2);
        registerView(R.id.login_other_llayout3);
        registerView(R.id.login_wechat_img);
        registerView(R.id.login_qq_img);

        // The cast means this delegate works only when it is bound with a LoginEmailActivity
        // context.
        LoginEmailActivity activity = (LoginEmailActivity) context;

        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);

        accountEdit = (AutoCompleteTextView) findView(R.id.login_phone_edit);
        passwordEdit = (LeEditText) findView(R.id.login_pwd_edit);

        // When the flag is off, the rows keep whatever visibility the layout gives them.
        if(MyApplication.showOtherLogin) {
            findView(R.id.login_other_llayout1).setVisibility(View.VISIBLE);
            findView(R.id.login_other_llayout2).setVisibility(View.VISIBLE);
            findView(R.id.login_other_llayout3).setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * An empty interface; `setListener` stores the activity as the listener.
     */
    public static interface ViewListener {

    }
}
