/*
 * Shows a one-pixel window pinned to the top-left corner that ends itself with RESULT_OK as soon
 * as the app goes to the background or the activity is restarted; the app-wide visibility listener
 * is added in onCreate and removed both on the hidden path and in onDestroy.
 */
package cn.calvito.lskj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;

public class LiveActivity extends Activity {
    private MyApplication.AppVisibilityListener finishListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // A 1 by 1 pixel size at offset 0,0 from the top-left gravity makes the window practically
        // invisible.
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);

        finishListener = new MyApplication.AppVisibilityListener() {
            @Override
            public void onAppVisible() {
            }

            @Override
            public void onAppHidden() {
                ((MyApplication) getApplication()).removeAppVisibilityListener(finishListener);
                // The listener unregisters itself before finishing so a later hidden event cannot
                // finish the activity a second time.
                setResult(RESULT_OK);
                finish();
            }
        };
        ((MyApplication) getApplication()).addAppVisibilityListener(finishListener);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeAppVisibilityListener(finishListener);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // close as soon as the activity is restarted
        setResult(RESULT_OK);
        finish();
        super.onRestart();
    }
}
