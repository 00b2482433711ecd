/*
 * Shows a single WebView from the activity_test layout and points it at a fixed add-device help
 * page as soon as the activity is created.
 */
package cn.calvito.lskj.activity.add.device.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.huayilighting.smart.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        WebView wb_test = (WebView) findViewById(R.id.wb_test);
        wb_test.loadUrl("http://app.smart-home.example/native/app/guide/AddDeviceHelp.html");

    }
}
