/*
 * Requests a mini-program share code for the current gateway and shows it as a QR image. The
 * content dialog fills deviceSn, areaSn and sceneSn. The get-code button copies these into a
 * WxAppletCodeBean along with the gateway id, the account token, an effective time five minutes
 * ahead and a 60-minute availability, then POSTs them as a form string. When the response contains
 * "true", the gateway id and the same expiry instant in milliseconds are serialized to JSON and
 * drawn as the QR code.
 */
package cn.calvito.lskj.activity.detils.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.activity.base.BaseAppCompatActivity;
import cn.calvito.lskj.activity.detils.share.select.ShareSelectDialog;
import cn.calvito.lskj.base.WxAppletCodeBean;
import cn.calvito.lskj.utils.QrCodeEncoder;
import cn.calvito.lskj.utils.ToastHelper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareWxAppletActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private ImageView qrImageView;
    private LinearLayout availableTimeLayout;
    private LinearLayout availableContentLayout;
    private TextView selectContentState;
    private Button getCodeButton;
    private ShareSelectDialog contentDialog;
    private WxAppletCodeBean codeBean;
    private AppletCodeInfo appletCode;
    /**
     * These three are set only by the content dialog and stay empty (nothing chosen, as the dialog
     * reports it) until it is confirmed.
     */
    private String deviceSn = "";
    private String areaSn = "";
    private String sceneSn = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_share_wxapplet;
    }

    @Override
    protected void initContent() {
        this.initToolbar("分享到小程序");

        qrImageView = (ImageView) findViewById(R.id.iv_code);
        availableTimeLayout = (LinearLayout) findViewById(R.id.llayout_available_time);
        availableContentLayout = (LinearLayout) findViewById(R.id.llayout_available_content);
        selectContentState = (TextView) findViewById(R.id.tv_select_content_state);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        availableTimeLayout.setOnClickListener(this);
        availableContentLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // A single dialog is created here and reused on every content click.
        contentDialog = new ShareSelectDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_code:
                // A fresh bean is built on every press, so each press sends a new request with the
                // current selections.
                codeBean = new WxAppletCodeBean();
                codeBean.setGatewayId(SdkApplication.instance.currentGateway.getId());
                codeBean.setToken(SdkApplication.instance.getAccountKey());
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Five minutes ahead in epoch milliseconds. The same instant goes to the server
                // formatted as "yyyy-MM-dd HH:mm:ss" in the device's time zone, and into the QR
                // code as raw milliseconds.
                long mTime = System.currentTimeMillis() + 5 * 60 * 1000;
                codeBean.setEffectiveTime(sf.format(new Date(mTime)));
                codeBean.setAvailableTimeMin(60L);
                codeBean.setAvailableDeviceSn(deviceSn);
                codeBean.setAvailableAreaSn(areaSn);
                codeBean.setAvailableSceneSn(sceneSn);

                // The callback reads this field when the response arrives rather than a copy taken
                // now, so a later press replaces what an earlier response encodes.
                appletCode = new AppletCodeInfo();
                appletCode.setGatewayId(codeBean.getGatewayId());
                appletCode.setExpireTime(mTime);
                ToastUtils.showToast(codeBean.toString());
                Request request = new Request(ServerConfig.baseUrl + "native/app/WxApplet/AddWxAppletCode.php", Request.RequestMethod.POST);
                // Values are joined exactly as given, so empty selections produce empty parameters
                // such as "&devices=&area=".
                String str = "gatewayid=" + codeBean.getGatewayId();
                str += "&token=" + codeBean.getToken();
                str += "&devices=" + codeBean.getAvailableDeviceSn();
                str += "&area=" + codeBean.getAvailableAreaSn();
                str += "&scene=" + codeBean.getAvailableSceneSn();
                str += "&effective=" + codeBean.getEffectiveTime();
                str += "&share=" + PreferenceHelper.getInstance().getString("login_user_name");
                // The form body is carried in filePath and ends with availabletime=60.
                request.filePath = str + "&availabletime=" + codeBean.getAvailableTimeMin();
                request.setCallback(new HttpCallback2() {
                    @Override
                    public void onFailure(AppException e) {
                        // Failures are only printed; the screen shows nothing.
                        System.out.println("2.=============== " +e.getMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        System.out.println("1.=============== " +s);
                        // Success means the substring "true" appears anywhere in the body; any
                        // other body leaves the image unchanged.
                        if(s.contains("true")){
                            Gson gson = new Gson();
                            // The SerializedName keys produce JSON such as {"a":"<gateway
                            // id>","b":<expiry millis>}.
                            String json = gson.toJson(appletCode);
                            showQrCode(json);
                        }
                    }
                });
                RequestManager.getInstance().submit(request);
                break;
            case R.id.llayout_available_content:
                // The listener is set again on each click and replaces the previous one on the
                // same dialog.
                contentDialog.setOnShareSelectedListener(new ShareSelectDialog.OnShareSelectedListener() {
                    @Override
                    public void onConfirm(String device, String area, String scene) {
                        deviceSn = device;
                        areaSn = area;
                        sceneSn = scene;

                        // The label changes only when at least one choice is non-empty; otherwise
                        // it keeps its earlier text.
                        if(!TextUtils.isEmpty(deviceSn) || !TextUtils.isEmpty(areaSn) || !TextUtils.isEmpty(sceneSn)){
                            selectContentState.setText("已选择");
                        }
                    }
                });
                contentDialog.show();
                break;
        }
    }

    private void showQrCode(String content) {
        try {
            int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            // The image is 70% of the screen width; a failure shows a toast and closes the screen.
            int len = (int) (width * 0.7);
            Bitmap bitmap = QrCodeEncoder.createQrCode(content, len, len, null);
            qrImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast(getApplicationContext(), R.string.share_un_know_error);
            finish();
        }
    }

    // serialized into the QR code; the JSON keys are "a" and "b"
    class AppletCodeInfo{
        /**
         * Taken from the bean's gateway id, so the QR code and the request name the same gateway.
         */
        @SerializedName("a")
        String gatewayId;
        /**
         * Epoch milliseconds, equal to mTime in onClick.
         */
        @SerializedName("b")
        long expireTime;

        public void setExpireTime(long mTime) {
            expireTime = mTime;
        }

        public void setGatewayId(String id) {
            gatewayId = id;
        }
    }
}
