/*
 * Collects the Wi-Fi name and password for a gateway setup screen. onCreate prefills the password
 * saved in the "get_share" preferences under the current SSID, and onResume refreshes the SSID
 * field from WifiHelper every time the screen returns. sendPassword checks the password length and
 * then, depending on the isChange extra, starts GatewayProgressActivity or
 * AddGatewayProgressActivity with the entered values before closing.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.add.gateway.wifi.WifiHelper;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

public class AddGatewayPasswordActivity extends Activity
        implements View.OnClickListener {
    private WifiHelper wifiInfoProvider;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private Button sendButton;
    /**
     * Total of the three SDK gateway lists at creation; it is passed on as "num" so the progress
     * screen can tell whether the count grew.
     */
    private int gatewayCount;
    private SharedPreferences preferences;
    private Context context;
    private boolean isChange= false;
    private void sendPassword() {
        String ssid = ssidEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String bssid = wifiInfoProvider.getBssid();
        // An empty name is sent on as "unknown" rather than as an empty string.
        if (ssid.length() < 1) ssid = "unknown";
        // An empty password passes, as does any password of 8 or more characters; lengths 1 to 7
        // only show a toast and keep the user here. For example, "abc" is rejected, while "" and
        // "abcdefgh" go through.
        if ((password.length()>0)&&(password.length() < 8)) {//长度小于8
            Toast.makeText(context, getString(R.string.AddGatewayPasswordActivity_password),
                    Toast.LENGTH_SHORT).show();
        } else {
            // True starts GatewayProgressActivity with only the SSID and password; false starts
            // AddGatewayProgressActivity, which also takes the gateway count, the BSSID and the
            // hidden flag.
            if(isChange){
                Intent i = new Intent(this, GatewayProgressActivity.class);
                i.putExtra("apSsid", ssid);
                i.putExtra("apPassword", password);
                startActivity(i);
            }else{
                Intent i = new Intent(this, AddGatewayProgressActivity.class);
                i.putExtra("num", gatewayCount);
                i.putExtra("apSsid", ssid);
                i.putExtra("apBssid", bssid);
                i.putExtra("apPassword", password);
                // Always "NO" from this screen, so the progress screen treats the network as not
                // hidden.
                i.putExtra("isSsidHiddenStr", "NO");
                startActivity(i);
            }
            // Finishing here means the progress, success and failure screens never return to this
            // one through back navigation.
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_password:
                    sendPassword();
                break;
            case R.id.tv_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_gateway_password);
        context=this;
        isChange = getIntent().getBooleanExtra("isChange",false);
        preferences = getSharedPreferences("get_share", Context.MODE_PRIVATE);
        wifiInfoProvider = new WifiHelper(this);
        String startSsid = wifiInfoProvider.getSsid();
        ssidEdit = (EditText) findViewById(R.id.edit_wifi_name);
        passwordEdit = (EditText) findViewById(R.id.edit_wifi_password);
        // The progress screens store the password under its SSID after a success; getString
        // returns "" when nothing is stored, and then the field stays empty.
        String startPassword = this.preferences.getString(startSsid, "");
        if (startPassword.length() > 0)
            passwordEdit.setText(startPassword);
        sendButton = (Button) findViewById(R.id.btn_send_password);
        sendButton.setOnClickListener(this);

        findViewById(R.id.tv_return).setOnClickListener(this);
        // Must be computed the same way as the sum in AddGatewayProgressActivity's result
        // handling, which compares against it.
        gatewayCount = SdkApplication.instance.gatewayList.size()+SdkApplication.instance.localGatewayList.size()+SdkApplication.instance.remoteGatewayList.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ssid = this.wifiInfoProvider.getSsid();

        if (Build.VERSION.SDK_INT >= 17) {

            // The SSID can arrive wrapped in double quotes; the regex strips one leading and one
            // trailing quote, so "\"Home\"" becomes "Home".
            if ((ssid.startsWith("\"")) && (ssid.endsWith("\"")))
                ssid = ssid.replaceAll("^\"|\"$", "");
        }
        // With a known network name, focus moves to the password; otherwise the name field is
        // cleared and focused for manual entry.
        if ((ssid != null) && (ssid.length() > 0)) {
            ssidEdit.setText(ssid);
            this.passwordEdit.requestFocus();
        } else {
            ssidEdit.setText("");
            ssidEdit.requestFocus();
        }
        // True when no SSID was read, so the send button is enabled only when a non-empty SSID is
        // present.
        boolean wifiConnected = TextUtils.isEmpty(ssid);
        sendButton.setEnabled(!wifiConnected);
    }
}
