/*
 * Links a QQ or WeChat login to an app account. The launching intent names the login type and
 * carries the social user's profile, which initView shows and turns into an open id, nickname and
 * gender code. The user then either signs up through SignAndBindActivity or enters an existing
 * phone and password, which bindAccount sends as a GET request. The callback reports back through
 * the handler with code 200 or 201. Both paths end by returning a phone and password to the caller
 * with result code 301 and finishing.
 */
package cn.calvito.lskj.activity.bindother;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.lskj.activity.signup.SignAndBindActivity;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.qq.QQUserInfo;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.UserApi;
import cn.calvito.lskj.weixin.WeiXinUserInfo;

import com.huayilighting.smart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BindAccountActivity extends AppCompatActivityPresenter<BindAccountView> implements View.OnClickListener {
    private ImageLoader imageLoader;

    private String openId;
    private String loginType;
    /**
     * Query-parameter name for openId in the bind request; initView switches it to the WeChat key
     * for non-QQ logins.
     */
    private String openIdKey = "qq_openid";
    /**
     * Filled from the edit boxes just before bindAccount runs, and read again by the handler to
     * return the credentials.
     */
    private String phone;
    private String password;

    private String nickname;
    private String gender;


    private void showQqUserInfo(QQUserInfo qqUserInfo) {
        imageLoader.displayImage(qqUserInfo.getFigureurl(), delegate.avatar);
        delegate.nickname.setText(qqUserInfo.getNickname());
    }

    private void showWeiXinUserInfo(WeiXinUserInfo userInfo) {
        imageLoader.displayImage(userInfo.getHeadimgurl(), delegate.avatar);
        delegate.nickname.setText(userInfo.getNickname());
    }

    private void bindAccount(String name, String pwd) {

        // These defaults keep the raw values if UTF-8 encoding throws, so the request is still
        // built.
        String nikename = nickname;
        String encodedPwd = pwd;
        try {
            // Encoding lets spaces and reserved characters travel in the query: a password "a b&c"
            // becomes "a+b%26c" and cannot split into a second parameter.
            nikename = URLEncoder.encode(nickname, "utf-8");
            encodedPwd = URLEncoder.encode(pwd, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The request has the shape
        // IOTServer/user/bind?userId=phone&password=pwd&key=openId&sex=code&name=nickname, where
        // key is qq_openid or wechat_openid.
        final String url = ServerUrls.baseUrl + "IOTServer/user/bind?userId=" + name + "&password=" + encodedPwd + "&"
                + openIdKey + "=" + openId
                + "&sex=" + gender
                + "&name=" + nikename;

        try {
            UserApi.sendGetRequestWithCallback(url,new HttpCallback2(){


                @Override
                public void onFailure(AppException appException) {

                    // Network failures and error replies both end in code 201, so the user sees
                    // the same failure toast either way.
                    handler.sendEmptyMessage(201);
                }

                @Override
                public void onSuccess(String response) {
                    // A successful HTTP reply can still carry an application error, so the body is
                    // parsed and checked; its message is shown before the generic failure toast.
                    cn.calvito.lskj.base.Error error = ErrorUtils.toError(response);
                    if (!error.isOk()) {
                        showToast(error.getMsg());
                        handler.sendEmptyMessage(201);
                    }else{
                        handler.sendEmptyMessage(200);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(201);
        }


    }

    /**
     * Created with the activity, so callback results are handled on that thread, where the UI can
     * be changed and the activity finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    showToast(getString(R.string.activity_bind_sccuess));
                    Intent intent = new Intent();
                    intent.putExtra("login_user_name", phone);
                    intent.putExtra("login_password", password);
                    // Result code 301 with the typed phone and password lets the caller log in
                    // with them.
                    setResult(301, intent);
                    finish();
                    break;
                case 201:
                    showToast(getString(R.string.activity_bind_account_error));
                    break;
            }
        }
    };

    @Override
    protected Class<BindAccountView> getDelegateClass() {
        return BindAccountView.class;
    }

    @Override
    protected void initView() {
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        loginType = intent.getStringExtra("LoginType");
        // Any login type other than "QQ" is treated as WeChat, with a different extra key and
        // gender field.
        if (loginType.equals("QQ")) {
            QQUserInfo qqUserInfo = (QQUserInfo) intent.getSerializableExtra("QQUser");
            if (qqUserInfo != null) {
                showQqUserInfo(qqUserInfo);
                openId = qqUserInfo.getOpenID();
                openIdKey = "qq_openid";
                nickname = qqUserInfo.getNickname();
                // Gender becomes "0" when the QQ gender string equals the fixed value, and "1" for
                // any other string.
                if (qqUserInfo.getGender().equals("男")) {
                    gender="0";
                } else {
                    gender="1";
                }
            }

        } else {
            WeiXinUserInfo weiXinUserInfo = (WeiXinUserInfo) intent.getSerializableExtra("WeChatUser");
            if (weiXinUserInfo != null) {
                showWeiXinUserInfo(weiXinUserInfo);
                openId = weiXinUserInfo.getOpenID();
                openIdKey = "wechat_openid";
                nickname = weiXinUserInfo.getNickname();
                // A WeChat sex of 1 maps to "0"; every other value, 0 included, maps to "1".
                if (weiXinUserInfo.getSex() == 1) {
                    gender="0";
                } else {
                    gender="1";
                }
            }

        }
    }

    @Override
    protected void initData() {
        delegate.setOnClickListeners(this,
                R.id.bind_no_have_txt,
                R.id.bind_have_txt, R.id.bind_sign_up_btn, R.id.bind_account_btn);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-up screen's request 100 with result 101 is acted on; its credentials are
        // forwarded with the same 301 result used after binding.
        if (requestCode == 100&&resultCode== 101){
            Intent i =new Intent();
            i.putExtra("login_user_name", data.getStringExtra("login_user_name"));
            i.putExtra("login_password",  data.getStringExtra("login_password"));
            setResult(301, i);
            finish();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_sign_up_btn:
                Intent intent = new Intent(this, SignAndBindActivity.class);
                if (loginType.equals("QQ")) {
                    // TYPE carries the login kind to the sign-up screen: 1 for QQ, 2 otherwise.
                    intent.putExtra("TYPE", 1);
                } else {
                    intent.putExtra("TYPE", 2);
                }
                startActivityForResult(intent, 100);
                break;
            case R.id.bind_account_btn:
                phone = delegate.phoneEdit.getText().toString();
                password = delegate.pwdEdit.getText().toString();

                // The checks run in order and stop at the first error. The phone must be exactly
                // 11 characters, so a 10-character entry shows the format error and sends nothing.
                if (TextUtils.isEmpty(phone)) {
                    delegate.phoneEdit.setError(getString(R.string.sign_up_phone_is_empty));
                } else if (phone.length() != 11) {
                    delegate.phoneEdit.setError(getString(R.string.sign_up_phone_error));
                } else if (TextUtils.isEmpty(password)) {
                    delegate.pwdEdit.setError(getString(R.string.sign_up_pwd_is_empty));
                } else {
                    bindAccount(phone, password);
                }
                break;
            case R.id.bind_no_have_txt:
                // The two tabs swap visibility and colour: the chosen label takes the primary
                // colour and the other takes txt666.
                delegate.noAccountLayout.setVisibility(View.VISIBLE);
                delegate.haveAccountLayout.setVisibility(View.GONE);
                delegate.noAccountText.setTextColor(getResources().getColor(R.color.colorPrimary));
                delegate.haveAccountText.setTextColor(getResources().getColor(R.color.txt666));
                break;
            case R.id.bind_have_txt:
                delegate.noAccountLayout.setVisibility(View.GONE);
                delegate.haveAccountLayout.setVisibility(View.VISIBLE);
                delegate.haveAccountText.setTextColor(getResources().getColor(R.color.colorPrimary));
                delegate.noAccountText.setTextColor(getResources().getColor(R.color.txt666));
                break;
        }
    }
}
