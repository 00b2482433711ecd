/*
 * Shows a static voice help screen with a back control. Leaving through finish, by the back
 * control or the back key, restarts FloatBallService with should_show_dialog set to true.
 */
package cn.calvito.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.calvito.lskj_base.ui.StatusBarUtils;
import com.huayilighting.smart.R;

public class VoiceHelpActivity extends Activity {


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the service is started on every exit that goes through
        // finish.
        Intent service = new Intent(this, FloatBallService.class);
        service.putExtra("should_show_dialog",true);
        startService(service);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_voice_help);
        initViews();
        initData();
        initAnimation();
    }

    private void initViews() {
        //初始化控件及事件绑定

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {//返回事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
    }

    private void initAnimation() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
