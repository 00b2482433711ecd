/*
 * Base for screens that follow gateway results: callback is registered with the MainServiceHelper
 * singleton in onResume and removed in onStop, so results arrive only between those two calls, and
 * every result it receives is passed on to the subclass's onGatewayMessage.
 */
package cn.calvito.lskj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;

import com.huayilighting.smart.R;

public abstract class BaseWatchActivity extends Activity {

    public abstract void onGatewayMessage(Object resultInfo, int code);

    public BaseCallback callback = new BaseCallback() {
        @Override
        public void handleResult(Object resultInfo, int code) {
            // 1000: the gateway went offline
            if(code == 1000){
                // The toast is shown before the subclass hook runs, so subclasses still receive
                // code 1000 themselves.
                Toast.makeText(BaseWatchActivity.this, R.string.gateway_offline_hint, Toast.LENGTH_LONG).show();
            }
            onGatewayMessage(resultInfo, code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        MainServiceHelper.getInstance(this).registerListener(callback);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MainServiceHelper.getInstance(this).unregisterListener(callback);
        super.onStop();
    }
}
