/*
 * Encodes a gateway's id, name and access code, together with a Wi-Fi SSID and password, into a QR
 * image as Gson JSON. onCreate fills the gateway part of qrData from the "info" extra.
 * fillWifiInfo then prefills the SSID from the current Wi-Fi connection and the password from the
 * "get_share" preferences, keyed by that SSID. The generate button checks the trimmed password
 * length: empty asks for confirmation, one to seven characters warns and hides any code, and eight
 * or more generates at once. A restored password of eight or more characters generates the code
 * during onCreate.
 */
package cn.calvito.lskj.activity.detils.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.utils.QrCodeEncoder;
import cn.calvito.lskj.utils.ToastHelper;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

import org.bouncycastle.util.encoders.Hex;

public class XiaobiaoQrActivity extends AppCompatActivity {

    private ImageView qrImageView;
    private EditText wifiNameInput;
    private EditText wifiPwdInput;
    /**
     * Preference file "get_share", which maps SSID text to a saved password.
     */
    private SharedPreferences prefs;
    private Button goneButton;
    private ScrollView scrollView;
    /**
     * Built once in onCreate; generateQr only overwrites its company, SSID and password, so the
     * gateway fields set at creation stay in place.
     */
    private QrData qrData;

    private void fillWifiInfo() {

        Context mContext = getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Without a Wi-Fi connection, the SSID field keeps whatever text it already has and the
        // password lookup uses that text.
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // From API 17 a readable SSID is reported wrapped in double quotes, which are
                // stripped here; e.g. "\"Home\"" becomes Home.
                if ((Build.VERSION.SDK_INT >= 17) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.replaceAll("^\"|\"$", "");
                }
                wifiNameInput.setText(ssid);
                wifiNameInput.setSelection(ssid.length());
            }
        }

        String savedPassword = prefs.getString(wifiNameInput.getText().toString(), "");
        wifiPwdInput.requestFocus();
        // With a saved password the keyboard is hidden because nothing needs typing; otherwise the
        // password field keeps focus for input.
        if (savedPassword.length() > 0) {
            wifiPwdInput.setText(savedPassword);
            wifiPwdInput.setSelection(savedPassword.length());
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(wifiPwdInput.getWindowToken(), 0);
        } else {
            wifiPwdInput.requestFocus();
        }
    }

    private void generateQr() {
        // The company value here replaces the empty string set in onCreate.
        qrData.setCompany("acme");
        qrData.setSsid(wifiNameInput.getText().toString());
        // The password is encoded untrimmed, while the length checks use the trimmed text.
        qrData.setPsw(wifiPwdInput.getText().toString());
        try {
            int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            int len = (int) (width * 0.7);
            Gson gson = new Gson();
            String content = gson.toJson(qrData);
            Bitmap bitmap = QrCodeEncoder.createQrCode(content, len, len, null);
            qrImageView.setImageBitmap(bitmap);
            qrImageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast(getApplicationContext(), R.string.share_un_know_error);
        }
    }

    /**
     * Type 1 lets the user cancel or continue and generate with an empty password; type 2 offers
     * only confirm and hides any earlier code; any other value shows a dialog with just the title.
     */
    public void showHintDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint_txt);
        if (type == 1) {
            builder.setMessage(R.string.hint_your_pwd_empty);
            builder.setNegativeButton(R.string.cancel_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.next_step_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    generateQr();
                }
            });
        } else if (type == 2) {
            builder.setMessage(R.string.hint_input_pwd_to_short);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    qrImageView.setVisibility(View.GONE);
                }
            });
        }

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_xiaobiao_qr);
        prefs = getSharedPreferences("get_share", Context.MODE_PRIVATE);
        qrData = new QrData();
        GatewayInfo info = (GatewayInfo) getIntent().getSerializableExtra("info");
        qrData.setCompany("");
        qrData.getData().setName(info.getTitle());
        qrData.getData().setId(info.getId());
        // The code is filled only for a bound gateway found in the app's gateway list, and is
        // empty otherwise. Each byte becomes two lowercase hex characters, key first and then IV,
        // so a 16-byte key and a 16-byte IV give 64 characters.
        if (info.isBind() && MyApplication.instance.gatewayList.contains(info)) {
            String keyCode = new String(Hex.encode(info.getNewKey())) + new String(Hex.encode(info.getNewIv()));
            qrData.getData().setCode(keyCode);
        } else {
            qrData.getData().setCode("");
        }

        scrollView = (ScrollView) findViewById(R.id.sv_all);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) XiaobiaoQrActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(XiaobiaoQrActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                return false;
            }
        });
        qrImageView = (ImageView) findViewById(R.id.sharePre_activity_img);
        wifiNameInput = (EditText) findViewById(R.id.edit_wifi_name);
        goneButton = (Button) findViewById(R.id.edit_gone);
        wifiPwdInput = (EditText) findViewById(R.id.edit_wifi_password);
        findViewById(R.id.tv_toQR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pwdLen = wifiPwdInput.getText().toString().trim().length();
                if (pwdLen == 0) {
                    showHintDialog(1);
                } else if (pwdLen < 8) {
                    showHintDialog(2);
                } else {
                    generateQr();
                }
            }
        });
        fillWifiInfo();
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after fillWifiInfo, so a restored password can produce the code without a tap.
        if (wifiPwdInput.getText().toString().trim().length() >= 8) {
            generateQr();
        }

    }
}
