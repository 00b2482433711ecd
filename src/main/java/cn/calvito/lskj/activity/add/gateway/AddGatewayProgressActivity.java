/*
 * Runs gateway network setup in the background and shows the elapsed seconds while it runs.
 * onCreate starts ConfigTask, which builds a GatewayConfigurer from the intent's SSID, BSSID,
 * password and hidden flag and waits on its execute(); meanwhile a Handler ticks timerRunnable
 * once a second on the main thread. If the result reports success, or the gateway count has grown,
 * the password is saved under the SSID and AddGatewaySuccessActivity opens with the device IP.
 * Otherwise, or after 30 ticks, AddGatewayFailedActivity opens. finish and onDestroy both call
 * stopConfig to stop the task, the controller and the timer.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.lskj.activity.add.gateway.config.ConfigController;
import cn.calvito.lskj.activity.add.gateway.config.ConfigResult;
import cn.calvito.lskj.activity.add.gateway.config.GatewayConfigurer;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

public class AddGatewayProgressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set on the worker thread inside configure and read on the main thread by stopConfig and
     * onClick; it is null until the task has built it.
     */
    private ConfigController configController;
    /**
     * Gateway count received in the "num" extra (0 if absent), compared with the live count when
     * setup does not report success.
     */
    private int initialCount;
    private TextView timeText;
    private ConfigTask configTask;
    /**
     * Cleared when a result arrives or the screen stops; the timer re-posts itself only while this
     * is true.
     */
    private boolean running = true;
    private int elapsedSeconds = 0;
    private int intervalMs = 1000;
    private String ssid;
    private String password;
    private Context context;
    private SharedPreferences preferences;
    private Handler handler;
    private void initViews(){
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        timeText=(TextView) findViewById(R.id.tv_add_gateway_used_time);
    }
    private void showFailed() {
        Intent i = new Intent(AddGatewayProgressActivity.this,
                AddGatewayFailedActivity.class);i.putExtra("isChange",true);
        startActivity(i);
        finish();
    }
    @Override
    public void finish() {
        // Every exit from this screen goes through finish, so stopping the work here covers each
        // of them before the activity leaves.
        stopConfig();
        super.finish();
    }
    @Override
    protected void onDestroy() {
        stopConfig();
        super.onDestroy();
    }
    private void stopConfig() {
        this.running = false;
        // Drops pending ticks so timerRunnable cannot open the failure screen after this screen
        // has stopped.
        handler.removeCallbacksAndMessages(null);

        // cancel(true) interrupts the task's worker thread, and the controller is interrupted
        // separately when it has already been built.
        if (this.configTask != null)
            this.configTask.cancel(true);
        if (this.configController != null)
            this.configController.interrupt();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.running=false;
                if (this.configController != null)
                    this.configController.interrupt();
                finish();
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
        setContentView(R.layout.activity_add_gateway_ing);
        initViews();

        preferences = getSharedPreferences("get_share", Context.MODE_PRIVATE);
        context = this;
        Intent i = getIntent();
        this.initialCount = i.getIntExtra("num", 0);
        String ssid = i.getStringExtra("apSsid");
        String password = i.getStringExtra("apPassword");
        String bssid = i.getStringExtra("apBssid");
        String isSsidHiddenStr = i.getStringExtra("isSsidHiddenStr");
        configTask = new ConfigTask();
        // The argument order matches what configure reads: SSID, BSSID, password, hidden flag.
        this.configTask.execute(new String[]{ssid, bssid, password, isSsidHiddenStr});
        handler = new Handler();
        // First tick after one second; each tick schedules the next one.
        handler.postDelayed(timerRunnable, intervalMs);
    }
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (running) {
                    // The next tick is scheduled before the display update, so ticks continue once
                    // a second until running turns false.
                    handler.postDelayed(this, intervalMs);
                }
                // Shows the value first, then increments it. The first tick shows "0S"; after the
                // tick that shows "29S", the counter reaches 30 and the failure screen opens,
                // about 30 seconds after start.
                timeText.setText(Integer.toString(elapsedSeconds++) + "S");
                if (elapsedSeconds == 30)
                    showFailed();
                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };


    public class ConfigTask extends AsyncTask<String, Void, ConfigResult> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the AsyncTask worker thread and stores the SSID and password on the activity so
         * handleResult can save them later.
         */
        protected ConfigResult configure(String... args) {
            AddGatewayProgressActivity.this.ssid = args[0];
            String bssid = args[1];
            AddGatewayProgressActivity.this.password = args[2];
            // Only the exact string "YES" means hidden; the password screen always sends "NO".
            boolean isSsidHidden = args[3].equals("YES");

            AddGatewayProgressActivity.this.configController = new GatewayConfigurer(AddGatewayProgressActivity.this.ssid, bssid, AddGatewayProgressActivity.this.password, isSsidHidden, AddGatewayProgressActivity.this.context);
            return AddGatewayProgressActivity.this.configController.execute();
        }

        /**
         * Runs on the main thread after doInBackground returns; a cancelled result opens no screen
         * at all.
         */
        protected void handleResult(ConfigResult result) {
            running = false;
            if (!result.isCancelled())
                if (result.isSuccess()) {
                    // commit writes synchronously, so the password screen will prefill this
                    // password the next time the same SSID is shown.
                    AddGatewayProgressActivity.this.preferences.edit().putString(AddGatewayProgressActivity.this.ssid, AddGatewayProgressActivity.this.password).commit();
                    Intent i = new Intent(AddGatewayProgressActivity.this,
                            AddGatewaySuccessActivity.class);
                    // A null address sends an empty IP, which makes the success screen hide
                    // renaming and offer only a way back.
                    if(result.getInetAddress()==null){
                        i.putExtra("IP","");
                    }else{
                        i.putExtra("IP",DeviceUtils.extractIp(result.getInetAddress().toString()));
                    }
                    startActivity(i);
                    finish();
                } else {
                    // Without a reported success, a gateway list that grew since the password
                    // screen still counts as success: for example, 2 gateways at start and 3 now
                    // leads to the success screen.
                    int newCount = SdkApplication.instance.gatewayList.size()+SdkApplication.instance.localGatewayList.size()+SdkApplication.instance.remoteGatewayList.size();
                    if (newCount > AddGatewayProgressActivity.this.initialCount) {
                        AddGatewayProgressActivity.this.preferences.edit().putString(AddGatewayProgressActivity.this.ssid, AddGatewayProgressActivity.this.password).commit();
                        Intent i = new Intent(AddGatewayProgressActivity.this,
                                AddGatewaySuccessActivity.class);
                        if(result.getInetAddress()==null){
                            i.putExtra("IP","");
                        }else{
                            i.putExtra("IP",DeviceUtils.extractIp(result.getInetAddress().toString()));
                        }
                        startActivity(i);
                        finish();
                    } else
                        showFailed();
                }
        }

        @Override
        protected ConfigResult doInBackground(String... strings) {
            return configure(strings);
        }

        @Override
        protected void onPostExecute(ConfigResult configResult) {
            handleResult(configResult);
        }

    }

}
