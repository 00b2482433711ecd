/*
 * Runs a 60-second countdown on the waiting sub-page. startCountdown starts a background thread
 * that posts tick to the UI thread once per second, and tick decrements remainingSeconds, shows it
 * as text and cycles a three-frame progress image. At zero, tick sets stopped and reports the
 * timeout through the optional TimeoutListener rather than acting itself. showTimeoutDialog is a
 * separate public method whose confirm button sends the host LC_DeviceAddActivity back to its
 * first step. The shared stopped flag ends the loop and suppresses further ticks once set, and
 * startCountdown never clears it.
 */
package com.lorreno.demo.manager.device.step;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.lorreno.demo.manager.LC_DeviceAddActivity;
import com.lorreno.demo.page.BasePage;

public class WaitStepPage extends BasePage {

    // 剩余时间
    private int remainingSeconds = 60;
    private ImageView progressImage;
    private TextView timeText;
    public boolean stopped = false;
    private final int TOTAL_SECONDS = 60;
    /**
     * May stay null; tick then ends the countdown without reporting it.
     */
    private TimeoutListener listener;
    public WaitStepPage(Activity activity) {
        super(activity);
    }

    @Override
    public View createView2() {
        contentView = View.inflate(activity, R.layout.page_step_one_three, null);
        progressImage = (ImageView) contentView.findViewById(R.id.iv_adddevice_progeress);
        timeText = (TextView) contentView.findViewById(R.id.tv_add_time_lc);
        return contentView;
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public TimeoutListener getListener()
    {
        return listener;
    }

    public void startCountdown() {
        remainingSeconds = TOTAL_SECONDS;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Posts before sleeping, so the first tick runs right away and shows 59s at
                    // the start.
                    while (remainingSeconds > 0 && !stopped) {
                        if (!stopped)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tick();
                                }
                            });

                        sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public void stop() {
        stopped = true;
    }

    private void tick() {
        // Rechecked on the UI thread, since stop() may run after a tick was posted.
        if (!stopped)
            if (--remainingSeconds > 0) {
                timeText.setText(remainingSeconds + "s");
                // Frames cycle by remainder: 59 leaves 2 and frame 01, 58 leaves 1 and frame 02,
                // 57 leaves 0 and frame 03.
                if (remainingSeconds % 3 == 0) {
                    progressImage.setImageResource(R.drawable.adddevice_progeress_bluepoint03);
                } else if (remainingSeconds % 3 == 1) {
                    progressImage.setImageResource(R.drawable.adddevice_progeress_bluepoint02);
                } else if (remainingSeconds % 3 == 2) {
                    progressImage.setImageResource(R.drawable.adddevice_progeress_bluepoint01);
                }
            } else {
                // Setting both stopped and -1 ends the loop, so the timeout is reported once and
                // any ticks already posted do nothing.
                stopped =true;
                remainingSeconds = -1;
                if(listener != null)
                    listener.onTimeout();
            }
    }

    public void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hint_txt);
        builder.setMessage(R.string.hint_config_time_out);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requires the activity to be an LC_DeviceAddActivity; any other activity makes
                // this cast throw.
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

    public  interface TimeoutListener{
        void onTimeout();
    }
}
