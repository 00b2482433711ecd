/*
 * Collects a feedback text plus optional phone and email from the form held by FeedBackView,
 * builds a GET query on the configured base server URL, and submits it through RequestManager.
 * initView sets the title and layout. initData wires the send button and a live
 * remaining-character counter, and onClick checks that the content is not empty before calling
 * submitFeedback. Each dialog shown is stored in the shared dialog field, which finish() dismisses
 * before closing. A success reply shows a thanks dialog, and dismissing it finishes the activity.
 */
package cn.calvito.lskj.activity.detils.feedback;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈
 */
public class FeedBackActivity extends AppCompatActivityPresenter<FeedBackView> implements View.OnClickListener {

    /**
     * Most recently shown dialog, whether validation, failure or success; finish() dismisses it if
     * it is still showing.
     */
    protected AlertDialog dialog;

    /**
     * Each parameter is URL-encoded, so spaces, '&' or Chinese text in the content cannot break
     * the query. software is the project code and installed version joined by '_'. phone falls
     * back to the saved login user name when the field is empty and an account key exists. other
     * carries the current gateway's version and id joined by '_'. An email without '@' stops here
     * with a toast, before any request is sent.
     */
    private void submitFeedback(String content, String phone, String email) {
        String url = ServerConfig.baseUrl + "native/app/feedback/feedback.php?content=" + encodeParam(content) + "&software=" + encodeParam(ServerUrls.projectCode + "_" + getAppVersionName());

        if (!TextUtils.isEmpty(phone)) {
            url = url + "&phone=" + encodeParam(phone);
        } else if (!TextUtils.isEmpty(MyApplication.getInstance().getAccountKey())) {
            url = url + "&phone=" + encodeParam(String.valueOf(PreferenceHelper.getInstance().getString("login_user_name")));
        }

        if (!TextUtils.isEmpty(email)) {
            if (email.contains("@")) {
                url = url + "&email=" + encodeParam(email);
            } else {
                ToastUtils.show("邮箱格式错误");
                return;
            }
        }

        if (MyApplication.getInstance().currentGateway != null) {
            url = url + "&other=" + encodeParam(MyApplication.getInstance().currentGateway.getVer() + "_" + MyApplication.getInstance().currentGateway.getId());
        }
        
        Request request = new Request(url, Request.RequestMethod.GET);
        request.setCallback(new HttpCallback2() {
            @Override
            public void onFailure(AppException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                builder.setMessage("提交失败，请稍候再试:\n" + e.getMessage());
                dialog = builder.show();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // Any reply containing the text "true" counts as accepted; any other reply
                    // shows the generic failure dialog.
                    if (s.contains("true")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                        builder.setMessage("感谢您的意见反馈，我们会尽快处理");
                        dialog = builder.show();
                        // Dismissing the thanks dialog is what closes the feedback screen after a
                        // successful submit.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                FeedBackActivity.this.finish();
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                        builder.setMessage("提交失败，请稍候再试");
                        dialog = builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        RequestManager.getInstance().submit(request);
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is only wrapped as
     * unchecked rather than handled; spaces are encoded as '+'.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads versionName from this app's own package info; if the lookup fails the result stays the
     * empty string, and software then ends with a bare '_'.
     */
    private String getAppVersionName() {
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    @Override
    protected Class<FeedBackView> getDelegateClass() {
        return FeedBackView.class;
    }

    @Override
    protected void initView() {
        super.initView();
        delegate.setTitle(getString(R.string.feedback_txt));
        delegate.setLayout(R.layout.activity_feed_back);
    }

    @Override
    protected void initData() {
        // The send button is routed to onClick, which acts only when the clicked view has the send
        // button's id.
        delegate.sendButton.setOnClickListener(this);
        delegate.contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //不用管，用不到
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts against a 400-character budget: with 150 characters typed the label reads
                // 可输入文字250字.
                int length = delegate.contentEdit.getText().toString().length();
                delegate.contentSizeText.setText("可输入文字" + (400 - length) + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {
                //不用管，用不到
            }
        });
    }

    @Override
    public void finish() {
        // Dismissing first keeps a showing dialog from outliving the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_feed_back_send) {
            String content = delegate.contentEdit.getText().toString();
            // 判断意见内容是否为空
            if (TextUtils.isEmpty(content)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("反馈内容不能为空");
                dialog = builder.show();
            } else {
                // 提交意见反馈
                String contact = delegate.phoneEdit.getText().toString();
                String email = delegate.emailEdit.getText().toString();
                // Phone and email may be blank; submitFeedback decides which of them join the
                // query and rejects an email lacking '@'.
                submitFeedback(content, contact, email);
            }
        }
    }
}
