/*
 * Hosts the first phase of adding a device as three sub-pages in a MyViewPager: Wi-Fi and serial
 * input at index 0, power hints at index 1 and the waiting countdown at index 2. buildSteps
 * creates the pages, installs the adapter and wires the next buttons. The Wi-Fi button validates
 * the inputs before asking the host activity to check the bind status. The power button notifies
 * the activity, moves to index 2 and starts the countdown.
 */
package com.lorreno.demo.manager.device.step;

import android.app.Activity;
import android.view.View;

import com.huayilighting.smart.R;
import com.lorreno.demo.manager.LC_DeviceAddActivity;
import com.lorreno.demo.page.BasePage;
import com.lorreno.demo.page.PagePagerAdapter;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.view.MyViewPager;

import java.util.ArrayList;

public class SetupStepsPage extends BasePage {
    private MyViewPager stepPager;
    private WifiInputPage wifiStep;
    private PowerHintPage powerStep;
    private WaitStepPage waitStep;

    public SetupStepsPage(Activity activity) {
        super(activity);
    }

    @Override
    public View createView2() {
        contentView = View.inflate(activity, R.layout.page_step_one, null);
        stepPager = (MyViewPager) contentView.findViewById(R.id.vp_step_one);
        buildSteps();
        return contentView;
    }

    /**
     * The index must be 0, 1 or 2, as laid out by buildSteps.
     */
    public  void setPage(int i){
        stepPager.setCurrentItem(i);
    }

    public void submitConfig()
    {
        ((LC_DeviceAddActivity) activity).checkBindStatus();
    }

    public WifiInputPage getWifiStep() {
        return wifiStep;
    }

    public WaitStepPage getWaitStep() {
        return waitStep;
    }

    public void buildSteps() {
        ArrayList<BasePage> pages = new ArrayList<BasePage>();
        // The Wi-Fi page is kept across rebuilds, while the power and wait pages are created anew
        // on each call.
        if (wifiStep == null)
            wifiStep = new WifiInputPage(activity);

        pages.add(wifiStep);

        powerStep = new PowerHintPage(activity);
        pages.add(powerStep);

        waitStep = new WaitStepPage(activity);
        pages.add(waitStep);
        // Both pages' nextButton fields are read right after this, so they must already be
        // assigned by their createView2.
        stepPager.setAdapter(new PagePagerAdapter(pages));

        // 添加事件
        wifiStep.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty serial shows a toast, a blank password shows hint
                // 1, and a trimmed password shorter than 8 shows hint 2. For example, "  1234567 "
                // trims to 7 characters and gets hint 2, while "12345678" passes on to
                // submitConfig.
                if (wifiStep.deviceSnEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.show(activity.getString(R.string.hint_number_empty));
                    return;
                }
                LC_DeviceAddActivity deviceAddActivity = ((LC_DeviceAddActivity) activity);
                if (wifiStep.wifiPwdEdit.getText().toString().trim().length() == 0) {
                    // 密码为空
                    deviceAddActivity.showPasswordHint(1);
                    return;
                }
                if (wifiStep.wifiPwdEdit.getText().toString().trim().length() < 8) {
                    // 密码少于8位
                    deviceAddActivity.showPasswordHint(2);
                    return;
                }
                submitConfig();
            }
        });

        powerStep.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LC_DeviceAddActivity) activity).onPowerConfirmed();
                // The countdown starts only after switching to the wait page, from its full 60
                // seconds.
                stepPager.setCurrentItem(2);
                waitStep.startCountdown();
            }
        });
    }
}
