/*
 * Walks the user through adding devices via the current LAN gateway held in the shared
 * `SdkApplication` instance. `onCreate` builds the first-step view and records the size of the
 * shared device list as a baseline. The Next button sends a safe reset to the gateway, switches to
 * the second step and shows how many devices were added since that baseline. `listener` is
 * registered in `onResume` and unregistered in `onStop`, and it refreshes the count while the
 * screen is in the foreground. The No button and `onDestroy` both send a plain reset to the
 * gateway.
 */
package cn.calvito.lskj.activity.add.device;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.listener.LanResultListener;
import cn.calvito.le_android_sdk.LAN.LanGatewayController;
import cn.calvito.le_android_sdk.LAN.LanListenerManager;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.add.dialog.AddFailedDialog;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tipText;
    private TextView tipTextThreeTimes;
    private ImageView tipImage;
    private LinearLayout progressLayout;
    private Button yesButton;
    private Button noButton;
    private Button nextButton;
    private TextView addNumText;

    /**
     * Baseline size of the shared device list, taken once in `onCreate`; the count shown is the
     * current size minus this, so 5 at open and 7 now displays 2.
     */
    private int newDeviceAddNum;

    /**
     * Binds the return, Next, No and Yes views to this activity's `onClick`, then hides the
     * progress row, the repeat tip and the Yes/No buttons so only the first step and Next are
     * visible.
     */
    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        tipImage = findViewById(R.id.iv_add_device_tip_img);
        progressLayout = findViewById(R.id.add_progress);
        addNumText = findViewById(R.id.add_num);
        tipText = findViewById(R.id.tv_add_device_tip_text);
        tipTextThreeTimes = findViewById(R.id.tv_add_device_tip_text_three_times);
        nextButton = findViewById(R.id.btn_add_device_tip_next);
        nextButton.setOnClickListener(this);
        noButton = findViewById(R.id.btn_add_device_tip_no);
        noButton.setOnClickListener(this);
        yesButton = findViewById(R.id.btn_add_device_tip_yes);
        yesButton.setOnClickListener(this);

        progressLayout.setVisibility(View.GONE);
        tipTextThreeTimes.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);

    }

    /**
     * Runs in `onCreate` after the views exist and before `onResume` registers `listener`, so the
     * baseline is set before any refresh can use it.
     */
    private void recordDeviceCount() {
        newDeviceAddNum = SdkApplication.instance.deviceList.size();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_device_tip_next:

                // The second step swaps the tip image and text, shows the progress row and repeat
                // tip, replaces Next with Yes/No, and fills in the count immediately so it is
                // shown before any result arrives.
                LanGatewayController.getInstance().sendSafeReset(SdkApplication.instance.currentGateway);
                tipImage.setBackgroundResource(R.drawable.icon_switchon);
                tipText.setText(getString(R.string.AddDeviceActivity_tip_step_second));
                progressLayout.setVisibility(View.VISIBLE);
                tipTextThreeTimes.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                noButton.setVisibility(View.VISIBLE);
                yesButton.setVisibility(View.VISIBLE);
                // Same formula as `listener`; it is negative if the shared list shrank below the
                // baseline.
                int add_num = SdkApplication.instance.deviceList.size() - newDeviceAddNum;
                addNumText.setText(getString(R.string.AddDeviceSuccessDialog_showAddNum_1) + add_num + getString(R.string.AddDeviceSuccessDialog_showAddNum_3));

                break;
            case R.id.btn_add_device_tip_no:
                // Sends a reset before showing the failure dialog; whether this activity then
                // finishes depends on which button the user presses in that dialog.
                LanGatewayController.getInstance().sendReset(SdkApplication.instance.currentGateway);

                AddFailedDialog dialog = new AddFailedDialog(AddDeviceActivity.this);
                dialog.show();

                break;

            case R.id.btn_add_device_tip_yes:

                // Finishing leads to `onDestroy`, which still sends a reset to the gateway.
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
        setContentView(R.layout.activity_add_device);
        initViews();
        recordDeviceCount();
    }

    @Override
    protected void onDestroy() {
        // Sends a reset whichever path closed the screen, including Yes and return. It also
        // unregisters again, since `onStop` already did so in the normal lifecycle.
        LanGatewayController.getInstance().sendReset(SdkApplication.instance.currentGateway);
        LanListenerManager.getInstance(this).unregisterListener(listener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in `onStop`, so count updates only arrive between resume and
        // stop.
        LanListenerManager.getInstance(this).registerListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LanListenerManager.getInstance(this).unregisterListener(listener);
    }


    /**
     * Only result code 1 is acted on; all other codes and `valueObj` are ignored.
     */
    public LanResultListener listener = new LanResultListener() {
        @Override
        public void handleResult(Object valueObj, int errorcode) {
            // result code 1: refresh the number of newly added devices
            if (errorcode == 1) {
                int add_num = SdkApplication.instance.deviceList.size() - newDeviceAddNum;
                addNumText.setText(getString(R.string.AddDeviceSuccessDialog_showAddNum_1) + add_num + getString(R.string.AddDeviceSuccessDialog_showAddNum_3));
            }
        }
    };

}
