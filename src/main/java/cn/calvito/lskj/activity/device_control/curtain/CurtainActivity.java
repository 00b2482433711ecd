/*
 * Controls one curtain device. The screen shows two curtain halves that are scaled by animation, a
 * position seekbar with a disabled mirror bar, a percent seekbar and three preset buttons, and it
 * sends every change over the LAN through LanCommander. The device arrives as the "CurtainInfo"
 * intent extra. loadDevice reads the curtain type from the first character of the device's name,
 * and refreshView maps its status and brightness onto the bars, the label and the buttons. User
 * actions change the same DeviceInfo, send it and then animate; animateCurtain sets busy while its
 * stepping thread runs, and gateway updates with flag 117 redraw the screen only while busy is
 * false.
 */
package cn.calvito.lskj.activity.device_control.curtain;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.DialogFactory;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class CurtainActivity extends BaseWatchActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Observer {

    private ImageView ivLeft, ivRight;
    private Button btnOnOff;
    private TextView tvCurtainPercent;

    private TextView titleView;
    private ImageView ivRename;
    private Dialog renameDialog, typeDialog;

    /**
     * sbPosition is the bar the user drags. sbMirror is disabled and is kept at max minus
     * sbPosition's progress, so reading it gives the distance from the far end.
     */
    private SeekBar sbMirror;
    private SeekBar sbPosition;
    private SeekBar sbPercent;
    private Button btnCloseAll, btnOpenHalf, btnOpenAll;

    private DeviceInfo device;
    private ScaleAnimation leftAnim, rightAnim;
    private boolean atMidpoint = true;
    private boolean opening;
    /**
     * lastProgress is the position the halves were last animated to; updateAnimations starts its
     * scale from lastProgress / halfProgress. brightness holds device brightness minus 100 after
     * refreshView, and the value last sent after applyProgress or applyBrightness.
     */
    private int lastProgress, brightness;// 上次滑动距离
    private int maxProgress;// 总滑动距离
    /**
     * Set on the UI thread before animateCurtain's thread starts, and cleared by that thread after
     * its 40 steps. It is volatile so the UI thread sees the clear. While it is true, the control
     * buttons and gateway redraws are skipped.
     */
    private volatile boolean busy;// 是否打开动画

    /**
     * These are the values stored as the first character of the device name and read back by
     * loadDevice.
     */
    private final int TYPE_BOTH = 0, TYPE_LEFT = 1, TYPE_RIGHT = 2;
    private int curtainType;// 窗帘类型
    private RadioButton rbDouble, rbLeft, rbRight;
    /**
     * A position of halfProgress is a scale of 1 (a full-width half); a position of 0 is a scale
     * of 0.
     */
    private float halfProgress;// 一半的边界

    /**
     * Builds a horizontal-only scale (Y stays 1.0) lasting 800 ms that plays once and keeps its
     * end state through fillAfter, so a half stays at its final width until the next animation
     * starts from there. pivotXValue is a fraction of the view's own width: near 0 holds the left
     * edge fixed, near 1 the right edge.
     */
    private ScaleAnimation createScaleAnimation(float fromX, float toX,
                                                float pivotXValue) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, 1.0f,
                1.0f, Animation.RELATIVE_TO_SELF, pivotXValue,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    /**
     * Turns a position (the distance from the nearer end, see onStopTrackingTouch) into a
     * brightness of 1000 minus the position and sends the device; for example, 300 gives 900 - 300
     * + 100 = 700. A result of 100 or less, which means a position of 900 or more, is sent as
     * status "01" with brightness 1000. Otherwise a device in "01" is first switched to "02" and
     * its button relabelled.
     */
    private void applyProgress(float seekToProgress) {
        brightness = (int) ((900 - seekToProgress) + 100);// 计算亮度
        if (device.getStatus().equals("01")) {
            device.setStatus("02");
            btnOnOff.setText(R.string.app_curtain_close);
        }
        if (brightness <= 100) {
            device.setStatus("01");
            brightness = 1000;
        }
        device.setBrightness(brightness);
        LanCommander.getInstance().sendDate(device);
    }

    /**
     * Init all views
     */
    private void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_heard_title);// device name tv

        ivRename = findViewById(R.id.iv_curtain_rename);
        sbMirror = (SeekBar) findViewById(R.id.sb_curtain_1);
        sbPosition = (SeekBar) findViewById(R.id.sb_curtain_2);
        // The mirror bar only displays a value; code sets it from sbPosition.
        sbMirror.setClickable(false);
        sbMirror.setEnabled(false);
        sbPosition.setOnSeekBarChangeListener(this);
        ivLeft = (ImageView) findViewById(R.id.iv_curtain_left);
        ivRight = (ImageView) findViewById(R.id.iv_curtain_right);
        btnOnOff = (Button) findViewById(R.id.btn_curtain_on_off);
        btnOnOff.setOnClickListener(this);

        ivRename.setOnClickListener(this);
        titleView.setOnClickListener(this);
        btnCloseAll = findViewById(R.id.btn_curtain_cloes_all);
        btnOpenHalf = findViewById(R.id.btn_curtain_open_half);
        btnOpenAll = findViewById(R.id.btn_curtain_open_all);
        tvCurtainPercent = findViewById(R.id.tv_curtain_percent);
        sbPercent = findViewById(R.id.sb_curtain_new);

        btnCloseAll.setOnClickListener(this);
        btnOpenHalf.setOnClickListener(this);
        btnOpenAll.setOnClickListener(this);
        sbPercent.setOnSeekBarChangeListener(createSeekListener());

        // Both values are read once here from the layout's max, and loadDevice and refreshView
        // depend on them, which is why onCreate calls initViews first.
        maxProgress = sbPosition.getMax();
        halfProgress = maxProgress / 2.0f;
        renameDialog = DialogUtils.createEditNameDialog(this, getString(R.string.rename_txt), getString(R.string.hint_input_name));
        renameDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText nameEdit = renameDialog.findViewById(R.id.dialog_edit_name_edit);
                String name = nameEdit.getText().toString().trim();
                // The limit counts encoded bytes, not characters. Android's default charset is
                // UTF-8, so 15 ASCII characters pass but six CJK characters (18 bytes) are
                // rejected.
                if (name.getBytes().length > 15) {
                    nameEdit.requestFocus();
                    nameEdit.setError(getString(R.string.hint_less_word));
                    return;
                } else {
                    if (!DeviceUtils.isSafeName(name)) {
                        nameEdit.requestFocus();
                        nameEdit.setError(getString(R.string.hint_rename_error));
                        return;
                    }
                }
                if (device != null) {
                    // The first character of the name stores the curtain type, which loadDevice
                    // reads back, so the current type leads the new name.
                    device.setName(curtainType + name);
                    LanCommander.getInstance().sendSetName(device);
                    // The input is cleared only after a send, so the dialog opens empty next time.
                    // With no device the dialog is still dismissed.
                    nameEdit.setText("");
                }
                renameDialog.dismiss();
            }
        });
    }

    @NonNull
    private SeekBar.OnSeekBarChangeListener createSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            private boolean userDragging;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the seekbar is changed by the user will be processed
                userDragging = fromUser;
                // Progress under 10 becomes at most 90 once onStopTrackingTouch multiplies it by
                // 10, and applyBrightness sends that as closed, so the label shows 0% instead of
                // the raw percent.
                if (seekBar.getProgress() < 10) {
                    tvCurtainPercent.setText("0%");
                } else {
                    tvCurtainPercent.setText(seekBar.getProgress() * 100 / seekBar.getMax() + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar clears every preset highlight. On release one is selected again
                // only if the sent result is closed, 500 or 1000.
                resetSwitchBackgrounds();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvCurtainPercent.setText(seekBar.getProgress() * 100 / seekBar.getMax() + "%");
                // userDragging holds fromUser from the last progress change, so a release that
                // followed no user move sends nothing.
                if (userDragging) {
                    userDragging = false;
                    // Multiplying by 10 maps 0..100 onto the 0..1000 brightness scale: 50 gives
                    // 500 (the half preset), 100 gives 1000, and 8 gives 80, which applyBrightness
                    // sends as closed.
                    applyBrightness(seekBar.getProgress() * 1000 / 100);
                    // This is checked after applyBrightness, so status and brightness are the
                    // values that were just sent.
                    if (device.getStatus().equals("02")) {
                        int b = device.getBrightness();
                        if (b == 1000) {
                            btnOpenAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                        } else if (b == 500) {
                            btnOpenHalf.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                        }
                    } else {
                        // Sent closed: the label and the on/off button show it at once, as
                        // applyBrightness does for an opening.
                        tvCurtainPercent.setText("0%");
                        btnOnOff.setText(R.string.app_curtain_open);
                        btnCloseAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                    }
                }
            }
        };
    }

    /**
     * Uses the same rule as applyProgress but takes the brightness directly on the 0..1000 scale.
     * For example, 500 is sent as status "02" with 500, and 0 as status "01" with 1000. The halves
     * are not animated here; refreshView moves them when a flag-117 gateway message arrives.
     */
    private void applyBrightness(float brightness) {
        this.brightness = (int) brightness;
        if (device.getStatus().equals("01")) {
            device.setStatus("02");
            btnOnOff.setText(R.string.app_curtain_close);
        }
        if (this.brightness <= 100) {
            device.setStatus("01");
            this.brightness = 1000;
        }
        device.setBrightness(this.brightness);
        LanCommander.getInstance().sendDate(device);
    }

    /**
     * The target scale is progress / halfProgress, clamped to 0..1, and the start scale is
     * lastProgress / halfProgress; progress is then stored as lastProgress for the next call. For
     * example, with halfProgress 900, lastProgress 900 and progress 450, the halves go from 1.0 to
     * 0.5.
     */
    private void updateAnimations(float progress) {
        float leftFrom = progress * 1.0f / halfProgress;
        float rightFrom = (lastProgress * 1.0f) / halfProgress;
        float to;
        if (leftFrom > 1) {
            to = 1;
        } else if (leftFrom < 0) {
            to = 0;
        } else {
            to = leftFrom;
        }
        // Pivots of 0.01 and 0.99 keep the left image's left edge and the right image's right edge
        // fixed, so each half shrinks toward its own side.
        leftAnim = createScaleAnimation(rightFrom, to, 0.01f);
        rightAnim = createScaleAnimation(rightFrom, to, 0.99f);
        startAnimations();
        lastProgress = (int) progress;
    }

    /**
     * Takes the device from the intent only if none is held yet, so later calls redraw the current
     * object. It runs from onCreate and again after the type dialog's OK, and each run builds a
     * new type dialog.
     */
    private void loadDevice() {
        if (device == null)
            device = (DeviceInfo) getIntent().getSerializableExtra("CurtainInfo");
        if (device != null) {
            titleView.setText(DeviceUtils2.getDisplayName(this, device));
            try {
                String name = device.getName();
                // The type is the first character of the name read as a number. A one-character
                // name leaves the type unchanged. A non-numeric first character
                // (NumberFormatException) or a null name falls back to TYPE_BOTH, and a digit
                // outside 0..2 reaches the switches' default handling.
                if (name.length() > 1) {
                    curtainType = Integer.valueOf(name.substring(0, 1));
                }
            } catch (Exception e) {
                curtainType = TYPE_BOTH;
            }
            // A closed device is stored with brightness 100; refreshView then uses a position
            // offset of 0 for it.
            if (device.getStatus().equals("01")) {
                device.setBrightness(100);
            }
            refreshView();
            // lastProgress = halfProgress - brightness, using the brightness refreshView just set,
            // which matches the position it gave sbPosition.
            lastProgress = (int) (halfProgress - brightness);
            // These replace the animations refreshView just started: both halves now go from full
            // width (1) to the scale of the bar's position, capped at 1.
            float rightFrom = sbPosition.getProgress() * 1.0f / (halfProgress);
            if (rightFrom > 1) {
                rightFrom = 1;
            }
            leftAnim = createScaleAnimation(1, rightFrom, 0);
            rightAnim = createScaleAnimation(1, rightFrom, 1);
            // Visibility is set before the start so that a single-half type hides the unused image
            // and gives these two animations 1400 ms.
            updateImageVisibility();
            startAnimations();
            if (device.getStatus().equals("02")) {
                int b = device.getBrightness();
                // b * 100 / 1000 gives the label and b / 10 gives the percent-bar progress; for
                // example, 750 shows 75% with progress 75.
                tvCurtainPercent.setText((int) ((b * 100.0f) / 1000.0f) + "%");
                sbPercent.setProgress(b / 10);
                if (device.getBrightness() == 1000) {
                    btnOpenAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                } else if (b == 500) {
                    btnOpenHalf.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                }
            } else {
                tvCurtainPercent.setText("0%");
                sbPercent.setProgress(0);
                btnCloseAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
            }
        } else {
            // With no device the activity closes, but the type dialog below is still built.
            finish();
        }
        typeDialog = DialogFactory.createCurtainTypeDialog(this);
        rbDouble = (RadioButton) typeDialog.findViewById(R.id.rbtn_curtain_double);
        rbLeft = (RadioButton) typeDialog.findViewById(R.id.rbtn_curtain_left);
        rbRight = (RadioButton) typeDialog.findViewById(R.id.rbtn_curtain_right);
        typeDialog.findViewById(R.id.btn_curtain_type_ok).setOnClickListener(this);
    }

    /**
     * Update the view with the device
     */
    private void refreshView() {
        titleView.setText(DeviceUtils2.getDisplayName(this, device));
        // brightness here is the sbPosition offset: device brightness minus 100, forced to 0 when
        // the status is "01". For example, a device brightness of 550 gives 450, a position of
        // halfProgress - 450, and a mirror value of max minus that position.
        brightness = device.getBrightness() - 100;
        if (device.getStatus().equals("02")) {
            btnOnOff.setText(getString(R.string.app_curtain_close));
        } else {
            btnOnOff.setText(getString(R.string.app_curtain_open));
        }
        if (device.getStatus().equals("01")) {
            brightness = 0;
            sbPosition.setProgress((int) (halfProgress - brightness));
            sbMirror.setProgress(maxProgress - sbPosition.getProgress());
        } else {
            sbPosition.setProgress((int) (halfProgress - brightness));
            sbMirror.setProgress(maxProgress - sbPosition.getProgress());
        }
        // 900 - brightness equals 1000 minus the device brightness. So brightness 1000 animates to
        // scale 0, and a closed device animates to 900 / halfProgress, clamped to 1.
        updateAnimations(900 - brightness);
        resetSwitchBackgrounds();
        if (device.getStatus().equals("02")) {
            int b = device.getBrightness();
            tvCurtainPercent.setText((int) ((b * 100.0f) / 1000.0f) + "%");
            // The listener is detached so this programmatic set does not run it. A fresh one with
            // a cleared drag flag is attached afterwards.
            sbPercent.setOnSeekBarChangeListener(null);
            sbPercent.setProgress(b / 10);
            sbPercent.setOnSeekBarChangeListener(createSeekListener());
            // Only exactly 1000 or 500 matches a preset; any other open value leaves all three
            // unhighlighted.
            if (device.getBrightness() == 1000) {
                btnOpenAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
            } else if (b == 500) {
                btnOpenHalf.setBackgroundResource(R.drawable.shape_curatin_switch_select);
            }
        } else {
            tvCurtainPercent.setText("0%");
            sbPercent.setProgress(0);
            btnCloseAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
        }
    }

    /**
     * Clears all three preset highlights so that at most one is selected again afterwards.
     */
    private void resetSwitchBackgrounds() {
        btnCloseAll.setBackgroundResource(R.drawable.shape_curatin_switch_dis_select);
        btnOpenHalf.setBackgroundResource(R.drawable.shape_curatin_switch_dis_select);
        btnOpenAll.setBackgroundResource(R.drawable.shape_curatin_switch_dis_select);
    }

    /**
     * Animate the curtain and the seekbars towards the device's current state
     */
    private void animateCurtain() {
        final float changeNumber;
        // Starts from where the bar actually is instead of from the stored lastProgress.
        lastProgress = sbPosition.getProgress();
        float rightFrom = (lastProgress * 1.0f) / halfProgress;
        float to;
        if (device.getStatus().equals("02")) {
            // The target scale is 0 for brightness 1000, (b - 100) / 900 for other open values
            // (550 gives 0.5), and 1 for a closed device.
            if (device.getBrightness() == 1000) {
                to = 0;
                leftAnim = createScaleAnimation(rightFrom, to, 0.01f);
                rightAnim = createScaleAnimation(rightFrom, to, 0.99f);
                changeNumber = rightFrom - to;
            } else {
                to = (device.getBrightness() - 100) / 900.0f;
                leftAnim = createScaleAnimation(rightFrom, to, 0.01f);
                rightAnim = createScaleAnimation(rightFrom, to, 0.99f);
                changeNumber = rightFrom - to;
            }
            btnOnOff.setText(R.string.app_curtain_close);
        } else {
            to = 1;
            leftAnim = createScaleAnimation(rightFrom, to, 0.01f);
            rightAnim = createScaleAnimation(rightFrom, to, 0.99f);
            changeNumber = rightFrom - to;
            btnOnOff.setText(R.string.app_curtain_open);
        }
        // changeProgress is the bar change per step: the scale change times halfProgress, spread
        // over 40 steps. For example, with halfProgress 900, going from scale 1 to 0 gives 22.5
        // per step, so step k sits at 900 - 22.5k and reaches 0 at step 40.
        final float changeProgress = changeNumber * halfProgress / 40f;
        final int startProgress = lastProgress;
        // busy is set before the thread starts, so a second press arriving meanwhile cannot start
        // a second run.
        busy = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // 40 steps 20 ms apart take about 800 ms, the animations' duration, so the
                    // bars move along with the halves.
                    for (int j = 0; j < 40; j++) {
                        final int step = j + 1;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Each step is computed from the start value, so fractions do not
                                // accumulate. Clamping keeps progress within 0..halfProgress.
                                // Seekbars are touched only on the UI thread.
                                lastProgress = Math.round(startProgress - changeProgress * step);
                                if (lastProgress < 0) {
                                    lastProgress = 0;
                                }
                                if (lastProgress > halfProgress) {
                                    lastProgress = (int) halfProgress;
                                }
                                sbPosition.setProgress(lastProgress);
                                sbMirror.setProgress(
                                        maxProgress - lastProgress);
                            }
                        });

                        sleep(20);
                        if (j == 39) {
                            // After the last step, lastProgress is set to the end the motion heads
                            // for: halfProgress when progress grows, otherwise 0.
                            lastProgress = (changeProgress < 0 ? (int) halfProgress : 0);
                        }

                    }
                    busy = false;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();

        // The animations start on the UI thread straight away; the thread only drives the
        // seekbars.
        startAnimations();
    }

    /**
     * Start the animation of the curtain halves for the current curtain type
     */
    private void startAnimations() {
        // Needs leftAnim and rightAnim to be built first. Types outside 0..2 take the default and
        // animate both halves.
        switch (curtainType) {
            case TYPE_BOTH:
                ivLeft.startAnimation(leftAnim);
                ivRight.startAnimation(rightAnim);
                break;
            case TYPE_LEFT:
                ivLeft.startAnimation(leftAnim);
                break;
            case TYPE_RIGHT:
                ivRight.startAnimation(rightAnim);
                break;
            default:
                ivLeft.startAnimation(leftAnim);
                ivRight.startAnimation(rightAnim);
                break;
        }
    }

    /**
     * Show or hide the curtain halves according to the curtain type
     */
    public void updateImageVisibility() {
        // The durations set here change only the current animation objects; any built later by
        // createScaleAnimation use 800 ms again. A type outside 0..2 matches no case and leaves
        // visibility as it was.
        switch (curtainType) {
            case TYPE_BOTH:
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                leftAnim.setDuration(800);
                rightAnim.setDuration(800);
                break;
            case TYPE_LEFT:
                ivLeft.setVisibility(View.VISIBLE);
                // clearAnimation drops the end state that fillAfter holds on the half being
                // hidden.
                ivRight.clearAnimation();
                ivRight.setVisibility(View.GONE);
                leftAnim.setDuration(1400);
                break;
            case TYPE_RIGHT:
                ivLeft.clearAnimation();
                ivLeft.setVisibility(View.GONE);
                ivRight.setVisibility(View.VISIBLE);
                rightAnim.setDuration(1400);
                break;
        }
    }

    @Override
    public void onGatewayMessage(Object obj, int flag) {
        switch (flag) {
            case 117:
                if (device != null) {
                    int index = MyApplication.getInstance().groupDeviceList.indexOf(device);
                    if (index != -1) {
                        device = MyApplication.getInstance().groupDeviceList.get(index);
                        if (!busy) {
                            refreshView();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_curtain_on_off:
                if (!busy) {
                    // Toggles between status "01" and "02". Both directions send brightness 1000,
                    // so this button always opens fully, and closing uses the same "01"/1000 pair
                    // that applyBrightness sends. The state is sent before the animation starts.
                    if (device.getStatus().equals("01")) {
                        device.setStatus("02");
                        device.setBrightness(1000);
                    } else {
                        device.setStatus("01");
                        device.setBrightness(1000);
                    }
                    LanCommander.getInstance().sendDate(device);
                    animateCurtain();
                }
                break;
            // Each preset highlights itself and then sends 0, 500 or 1000 through applyBrightness;
            // 0 goes out as status "01" with brightness 1000.
            case R.id.btn_curtain_cloes_all://close all
                if (!busy) {
                    resetSwitchBackgrounds();
                    tvCurtainPercent.setText("0%");
                    sbPercent.setProgress(0);
                    btnCloseAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                    applyBrightness(0);
                }
                break;
            case R.id.btn_curtain_open_half://open 50%
                if (!busy) {
                    tvCurtainPercent.setText("50%");
                    sbPercent.setProgress(50);
                    resetSwitchBackgrounds();
                    btnOpenHalf.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                    applyBrightness(500);
                }
                break;
            case R.id.btn_curtain_open_all://open all
                if (!busy) {
                    resetSwitchBackgrounds();
                    tvCurtainPercent.setText("100%");
                    sbPercent.setProgress(100);
                    btnOpenAll.setBackgroundResource(R.drawable.shape_curatin_switch_select);
                    applyBrightness(1000);
                }
                break;
            case R.id.iv_curtain_rename:
                // Opens the type dialog with the current type pre-checked; a type outside 0..2
                // leaves the radio buttons as they were.
                if (typeDialog != null && !typeDialog.isShowing()) {
                    switch (curtainType) {
                        case TYPE_BOTH:
                            rbDouble.setChecked(true);
                            break;
                        case TYPE_LEFT:
                            rbLeft.setChecked(true);
                            break;
                        case TYPE_RIGHT:
                            rbRight.setChecked(true);
                            break;
                    }
                    typeDialog.show();
                }
                break;
            case R.id.tv_heard_title:
                renameDialog.show();
                break;
            case R.id.btn_curtain_type_ok:
                typeDialog.dismiss();
                // TYPE_BOTH is kept if no radio button is checked.
                int type = TYPE_BOTH;
                if (rbDouble.isChecked()) {
                    type = TYPE_BOTH;
                } else if (rbLeft.isChecked()) {
                    type = TYPE_LEFT;
                } else if (rbRight.isChecked()) {
                    type = TYPE_RIGHT;
                }
                curtainType = type;
                // The chosen type digit is put in front of the title text and sent. loadDevice
                // then reads the type back from this name, resets visibility and replays the
                // animations.
                device.setName(curtainType + titleView.getText().toString());
                LanCommander.getInstance().sendSetName(device);
                loadDevice();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before loadDevice, which needs the views and halfProgress; the
        // observer is added last.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_curtain);
        initViews();
        loadDevice();
        EventBus.getInstance().addObserver(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user moves update the mirror here; refreshView and animateCurtain set the mirror
        // themselves when they move sbPosition.
        if (fromUser) {
            sbMirror.setProgress(sbPosition.getMax() - progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        atMidpoint = (seekBar.getProgress() == halfProgress);
        if (!atMidpoint)
            opening = (seekBar.getProgress() > halfProgress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float realProgress;
        // The sent position is the distance from the nearer end: below halfProgress it is the
        // progress itself, otherwise the mirror value, max minus progress. For example, with a max
        // of 1800, progress 300 and progress 1500 both give 300, which applyProgress sends as
        // brightness 700.
        if (seekBar.getProgress() < halfProgress) {
            realProgress = seekBar.getProgress();
        } else {
            realProgress = sbMirror.getProgress();
        }
        applyProgress(realProgress);
        atMidpoint = false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the gateway-disconnect key is handled: it shows a toast and closes the screen.
        // Other data is ignored.
        if (data instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) data;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                this.finish();
            }
        }
    }
}
