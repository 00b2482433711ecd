/*
 * Account screen: it binds or unbinds QQ and WeChat logins and opens the password change screen.
 * To bind, onClick checks the stored login name and password, posts 300 to show the loading dialog
 * and starts the third-party login. The login callback stores the profile in UserInfo and openId,
 * then posts 100 or 200; the handler closes the dialog and calls bindThirdParty, whose server
 * reply posts 400 or 401. Unbinding starts from AccountView's confirmation dialogs through
 * UnbindListener, and the requests post 500/501 or 600/601. All toasts and label changes after a
 * request go through these handler codes.
 */
package cn.calvito.lskj.activity.leftmenu.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.repwd.ReSetPedByPwdActivity;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.qq.QQBaseInfo;
import cn.calvito.lskj.qq.QQCallback;
import cn.calvito.lskj.qq.QQLogin;
import cn.calvito.lskj.qq.QQUserInfo;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.UserApi;
import cn.calvito.lskj.weixin.WeiXinCallback;
import cn.calvito.lskj.weixin.WeiXinHelper;
import cn.calvito.lskj.weixin.WeiXinUserInfo;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 账号管理的界面，可以绑定QQ或者微信
 */
public class AccountActivity extends AppCompatActivityPresenter<AccountView> implements View.OnClickListener, AccountView.UnbindListener {

    /**
     * These flags are set from UserInfo in refreshBindState and cleared by successful unbind
     * replies. They decide whether a row tap starts a bind or offers an unbind.
     */
    private boolean qqBound = false;
    private boolean wechatBound = false;
    private String userName;

    /**
     * Read from preferences in initView; the value "unKown" means nothing is stored, and that
     * blocks binding.
     */
    private String password;
    /**
     * Holds the open id from the latest successful third-party login, which bindThirdParty sends
     * to the server.
     */
    private String openId = "";

