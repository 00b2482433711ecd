/*
 * Shows and controls one fan-light device passed in the launching Intent, turning taps on tabs,
 * checkboxes and a timer dialog into LAN commands. Most state lives in the device's hex "sub"
 * byte: bits 0x07 hold the fan speed (00 off, 02/03/04 low/medium/high), bit 0x08 the direction
 * and bit 0x10 whether the off-timer is set. The status values "01" and "02" drive the light
 * controls. Each command rewrites only its own bits of the current sub value and sends it. Widgets
 * are brought back in line with the device when the registered callback delivers a fresh copy from
 * the shared device list and refreshUi redraws, while a Handler counts the timer down once a
 * second.
 */
package cn.calvito.lskj.activity.device_control.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.RenameDialog;
import com.calvito.lskj_base.ui.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FanActivity extends Activity implements TabLayout.OnTabSelectedListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Working copy of the device, first taken from the Intent's "current" extra and later replaced
     * by the matching entry of the shared device list; every command reads its sub byte and status
     * from here.
     */
    private DeviceInfo deviceInfo;

    private TabLayout tab_fan_speed;
    private CheckBox cb_all_power;
    private CheckBox cb_light_power;
    private CheckBox cb_cct_change;
    private CheckBox cb_fan_change;
    private RadioButton fan_colse;
    private RadioButton fan_speed_l;
    private RadioButton fan_speed_m;
    private RadioButton fan_speed_h;
    private TextView hour;
    private TextView minute;
    private TextView second;
    private ImageView img_time_set;
    private RelativeLayout rl_light_power;

    private RenameDialog nameDialog;
    /**
     * Applied when the rename dialog confirms: the title changes at once and the new name is sent
     * to the device over LAN.
     */
    private RenameDialog.RenameCallback nameCallback = new RenameDialog.RenameCallback() {
        @Override
        public void onRenamed(String str) {
            tv_title.setText(str);
            // The stored name carries a leading "0". refreshUi shows it through
            // DeviceUtils.stripLeadingDigit.
            deviceInfo.setName("0" + str);
            LanCommander.getInstance().sendSetName(deviceInfo);
        }
    };
    private ImageView iv_help;
    private TextView tv_title;
    /**
     * Device update callback. For result codes 1 and 896 it looks up this device in
     * SdkApplication's shared list by indexOf, which relies on DeviceInfo equality, swaps in that
     * entry and redraws; other codes, and devices absent from the list, are ignored.
     */
    private BaseCallback deviceListener = new BaseCallback() {
        @Override
        public void handleResult(Object object, int code) {
            if (code == 1 || code == 896) {
                int index = SdkApplication.instance.deviceList.indexOf(deviceInfo);
                if (index != -1) {
                    deviceInfo = SdkApplication.instance.deviceList.get(index);
                    refreshUi();
                }
            }
        }
    };
    /**
     * Seconds left on the off-timer countdown, set by refreshUi and decremented by
     * countdownMhandler.
     */
    private int mTime;
    /**
     * Countdown ticker driven by message 0: each tick takes one second off mTime, splits it into
     * hours, minutes and seconds (e.g. 3725 gives 1, 2, 5) and posts the next tick 1 s later.
     * removeMessages(0) elsewhere stops the chain.
     */
    private Handler countdownMhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTime--;
            int hourmTime = mTime / 3600;
            hour.setText(hourmTime + "");
            int minutemTime = (mTime - 3600 * hourmTime) / 60;
            minute.setText(minutemTime + "");
            int secondTime = mTime - 3600 * hourmTime - 60 * minutemTime;
            second.setText(secondTime + "");
            // refreshUi starts mTime at no less than 1 (60 minus a second value 0..59), so the
            // decrement lands exactly on 0 rather than skipping past it. At 0 the speed bits are
            // cleared in a command that keeps the other sub bits, as in the fan-off case of
            // setFanSpeed, and no further tick is posted.
            if (mTime == 0) {
                if (mTime <= 0) {
                    minute.setText("-");
                    second.setText("-");
                    int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                    byte subByte = (byte) (subInt & 0xF8);
                    String Sub = DeviceUtils.toHexByte(subByte);
                    LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
                }
            } else {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Must run before refreshUi or any handler, since they all dereference deviceInfo.
     */
    private void loadDevice() {
        Intent intent = getIntent();
        deviceInfo = (DeviceInfo) intent.getSerializableExtra("current");
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created only if none exists or the last one is no longer
                // showing, so repeated taps don't stack dialogs.
                if (nameDialog == null || !nameDialog.isShowing()) {
                    nameDialog = new RenameDialog(FanActivity.this, DeviceUtils.getDisplayName(deviceInfo), nameCallback);
                    nameDialog.show();
                }
            }
        });
        iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FanActivity.this, HelpActivity.class);
                // The help page address carries the country code from the app's own DeviceUtils,
                // not the SDK class of the same name imported above.
                intent.putExtra("URL", "http://app.smarthome.example/native/app/help/FanHelp.php?language=" + cn.calvito.lskj.utils.DeviceUtils.getCountryCode());
                startActivity(intent);
            }
        });
        hour = (TextView) findViewById(R.id.hour);
        minute = (TextView) findViewById(R.id.minute);
        second = (TextView) findViewById(R.id.second);
        rl_light_power = (RelativeLayout) findViewById(R.id.rl_light_power);
        img_time_set = (ImageView) findViewById(R.id.img_time_set);
        fan_colse = (RadioButton) findViewById(R.id.fan_colse);
        fan_speed_l = (RadioButton) findViewById(R.id.fan_speed_l);
        fan_speed_m = (RadioButton) findViewById(R.id.fan_speed_m);
        fan_speed_h = (RadioButton) findViewById(R.id.fan_speed_h);
        cb_all_power = (CheckBox) findViewById(R.id.cb_all_power);
        cb_light_power = (CheckBox) findViewById(R.id.cb_light_power);
        cb_cct_change = (CheckBox) findViewById(R.id.cb_cct_change);
        cb_fan_change = (CheckBox) findViewById(R.id.cb_fan_change);
        tab_fan_speed = (TabLayout) findViewById(R.id.tab_fan_speed);
        // The four tabs are added in speed order so that a tab's position is the code setFanSpeed
        // expects: 0 off, 1 low, 2 medium, 3 high.
        tab_fan_speed.setTabMode(TabLayout.MODE_FIXED);
        tab_fan_speed.addTab(tab_fan_speed.newTab().setText(R.string.app_fan_speed_close));
        tab_fan_speed.addTab(tab_fan_speed.newTab().setText(R.string.app_fan_speed_l));
        tab_fan_speed.addTab(tab_fan_speed.newTab().setText(R.string.app_fan_speed_m));
        tab_fan_speed.addTab(tab_fan_speed.newTab().setText(R.string.app_fan_speed_h));
        // The radio group with the same four choices is hidden; refreshUi still checks its
        // buttons, with its listener detached.
        findViewById(R.id.rg_fan).setVisibility(View.GONE);
    }

    /**
     * Arms the off-timer for time minutes; 0 sends nothing. It sets bit 0x10 in the local sub
     * value, sends the duration via sendDate, then computes the wall-clock end time and sends that
     * as a second packet through the gateway.
     */
    private void setonTimerOFF(int time) {
        if (time != 0) {
            int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
            // Clearing and then setting 0x10 leaves every other bit as it was, e.g. sub "03"
            // becomes "13".
            byte subByte = (byte) (subInt & 0xEF);
            subByte |= 0x10;
            String Sub = DeviceUtils.toHexByte(subByte);
            deviceInfo.setSub(Sub);

            String MM = "00";
            // The RGB field gets four hex digits of minutes plus "00": 90 minutes gives toHex4
            // "005A", so H is "005A00".
            String H = toHex4(time) + MM;
            deviceInfo.setRGB(H);//风扇时间
            LanCommander.getInstance().sendDate(deviceInfo);


            Date date = new Date();
            String hourOfDayend = new SimpleDateFormat("HH").format(date);
            String minuteend = new SimpleDateFormat("mm").format(date);
            // End time is now plus time. The current minute (0..59) plus time % 60 (0..59) is at
            // most 118, so one subtraction of 60 with a carry of 1 is enough.
            int MM2 = time % 60;
            int minuteOfHourend = Integer.valueOf(minuteend) + MM2;
            int timehourend = 0;
            if (minuteOfHourend >= 60) {
                minuteOfHourend = minuteOfHourend - 60;
                timehourend = 1;
            }
            int HH = time / 60;
            int hourOfDayendend = Integer.valueOf(hourOfDayend) + timehourend + HH;
            // Example: at 23:45 with 90 minutes, minutes 45 + 30 = 75 wrap to 15 with carry 1, and
            // hours 23 + 1 + 1 = 25 wrap to 1.
            if (hourOfDayendend >= 24) {
                hourOfDayendend = hourOfDayendend - 24;
            }
            hourOfDayendend += 32;//小时值带32偏移，读取时减去
            // With the example above, Hn is "33" and Mn is "15", so TimeON becomes "3315", which
            // refreshUi turns back into 01:15.
            String Mn = String.format("%02d", minuteOfHourend);
            String Hn = String.format("%02d", hourOfDayendend);
            deviceInfo.setTimeON(Hn + Mn);
            // Pauses 20 ms on the calling thread, the UI thread when reached from the dialog's OK
            // button, between the sendDate command and the gateway packet.
            SystemClock.sleep(20);
            // The packet text is "/C003/", the serial, "-", the type, "-", the offset end time and
            // "0000"; AesPacketHelper wraps it for the current gateway and ConnectionManager sends
            // it to that gateway's IP, so currentGateway must be set.
            String byteMsg = "/C003/" + deviceInfo.getSn() + "-" + deviceInfo.getType() + "-" + Hn
                    + Mn + "0000";
            byte[] datas = AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway, byteMsg);
            ConnectionManager.getInstance().sendData(datas, SdkApplication.instance.currentGateway.getIp());

        }
    }

    /**
     * 将int类型数字转化为十六进制字符串
     * 不足四位时前补0
     */
    private String toHex4(int value) {
        // Example: 90 gives "5a", padded and uppercased to "005A". Values over 0xFFFF keep all
        // their digits and a negative value yields eight two's-complement digits, so only
        // 0..0xFFFF gives exactly four.
        String hex = Integer.toHexString(value);
        String padded;
        if (hex.length() == 0) {
            padded = "0000";
        } else if (hex.length() == 1) {
            padded = "000" + hex;
        } else if (hex.length() == 2) {
            padded = "00" + hex;
        } else if (hex.length() == 3) {
            padded = "0" + hex;
        } else {
            padded = hex;
        }
        return padded.toUpperCase();
    }

    /**
     * The back and setting buttons both just close the screen; this activity is the listener for
     * the radio group, all four checkboxes and the tabs, and dispatches by view id.
     */
    private void bindListeners() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setonTimer();
            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_fan);
        radioGroup.setOnCheckedChangeListener(this);
        cb_all_power.setOnCheckedChangeListener(this);
        cb_light_power.setOnCheckedChangeListener(this);
        cb_cct_change.setOnCheckedChangeListener(this);
        cb_fan_change.setOnCheckedChangeListener(this);
        tab_fan_speed.setOnTabSelectedListener(this);
    }

    /**
     * Builds the off-timer dialog. The seek bar's progress is a duration in minutes, shown as
     * hours and minutes (e.g. 135 gives 2 h 15 min); OK arms the timer with that value and
     * close_time cancels it.
     */
    private void setonTimer() {
        final AlertDialog alertDialog = new AlertDialog.Builder(FanActivity.this).create();
        alertDialog.setTitle(getString(R.string.app_fan_set_delay_close));
        View v = LayoutInflater.from(FanActivity.this).inflate(R.layout.fan_dialog_set_time, null, false);
        final TextView time_mark = (TextView) v.findViewById(R.id.tv_time);
        final SeekBar sb_time = (SeekBar) v.findViewById(R.id.sb_time);
        sb_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                int hour = seekBar.getProgress() / 60;
                int minutes = seekBar.getProgress() - hour * 60;
                time_mark.setText(String.format(getString(R.string.app_fan_delay_close_time), hour, minutes));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int hour = seekBar.getProgress() / 60;
                int minutes = seekBar.getProgress() - hour * 60;
                time_mark.setText(String.format(getString(R.string.app_fan_delay_close_time), hour, minutes));
            }
        });
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = sb_time.getProgress();
                setonTimerOFF(time);
                alertDialog.dismiss();
            }
        });
        v.findViewById(R.id.close_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoff();//关闭定时器
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(v);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * 风扇定时器关闭
     */
    private void timeoff() {
        int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
        // Clears only timer bit 0x10, e.g. "13" becomes "03", so speed and direction are sent
        // unchanged; the local countdown is stopped as well.
        byte subByte = (byte) (subInt & 0xEF);
        String Sub = DeviceUtils.toHexByte(subByte);
        LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
        countdownMhandler.removeMessages(0);
    }

    /**
     * 当前时间距零点的分钟数
     */
    private int currentminute() {
        Date date = new Date();
        String hourOfDay = new SimpleDateFormat("HH").format(date);
        String minute = new SimpleDateFormat("mm").format(date);
        int timehour = Integer.valueOf(hourOfDay);
        // Example: 13:07 gives 7 + 13 * 60 = 787.
        return Integer.valueOf(minute) + timehour * 60;
    }

    /**
     * Hour of day, 0..23, from the phone's clock.
     */
    private int currenthour() {
        Date date = new Date();
        String hourOfDay = new SimpleDateFormat("HH").format(date);
        return Integer.valueOf(hourOfDay);
    }

    /**
     * 当前秒
     */
    private String currentsecond() {
        Date date = new Date();
        // Two-digit second, "00" to "59"; callers use 60 minus this value.
        return new SimpleDateFormat("ss").format(date);
    }

    /**
     * Redraws every control from deviceInfo. Each widget's listener is removed before setChecked
     * or select and restored afterwards, so redrawing fires no onCheckedChanged or onTabSelected
     * and thus sends no command.
     */
    private void refreshUi() {
        tv_title.setText(DeviceUtils.stripLeadingDigit(deviceInfo.getName()));
        boolean lighton = false;
        cb_light_power.setOnCheckedChangeListener(null);
        cb_cct_change.setOnCheckedChangeListener(null);
        // Only "01" and "02" are handled; any other status leaves the light widgets as they were.
        // lighton becomes true only in the "01" branch.
        if (deviceInfo.getStatus().equals("01")) {//关闭状态
            rl_light_power.setBackgroundResource(R.drawable.fan_light_off_circle);
            cb_light_power.setChecked(false);
            cb_light_power.setTextColor(Color.parseColor("#cdcdcd"));
            cb_cct_change.setChecked(false);
            lighton = true;
        } else if (deviceInfo.getStatus().equals("02")) {//开启状态
            rl_light_power.setBackgroundResource(R.drawable.fan_light_on_circle);
            cb_light_power.setChecked(true);
            cb_light_power.setTextColor(getResources().getColor(R.color.colorPrimary));
            cb_cct_change.setChecked(true);
        }
        cb_light_power.setOnCheckedChangeListener(this);
        cb_cct_change.setOnCheckedChangeListener(this);
        // Speed is the low three bits, e.g. sub "1B" gives 0x03, medium.
        int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
        byte subByte = (byte) (subInt & 0x07);
        String Sub = DeviceUtils.toHexByte(subByte);
        boolean fanOFF = false;
        ((RadioGroup) findViewById(R.id.rg_fan)).setOnCheckedChangeListener(null);
        tab_fan_speed.setOnTabSelectedListener(null);
        // Only an exact "00" sets fanOFF; an unknown code such as "01" or "05" also shows the
        // close tab but leaves fanOFF false.
        if (Sub.equals("00")) {
            fan_colse.setChecked(true);
            tab_fan_speed.getTabAt(0).select();
            fanOFF = true;
        } else if (Sub.equals("02")) {
            fan_speed_l.setChecked(true);
            tab_fan_speed.getTabAt(1).select();
        } else if (Sub.equals("03")) {
            fan_speed_m.setChecked(true);
            tab_fan_speed.getTabAt(2).select();
        } else if (Sub.equals("04")) {
            fan_speed_h.setChecked(true);
            tab_fan_speed.getTabAt(3).select();
        } else {
            fan_colse.setChecked(true);
            tab_fan_speed.getTabAt(0).select();
        }
        ((RadioGroup) findViewById(R.id.rg_fan)).setOnCheckedChangeListener(this);
        tab_fan_speed.setOnTabSelectedListener(this);

        String checkDayTime = deviceInfo.getRGB();//定时器时间
        int myEvent = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
        // Bit 0x10 clear means no timer. With it set and the fan running, the countdown is rebuilt
        // from TimeON on each redraw rather than kept from an earlier countdown.
        byte myEventbyte = (byte) (myEvent & 0x10);
        if (myEventbyte == 0) {//关闭定时
            hour.setText("-");
            minute.setText("-");
            second.setText("-");
            countdownMhandler.removeMessages(0);
            img_time_set.setImageResource(R.drawable.fan_time_off);
        } else if (fanOFF) {//风扇关闭
            countdownMhandler.removeMessages(0);
            hour.setText("-");
            minute.setText("-");
            second.setText("-");
        } else {//开定时
            String eventTime = deviceInfo.getTimeON();
            // TimeON must be four digits "HHMM" with the hour offset by 32; a stored hour below 32
            // gives myhour below 0 and no countdown is shown.
            if (eventTime.length() == 4) {
                String timehour = eventTime.substring(0, 2);
                String timeminute = eventTime.substring(2, 4);
                int myhour = Integer.valueOf(timehour) - 32;
                if (myhour >= 0) {
                    int minutesLeft;
                    // An end hour earlier than now is taken as tomorrow. Example: TimeON "3315" at
                    // 23:45 gives (1 + 24) * 60 + 15 - 1425 = 90 minutes. An end hour equal to now
                    // with an earlier minute gives a negative result and is skipped.
                    if (currenthour() > myhour) {
                        minutesLeft = (myhour + 24) * 60 + Integer.valueOf(timeminute) - currentminute();
                    } else {
                        minutesLeft = myhour * 60 + Integer.valueOf(timeminute) - currentminute();
                    }
                    if (minutesLeft >= 0) {
                        // The countdown also needs at least four characters in the RGB field that
                        // setonTimerOFF writes.
                        if (checkDayTime.length() >= 4) {
                            img_time_set.setImageResource(R.drawable.fan_time_on);
                            int hours = minutesLeft / 60;
                            int minutes = minutesLeft - minutesLeft / 60 * 60;
                            hour.setText(hours + "");
                            minute.setText(minutes + "");
                            second.setText((60 - Integer.valueOf(currentsecond())) + "");
                            // Continuing the example at 23:45:20: 1 h, 30 min and 40 s, so mTime =
                            // 3600 + 1800 + 40 = 5440. Pending ticks are removed first so only one
                            // countdown chain runs.
                            mTime = hours * 3600 + minutes * 60 + (60 - Integer.valueOf(currentsecond()));//总时间秒
                            countdownMhandler.removeMessages(0);
                            countdownMhandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                }
            }
        }
        cb_all_power.setOnCheckedChangeListener(null);
        // Master power shows off only when the light is in the "01" state and the fan speed is
        // exactly 00; every other combination shows it on.
        if (lighton && fanOFF) {
            cb_all_power.setChecked(false);
            cb_all_power.setTextColor(Color.parseColor("#cdcdcd"));
        } else {
            cb_all_power.setChecked(true);
            cb_all_power.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        cb_all_power.setOnCheckedChangeListener(this);
        // Bit 0x08 is the direction: clear shows forward text and checked, set shows reverse text
        // and unchecked, the same mapping cb_fan_change's handler writes back.
        byte zhengfanmy = (byte) (Integer.valueOf(deviceInfo.getSub(), 16) & 0x08);
        cb_fan_change.setOnCheckedChangeListener(null);
        if (zhengfanmy == 0) {
            cb_fan_change.setText(R.string.app_fan_zheng);
            cb_fan_change.setChecked(true);
            cb_fan_change.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            cb_fan_change.setText(R.string.app_fan_fan);
            cb_fan_change.setChecked(false);
            cb_fan_change.setTextColor(Color.parseColor("#cdcdcd"));
        }
        cb_fan_change.setOnCheckedChangeListener(this);
        // cb_cct_change's text colour follows its checked state, which was just set from the
        // status above.
        boolean is_cct_change_checked = cb_cct_change.isChecked();
        if (is_cct_change_checked) {
            cb_cct_change.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            cb_cct_change.setTextColor(Color.parseColor("#cdcdcd"));
        }
    }

    /**
     * Sends the speed for tab position 0..3 while keeping the sub bits above 0x07 (direction and
     * timer). Example: sub "1B" with position 1 gives (0x1B & 0xF8) | 0x02 = 0x1A. Other positions
     * send nothing.
     */
    public void setFanSpeed(int position) {
        String Sub;
        if (position == 0) {//关闭
            int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
            byte subByte = (byte) (subInt & 0xF8);
            Sub = DeviceUtils.toHexByte(subByte);
            LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
        } else if (position == 1) {//1档
            int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
            byte subByte = (byte) (subInt & 0xF8);
            subByte |= 0x02;
            Sub = DeviceUtils.toHexByte(subByte);
            LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
        } else if (position == 2) {//2档
            int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
            byte subByte = (byte) (subInt & 0xF8);
            subByte |= 0x03;
            Sub = DeviceUtils.toHexByte(subByte);
            LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
        } else if (position == 3) {//3档
            int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
            byte subByte = (byte) (subInt & 0xF8);
            subByte |= 0x04;
            Sub = DeviceUtils.toHexByte(subByte);
            LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
        }
    }

    /**
     * Drops the device callback and pending countdown ticks before closing, so neither touches the
     * views afterwards; onDestroy repeats this for destruction that does not pass through finish.
     */
    @Override
    public void finish() {
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        countdownMhandler.removeMessages(0);
        super.finish();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Master power off sends "01" in the leading field with the speed bits cleared and stops
        // the countdown; on sends "02" with speed forced to medium (0x03). These leading values
        // match the status codes refreshUi shows as light off and on.
        if (buttonView.getId() == R.id.cb_all_power) {
            if (!cb_all_power.isChecked()) {
                int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte = (byte) (subInt & 0xF8);
                LanCommander.getInstance().sendData(deviceInfo, "01" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(subByte) + DeviceUtils.repeatX(20));
                countdownMhandler.removeMessages(0);
            } else {
                int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte = (byte) (subInt & 0xF8);
                subByte |= 0x03;
                LanCommander.getInstance().sendData(deviceInfo, "02" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(subByte) + DeviceUtils.repeatX(20));
            }
        } else if (buttonView.getId() == R.id.cb_light_power) {
            // The light toggle picks the LanCommander call from the current status, not from
            // isChecked, so the checkbox's new state is confirmed only when refreshUi redraws it.
            if (deviceInfo.getStatus().equals("02")) {//已开则关
                LanCommander.getInstance().querySensor(deviceInfo);
            } else {
                LanCommander.getInstance().queryStatus(deviceInfo);
            }
        } else if (buttonView.getId() == R.id.cb_cct_change) {
            // With the light on, the two calls are sent 700 ms apart on a background thread so the
            // sleeps do not block the UI thread; the final 1000 ms sleep only holds that thread.
            // Otherwise refreshUi redraws, and with status "01" that resets the checkbox to
            // unchecked.
            if (deviceInfo.getStatus().equals("02")) {
                new Thread() {
                    @Override
                    public void run() {
                        LanCommander.getInstance().querySensor(deviceInfo);
                        SystemClock.sleep(700);
                        LanCommander.getInstance().queryStatus(deviceInfo);
                        SystemClock.sleep(1000);
                    }
                }.start();

            } else {
                refreshUi();
            }
        } else if (buttonView.getId() == R.id.cb_fan_change) {
            // Checked clears direction bit 0x08 and unchecked sets it, keeping all other sub bits;
            // e.g. "0B" becomes "03" when checked and stays "0B" when unchecked.
            if (cb_fan_change.isChecked()) {
                int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte = (byte) (subInt & 0xF7);
                LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(subByte) + DeviceUtils.repeatX(20));
            } else {
                int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte = (byte) (subInt & 0xF7);
                subByte |= 0x08;
                LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(subByte) + DeviceUtils.repeatX(20));
            }
        }
    }

    /**
     * Uses the same speed codes as setFanSpeed. The group is hidden in initViews, and refreshUi
     * detaches this listener while it checks the group's buttons.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkedId = group.getCheckedRadioButtonId();
        String Sub;
        switch (checkedId) {
            case R.id.fan_colse:
                int subInt = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte = (byte) (subInt & 0xF8);
                Sub = DeviceUtils.toHexByte(subByte);
                LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
                break;
            case R.id.fan_speed_l:
                int subInt_f1 = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte_f1 = (byte) (subInt_f1 & 0xF8);
                subByte_f1 |= 0x02;
                Sub = DeviceUtils.toHexByte(subByte_f1);
                LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
                break;
            case R.id.fan_speed_m:
                int subInt_f2 = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte_f2 = (byte) (subInt_f2 & 0xF8);
                subByte_f2 |= 0x03;
                Sub = DeviceUtils.toHexByte(subByte_f2);
                LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
                break;
            case R.id.fan_speed_h:
                int subInt_f3 = Integer.valueOf(deviceInfo.getSub(), 16);//子设备
                byte subByte_f3 = (byte) (subInt_f3 & 0xF8);
                subByte_f3 |= 0x04;
                Sub = DeviceUtils.toHexByte(subByte_f3);
                LanCommander.getInstance().sendData(deviceInfo, "XX" + DeviceUtils.repeatX(8) + Sub + DeviceUtils.repeatX(20));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the device is loaded before views are drawn, and the update callback is
        // registered last, once every view it redraws exists.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_fan);
        loadDevice();
        initViews();
        bindListeners();
        refreshUi();
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        countdownMhandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.getText().toString();
        // The tab position goes straight to setFanSpeed; reselecting the current tab sends
        // nothing, and refreshUi detaches this listener while it selects tabs.
        setFanSpeed(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
