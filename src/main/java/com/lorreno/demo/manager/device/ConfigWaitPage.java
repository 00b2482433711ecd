/*
 * Runs a 40-second countdown page for device configuration. startCountdown starts a background
 * thread that posts tick to the UI thread once per second. tick decrements remainingSeconds, shows
 * it as text and cycles a three-frame progress image. At zero, tick shows a non-cancelable timeout
 * dialog whose confirm button returns the host LC_DeviceAddActivity to its first step. The stopped
 * flag is shared by the thread, tick and the dialog; once set, it ends the loop and blocks further
 * ticks.
 */
package com.lorreno.demo.manager.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.lorreno.demo.manager.LC_DeviceAddActivity;
import com.lorreno.demo.page.BasePage;

public class ConfigWaitPage extends BasePage {

    // 剩余时间
    private int remainingSeconds = 40;
    private ImageView progressImage;
    private TextView timeText;
    /**
     * Public, and never reset to false by startCountdown, so after stop() or the timeout dialog a
     * later startCountdown posts no ticks.
     */
    public boolean stopped = false;
    private final  int TOTAL_SECONDS = 40;

    public ConfigWaitPage(Activity activity)
    {
        super(activity);
    }

    @Override
    public View createView2()
    {
        contentView = View.inflate(activity, R.layout.page_step_two, null);
        progressImage = (ImageView) contentView.findViewById(R.id.iv_adddevice_progeress);
        timeText = (TextView) contentView.findViewById(R.id.tv_add_time_lc);
        return contentView;
    }

    public void startCountdown()
    {
        // Resets the count so a restarted countdown begins again from 40.
        remainingSeconds = TOTAL_SECONDS;
        new Thread()
        {
            @Override
            public void run()
            {
                try {
                    while(remainingSeconds > 0 && !stopped)
                    {
                        // Sleeping before posting means the first visible update, 39s, appears one
                        // second after the start.
                        Thread.sleep(1000);
                        if (!stopped)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tick();
                                }
                            });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public void stop()
    {
        stopped = true;
    }

    private void tick()
    {
        // Checked again on the UI thread because stop() may run between posting and running this
        // tick.
        if (!stopped)
        if (--remainingSeconds > 0)
        {
            timeText.setText(remainingSeconds + "s");
            // Frames cycle by remainder: 39 gives 0 and frame 03, 38 gives 2 and frame 01, 37
            // gives 1 and frame 02, then it repeats.
            if (remainingSeconds % 3 == 0) {
                progressImage.setImageResource(R.drawable.adddevice_progeress_bluepoint03);
            } else if (remainingSeconds % 3 == 1) {
                progressImage.setImageResource(R.drawable.adddevice_progeress_bluepoint02);
            } else if (remainingSeconds % 3 == 2) {
                progressImage.setImageResource(R.drawable.adddevice_progeress_bluepoint01);
            }
        }
        else
        {
            showTimeoutDialog();
            // Leaving the count below zero makes the loop condition fail, so the thread exits
            // without posting more ticks.
            remainingSeconds = -1;
        }
    }

    public void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hint_txt);
        builder.setMessage(R.string.hint_config_time_out);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requires the page's activity to be an LC_DeviceAddActivity; any other activity
                // makes this cast throw.
                LC_DeviceAddActivity deviceAddActivity = ((LC_DeviceAddActivity) activity);
                stopped = true;
                remainingSeconds = 0;
                deviceAddActivity.backToFirstStep();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