    /**
     * Codes: 100/101 QQ login result, 200/201 WeChat login result, 300/301 show and hide loading,
     * 400/401 bind result, 500/501 QQ unbind, 600/601 WeChat unbind.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // 301 is only queued, so the bind request starts now and the loading dialog
                    // closes after this message is handled.
                    handler.sendEmptyMessage(301);
                    bindThirdParty(1);
                    break;
                case 101:
                    showToast(getString(R.string.get_right_qq_error));
                    break;
                case 200:
                    handler.sendEmptyMessage(301);
                    bindThirdParty(2);
                    break;
                case 201:
                    showToast(getString(R.string.get_right_wechat_error));
                    break;
                case 300:
                    delegate.loadingDialog.show();
                    break;
                case 301:
                    if (delegate.loadingDialog.isShowing()) {
                        delegate.loadingDialog.dismiss();
                    }
                    break;
                case 400:
                    showToast(getString(R.string.activity_bind_sccuess));
                    // UserInfo already holds the new open id from the login callback, so the
                    // refresh marks the row as bound.
                    refreshBindState();
                    break;
                case 401:
                    showToast(getString(R.string.activity_bind_account_error));
                    break;
                case 500:
                    showToast(getString(R.string.unbind_qq_sccuess));
                    delegate.qqBindText.setText(getString(R.string.activity_account_no_bind));
                    delegate.qqBindText
                            .setTextColor(getResources().getColor(R.color.txt666));
                    // Clearing the stored open id keeps a later refreshBindState from marking QQ
                    // as bound again.
                    UserInfo.getInstance().setQq_openid("");
                    break;
                case 501:
                    showToast(getString(R.string.unbind_qq_fail));
                    break;
                case 600:
                    showToast(getString(R.string.unbind_wechat_sccuess));
                    UserInfo.getInstance().setWechat_openid("");
                    delegate.wechatBindText.setText(getString(R.string.activity_account_no_bind));
                    delegate.wechatBindText
                            .setTextColor(getResources().getColor(R.color.txt666));
                    break;
                case 601:
                    showToast(getString(R.string.unbind_wechat_fail));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 绑定第三方账号
     *
     * @param flag 1 为 QQ，2 为微信
     */
    private void bindThirdParty(int flag) {
        // The nickname is URL-encoded as UTF-8. Java always supports UTF-8, so the raw-name
        // fallback is not expected to run.
        String nickName = UserInfo.getInstance().getName();
        try {
            nickName = URLEncoder.encode(nickName, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Any flag other than 1 or 2 falls back to the qq_openid parameter.
        String keyWord = "qq_openid";
        switch (flag) {
            case 1:
                keyWord = "qq_openid";
                break;
            case 2:
                keyWord = "wechat_openid";
                break;
            default:
                break;
        }
        // The password goes through Uri.encode, so "a&b" is sent as "a%26b" and does not split the
        // query. The open id and sex are appended unchanged.
        String url = ServerUrls.baseUrl + "IOTServer/user/bind?userId=" + userName
                + "&password=" + android.net.Uri.encode(password) + "&" + keyWord + "=" + openId + "&sex="
                + UserInfo.getInstance().getSex() + "&name=" + nickName;
        try {
            UserApi.sendGetRequestWithCallback(url, new HttpCallback2() {
                @Override
                public void onError(AppException e1) {
                    handler.sendEmptyMessage(401);
                }

                @Override
                public void onSuccess(String result) {
                    // A reply that is not ok shows the server's message and then the generic
                    // bind-failure toast.
                    cn.calvito.lskj.base.Error error = ErrorUtils.toError(result);
                    if (error.isOk()) {
                        handler.sendEmptyMessage(400);
                    } else {
                        showToast(error.getMsg());
                        handler.sendEmptyMessage(401);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while sending is reported as a failed bind.
            e.printStackTrace();
            handler.sendEmptyMessage(401);
        }
    }

    private void refreshBindState() {
        UserInfo userInfo = UserInfo.getInstance();
        // This method only sets flags and labels to bound; returning them to unbound is left to
        // the unbind handlers.
        if (!userInfo.getQq_openid().equals("")) {
            qqBound = true;
            delegate.qqBindText.setText(getString(R.string.activity_account_has_bind));
            delegate.qqBindText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // 检查微信绑定信息
        if (!TextUtils.isEmpty(userInfo.getWechat_openid())) {
            wechatBound = true;
            delegate.wechatBindText.setText(getString(R.string.activity_account_has_bind));
            delegate.wechatBindText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onUnbindWechat() {
        unbindWechat();
    }

    private void unbindWechat() {
        // The request carries the session token, a fixed timestamp parameter and the stored WeChat
        // open id.
        String url = ServerUrls.baseUrl + "IOTServer/user/del_openid?token=" + MyApplication.session.getToken()
                + "&format=json&timestamp=12345&wechat_openid=" + UserInfo.getInstance().getWechat_openid();
        try {
            UserApi.sendGetRequestWithCallback(url, new HttpCallback2() {
                @Override
                public void onError(AppException e1) {
                    handler.sendEmptyMessage(601);
                }

                @Override
                public void onSuccess(String result) {
                    cn.calvito.lskj.base.Error error = ErrorUtils.toError(result);
                    if (error.isOk()) {
                        handler.sendEmptyMessage(600);
                        // The flag is cleared here, while the label and UserInfo are reset when
                        // the handler processes 600.
                        wechatBound = false;
                    } else {
                        handler.sendEmptyMessage(601);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while sending is only logged; no 601 is posted, so no failure toast
            // appears.
            e.printStackTrace();
        }
    }

    /**
     * 解绑QQ
     */
    private void unbindQq() {
        String url = ServerUrls.baseUrl + "IOTServer/user/del_openid?token=" + MyApplication.session.getToken()
                + "&format=json&timestamp=12345&qq_openid=" + UserInfo.getInstance().getQq_openid();
        try {
            UserApi.sendGetRequestWithCallback(url, new HttpCallback2() {
                @Override
                public void onError(AppException e1) {
                    handler.sendEmptyMessage(501);
                }

                @Override
                public void onSuccess(String result) {
                    cn.calvito.lskj.base.Error error = ErrorUtils.toError(result);
                    if (error.isOk()) {
                        handler.sendEmptyMessage(500);
                        qqBound = false;
                    } else {
                        handler.sendEmptyMessage(501);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnbindQq() {
        unbindQq();
    }

    /**
     * 绑定QQ
     */
    private void bindQq() {
        // initTencent runs before getTencent.
        QQLogin.initTencent(AccountActivity.this);
        // When this check returns true no login starts, and only the loading dialog is dismissed.
        if (!QQLogin.getTencent(AccountActivity.this).a()) {
            QQLogin.login(AccountActivity.this, new QQCallback() {

                @Override
                public void onResult(Object o) {
                    QQBaseInfo info = (QQBaseInfo) o;
                    // On success the same object is cast to QQUserInfo, so the login callback must
                    // pass that type for successful results.
                    if (info.status.contains("success")) {
                        handler.sendEmptyMessage(100);
                        QQUserInfo qqUserInfo = (QQUserInfo) o;
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.setQq_openid(qqUserInfo.getOpenID());
                        openId = qqUserInfo.getOpenID();
                        userInfo.setName(qqUserInfo.getNickname());
                        // Gender "男" maps to sex "0" and anything else to "1", the same codes the
                        // WeChat path uses for sex 1 and others.
                        if (qqUserInfo.getGender().equals("男")) {
                            userInfo.setSex("0");
                        } else {
                            userInfo.setSex("1");
                        }
                        userInfo.setIcon_url(qqUserInfo.getFigureurl());
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(301);
        }
    }

    /**
     * 绑定微信
     */
    private void bindWechat() {
        // On success the callback stores the nickname, open id, refresh token, sex and avatar,
        // then posts 200 to run the bind. A failure only closes the loading dialog.
        WeiXinCallback callback = new WeiXinCallback<WeiXinUserInfo>() {

            @Override
            public void onSuccess(WeiXinUserInfo info) {
                handler.sendEmptyMessage(200);
                UserInfo userInfo = UserInfo.getInstance();
                userInfo.setName(info.getNickname());
                userInfo.setWechat_openid(info.getOpenID());
                openId = info.getOpenID();
                userInfo.setWechat_refresh_token(info.getRefresh_token());
                if (info.sex == 1) {
                    userInfo.setSex("0");
                } else {
                    userInfo.setSex("1");
                }
                userInfo.setIcon_url(info.getHeadimgurl());
            }

            @Override
            public void onFailure(String error) {
                handler.sendEmptyMessage(301);
            }
        };
        // The API is prepared and the callback registered before login. A false return from login
        // means it did not start, so the loading dialog is closed right away.
        WeiXinHelper.getApi(AccountActivity.this.getApplicationContext());
        WeiXinHelper.setCallback(callback);
        if (!WeiXinHelper.login(AccountActivity.this)) {
            handler.sendEmptyMessage(301);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the QQ login result to the Tencent SDK, which passes it on to
        // QQLogin.oauthListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.oauthListener);
    }

    @Override
    protected Class<AccountView> getDelegateClass() {
        return AccountView.class;
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_account_manage);
        delegate.setTitle(getString(R.string.activity_account_title));
        // The bind labels reflect UserInfo as it stands when this screen opens.
        refreshBindState();
        // These casts need String values under both keys; the values are sent as bind credentials.
        userName = (String) PreferenceHelper.getInstance().getValue("login_user_name", "String");
        password = (String) PreferenceHelper.getInstance().getValue("login_password", "String");
    }

    @Override
    protected void initData() {
        delegate.qqLayout.setOnClickListener(this);
        delegate.wechatLayout.setOnClickListener(this);
        delegate.changePwdLayout.setOnClickListener(this);
        delegate.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_qq_llayout:
                if (qqBound) {
                    // When loginMode is 3 only a toast is shown. Otherwise the confirmation dialog
                    // opens, and its OK button calls onUnbindQq.
                    if (MyApplication.loginMode == 3) {
                        showToast(getString(R.string.hint_login_QQ_cant_unbind));
                    } else {
                        delegate.unbindQqDialog.show();
                    }
                } else {
                    // A missing name or a missing password gives the same toast; both are needed
                    // because the bind URL sends them.
                    if (userName.equals("unKown")) {
                        showToast(getString(R.string.hint_login_not_phone));
                    } else if (password.equals("unKown")) {
                        showToast(getString(R.string.hint_login_not_phone));
                    } else {
                        // The loading dialog opens before login starts; every login outcome posts
                        // 301 (directly or through 100) to close it.
                        handler.sendEmptyMessage(300);
                        bindQq();
                    }
                }
                break;
            case R.id.account_wechat_llayout:
                if (wechatBound) {
                    if (MyApplication.loginMode == 4) {
                        showToast(getString(R.string.hint_login_Wechat_cant_unbind));
                    } else {
                        delegate.unbindWechatDialog.show();
                    }
                } else {
                    if (userName.equals("unKown")) {
                        showToast(getString(R.string.hint_login_not_phone));
                    } else if (password.equals("unKown")) {
                        showToast(getString(R.string.hint_login_not_phone));
                    } else {
                        handler.sendEmptyMessage(300);
                        bindWechat();
                    }
                }
                break;
            case R.id.account_change_pwd_llayout:
                startActivity(new Intent(this, ReSetPedByPwdActivity.class));
                break;
            default:
                break;
        }
    }

}
