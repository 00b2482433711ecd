/*
 * Controls one bedroom music lamp. It shows the lamp's wake-up and sleep music, wake-up time and
 * repeat days, brightness, colour temperature and sleep mode, and sends changes as command strings
 * through LanCommander. The device arrives in the "current_lamp" intent extra, is replaced by the
 * matching shared entry whenever the service reports action 1 or 896, and goes back to the caller
 * in the "info" extra on finish. Music is chosen in a list dialog: a row click records the pending
 * slot and command form, and OK or any other dismissal applies the chosen track. While a seek bar
 * is dragged, a background thread sends the bar's latest value every 300 ms.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.command.ColorTempCodec;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

public class MusicLampActivity extends ActivityPresenter<MusicLampView>
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private DeviceInfo device;

    /**
     * Set while a seek bar is being dragged. It keeps the sender thread looping, and it makes
     * incoming device updates be ignored so the bars are not moved under the finger.
     */
    private volatile boolean seekTracking;

    /**
     * Written on the UI thread by the seek bar callbacks and read by the sender thread, which is
     * why it is volatile.
     */
    private volatile int brightness = 0;
    private volatile int colorTemp = 0;
    /**
     * Set by updateMusicLabels: 1 for codes below 5 and 2 for codes of 5 and above. The sleep
     * block runs last there, so when the sleep music is not "FF" its range decides the value, and
     * the sleep-music click uses it as the command form.
     */
    private int musicType = 0;

    /**
     * 1 while the wake-up list is open, 2 for the sleep list, 0 otherwise; the dismiss listener
     * passes it on as the slot to apply.
     */
    private int pendingMusicSlot = 0;
    // The command form of the slot the list was opened for, as bindDialogButtons' whichMusic.
    private int pendingMusicForm = 0;
    /**
     * True only between an OK click and the dismiss that this click triggers.
     */
    private boolean dialogConfirmed;

    private final String separator = "   ";

    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, R.color.colorPrimary);
    }

    // ========================= 工具方法 =========================

    private String weekFlagToText(String binaryFlags) {
        // Reads eight binary digits. All ones gives "每天". Otherwise, a leading 1 starts the text
        // with "每周 ", all zeros gives nothing, and anything else starts with "周 ". Each later 1 at
        // position i then adds weekdays[i - 1], from Saturday at position 1 to Sunday at 7, so
        // "00000011" becomes "周  一 日".
        StringBuffer sb = new StringBuffer();
        if (binaryFlags.equals("11111111")) {
            sb.append("每天");
        } else {
            String[] weekdays = {" 六", " 五", " 四", " 三", " 二", " 一", " 日"};
            if (binaryFlags.charAt(0) == '1') {
                sb.append("每周 ");
            } else if (binaryFlags.equals("00000000")) {
                sb.append("");
            } else {
                sb.append("周 ");
            }
            for (int i = 1; i < binaryFlags.length(); i++) {
                if (binaryFlags.charAt(i) == '1') {
                    sb.append(weekdays[i - 1]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Applies a track from the first range, codes 0 to 4, sending the list index itself.
     * whichMusic 1 writes the wake-up label from lullabies and any other value writes the sleep
     * label from musicTracks. The hex index goes into a fixed-width string of X characters, with
     * the wake-up field two characters before the sleep field, and weekTime is put in front.
     */
    private void applyMusicChoice(int whichMusic, String weekTime) {
        String cmd;
        if (whichMusic == 1) {
            delegate.getUpMusicText.setText(musicAdapter.lullabies.get(musicAdapter.selectedIndex));
            String musicHex = DeviceUtils.toHexByte(musicAdapter.selectedIndex);
            cmd = "XXXXXXXXXXXXXXXXXXXXXX" + musicHex + "XXXXXXXX";
            sendCommand(weekTime + cmd, device.getSn(), device.getType());
        } else {
            delegate.sleepMusicText.setText(musicAdapter.musicTracks.get(musicAdapter.selectedIndex));
            String musicHex = DeviceUtils.toHexByte(musicAdapter.selectedIndex);
            cmd = "XXXXXXXXXXXXXXXXXXXXXXXX" + musicHex + "XXXXXX";
            sendCommand(weekTime + cmd, device.getSn(), device.getType());
        }
    }

    /**
     * choice is 1 for wake-up and 2 for sleep. whichMusic selects which command form is sent.
     */
    private void bindDialogButtons(Dialog dialog, final int whichMusic, final int choice) {
        final int openedIndex = musicAdapter.selectedIndex;
        dialog.findViewById(R.id.dialog_ok_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the slot and marking the dialog confirmed lets the dismiss listener,
                // which fires from dismiss(), skip its own apply.
                pendingMusicSlot = 0;
                dialogConfirmed = true;
                // whichMusic picks the command form: 1 sends the index as is through
                // applyMusicChoice, and 2 sends index + 5 through applyMusicMode. choice tells
                // either method which slot to label and encode.
                switch (whichMusic) {
                    case 1:
                        applyMusicChoice(choice, "");
                        break;
                    case 2:
                        applyMusicMode(choice, "");
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_cancel_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands the dismiss listener the music the lamp had when the list opened.
                musicAdapter.selectedIndex = openedIndex;
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the command for the current device field through LanCommander.sendData.
     */
    private void sendCommand(String command, String sn, String type) {
        LanCommander.getInstance().sendData(device, command);
    }

    /**
     * Applies a track from the second range by encoding the list index plus 5, so index 2 is sent
     * as code 7, which is the reverse of the subtraction in updateMusicLabels. Choice 1 labels the
     * wake-up slot from lullabies and keeps mode "03" if the lamp is already in it, otherwise it
     * writes "00". Other choices label the sleep slot from storyTracks and keep "04" or else write
     * "00".
     */
    private void applyMusicMode(int choice, String weekTime) {
        String cmd;
        if (choice == 1) {
            delegate.getUpMusicText.setText(musicAdapter.lullabies.get(musicAdapter.selectedIndex));
            String musicHex = DeviceUtils.toHexByte(musicAdapter.selectedIndex + 5);
            String modeFlag;
            if (!device.getMode().equals("03")) {
                modeFlag = DeviceUtils.repeatX(18) + "00" + DeviceUtils.repeatX(2) + musicHex + DeviceUtils.repeatX(8);
            } else {
                modeFlag = DeviceUtils.repeatX(18) + "03" + DeviceUtils.repeatX(2) + musicHex + DeviceUtils.repeatX(8);
            }
            cmd = weekTime + modeFlag;
            sendCommand(cmd, device.getSn(), device.getType());
        } else {
            delegate.sleepMusicText.setText(musicAdapter.storyTracks.get(musicAdapter.selectedIndex));
            String musicHex = DeviceUtils.toHexByte(musicAdapter.selectedIndex + 5);
            String modeFlag;
            if (!device.getMode().equals("04")) {
                modeFlag = DeviceUtils.repeatX(18) + "00" + DeviceUtils.repeatX(4) + musicHex + DeviceUtils.repeatX(6);
            } else {
                modeFlag = DeviceUtils.repeatX(18) + "04" + DeviceUtils.repeatX(4) + musicHex + DeviceUtils.repeatX(6);
            }
            cmd = weekTime + modeFlag;
            sendCommand(cmd, device.getSn(), device.getType());
        }
    }

    /**
     * Created in initData before the first refreshUi, which reads its track lists.
     */
    private SongAdapter musicAdapter;

    // ========================= UI 更新 =========================

    private BaseCallback deviceListener = new BaseCallback() {
        @Override
        public void handleResult(Object obj, int actionType) {
            // Only action types 1 and 896 refresh the screen, and none of them do while a seek bar
            // is being dragged.
            if (actionType != 1 && actionType != 896) {
                return;
            }
            if (seekTracking) {
                return;
            }
            // The current device is looked up in the SDK's shared device list and replaced by that
            // entry, so later labels and commands use the reported state; if it is not found,
            // nothing changes.
            int index = SdkApplication.instance.deviceList.indexOf(device);
            if (index != -1) {
                device = SdkApplication.instance.deviceList.get(index);
                if (musicAdapter != null) {
                    musicAdapter.setDevice(device);
                }
                refreshUi();
            }
        }
    };

    /**
     * Redraws every section from device, then registers deviceListener with the service helper. It
     * runs from initData, from onResume and on each accepted device update.
     */
    private void refreshUi() {
        updateMusicLabels();
        updateTimeDisplay();
        updateBrightnessAndColor();
        updateModeSwitch();
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
    }

    /**
     * Parses both music fields as hex, and "FF" hides that slot's rows. For wake-up, codes 0 to 4
     * index lullabies directly and codes 5 to 9 index it after subtracting 5, so "07" shows
     * lullabies[2]. For sleep, codes 0 to 4 index musicTracks and codes 5 to 44 index storyTracks
     * after subtracting 5.
     */
    private void updateMusicLabels() {
        // 起床音乐
        if (device.getGetUpMusic().equals("FF")) {
            delegate.getUpMusicLayout.setVisibility(View.GONE);
            delegate.getUpTimeLayout.setVisibility(View.GONE);
        } else {
            int getUpHex = Integer.parseInt(device.getGetUpMusic(), 16);
            if (getUpHex < 5) {
                musicType = 1;
                delegate.getUpMusicText.setText(musicAdapter.lullabies.get(getUpHex));
            } else if (getUpHex > 4 && getUpHex < 10) {
                musicType = 2;
                delegate.getUpMusicText.setText(musicAdapter.lullabies.get(getUpHex - 5));
            }
        }

        // 睡眠音乐
        if (device.getSleepUpMusic().equals("FF")) {
            delegate.sleepMusicLayout.setVisibility(View.GONE);
            delegate.sleepValidLayout.setVisibility(View.GONE);
        } else {
            int sleepHex = Integer.parseInt(device.getSleepUpMusic(), 16);
            if (sleepHex < 5) {
                musicType = 1;
                delegate.sleepMusicText.setText(musicAdapter.musicTracks.get(sleepHex));
            } else if (sleepHex > 4 && sleepHex < 45) {
                musicType = 2;
                delegate.sleepMusicText.setText(musicAdapter.storyTracks.get(sleepHex - 5));
            }
        }
    }

    /**
     * Bar positions are offset from the device values. Brightness 5 to 1000 maps to progress 0 to
     * 995, and colour temperature maps to 6400 minus CCT, so 4000 sits at 2400. onProgressChanged
     * applies the inverse mapping.
     */
    private void updateBrightnessAndColor() {
        delegate.brightSeekBar.setProgress(device.getBrightness() - 5);
        delegate.colorSeekBar.setProgress(6400 - device.getCCT());
    }

    /**
     * The first two characters of timeON are parsed as a decimal hour. Below 24, the wake-up time
     * counts as enabled and is shown as it is. Otherwise it counts as disabled and 0x20 (32) is
     * subtracted, so "3930" shows as "07:30" with the box cleared.
     */
    private void updateTimeDisplay() {
        int hour = Integer.parseInt(device.getTimeON().substring(0, 2));
        String timeText;
        if (hour < 24) {
            timeText = device.getTimeON().substring(0, 2) + ":" + device.getTimeON().substring(2, 4);
            delegate.openTimeValidCheck.setChecked(true);
        } else {
            delegate.openTimeValidCheck.setChecked(false);
            String raw = device.getTimeON();
            int adjusted = Integer.parseInt(raw.substring(0, 2)) - 0x20;
            if (adjusted < 10) {
                timeText = "0" + adjusted + ":" + raw.substring(2, 4);
            } else {
                timeText = (Integer.parseInt(raw.substring(0, 2)) - 0x20) + ":" + raw.substring(2, 4);
            }
        }

        String weekText = "";
        // Repeat days come only from a four-character week flag, whose first two hex characters
        // are expanded to eight binary digits; any other flag leaves the days blank.
        if (device.getWeekFlag() != null && device.getWeekFlag().length() == 4) {
            String binary = DeviceUtils.toBinary8(device.getWeekFlag().substring(0, 2));
            weekText = weekFlagToText(binary);
        }

        delegate.getUpTimeText.setText(weekText + separator + timeText);
    }

    private void updateModeSwitch() {
        // Only mode "04" checks the sleep box.
        if (device.getMode().equals("04")) {
            delegate.sleepValidCheck.setChecked(true);
        } else {
            delegate.sleepValidCheck.setChecked(false);
        }
    }

    // ========================= 连续发送 =========================

    public void startContinuousSend(final int sendType, int initial) {
        // While seekTracking holds, the thread wakes every 300 ms and sends the brightness
        // (sendType 1) or the colour temperature (sendType 2), but only if the value changed since
        // its last send. last starts at 0, so the first pass sends the current value.
        new Thread() {
            @Override
            public void run() {
                int last = 0;
                while (seekTracking) {
                    try {
                        Thread.sleep(300);
                        switch (sendType) {
                            case 1:
                                if (last != brightness) {
                                    last = brightness;
                                    // Brightness goes in, hex-encoded by ColorTempCodec.toHex16,
                                    // after two leading X characters; colour temperature goes in
                                    // after six, encoded by colorTempToHex.
                                    String brightStr = "XX" + ColorTempCodec.toHex16(last) + "XXXXXXXXXXXXXXXXXXXXXXXXXX";
                                    sendCommand(brightStr, device.getSn(), device.getType());
                                }
                                break;
                            case 2:
                                if (last != colorTemp) {
                                    last = colorTemp;
                                    String colorStr = "XXXXXX" + ColorTempCodec.colorTempToHex(last) + "XXXXXXXXXXXXXXXXXXXXXX";
                                    sendCommand(colorStr, device.getSn(), device.getType());
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void initData() {
        seekTracking = false;
        // Brightness 5 to 1000 gives a maximum of 995, and colour temperature 3000 to 6400 gives a
        // maximum of 3400.
        delegate.brightSeekBar.setMax(1000 - 5);
        delegate.colorSeekBar.setMax(9800 - 6400);

        musicAdapter = new SongAdapter(this);

        device = (DeviceInfo) getIntent().getSerializableExtra("current_lamp");
        // Without a "current_lamp" extra, the title and labels stay unset, but the dialog is still
        // prepared.
        if (device != null) {
            musicAdapter.setDevice(device);
            delegate.initTitleBar(DeviceUtils.stripLeadingDigit(device.getName()));
            System.out.println(device.toString());
            refreshUi();
        }

        delegate.showListDialog(this, musicAdapter);
        // Any dismissal not marked by OK still applies the choice for pendingMusicSlot (after
        // Cancel, the one the list opened with), then resets it.
        delegate.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // An OK dismissal has already applied its choice, so the flag is cleared and
                // nothing more is sent.
                if (dialogConfirmed) {
                    dialogConfirmed = false;
                    return;
                }
                switch (pendingMusicForm) {
                    case 1:
                        applyMusicChoice(pendingMusicSlot, "");
                        break;
                    case 2:
                        applyMusicMode(pendingMusicSlot, "");
                        break;
                }
                pendingMusicSlot = 0;
            }
        });
    }

    @Override
    protected void initListeners() {
        // Routes the two music rows, the time row and the two check boxes to onClick.
        delegate.setClickListeners(this,
                R.id.get_up_music_slect_ll,
                R.id.get_up_time_select_rl,
                R.id.sleep_music_slect_ll,
                R.id.open_time_valid_ck,
                R.id.sleep_valid_ck);

        delegate.brightSeekBar.setOnSeekBarChangeListener(this);
        delegate.colorSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected Class<MusicLampView> getDelegateClass() {
        return MusicLampView.class;
    }

    @Override
    public void finish() {
        // Every finish returns RESULT_OK with the current device, including its latest reported or
        // locally changed state.
        Intent intent = new Intent();
        intent.putExtra("info", device);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 matches the SetTimeActivity request. The returned "time" is stored as timeON and
        // sent with sendPrefixed, whatever the result code is.
        if (requestCode == 999 && data != null) {
            String timeHex = data.getStringExtra("time");
            device.setTimeON(timeHex);
            String weekTime = device.getTimeON() + "";
            LanCommander.getInstance().sendPrefixed(device, weekTime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_up_music_slect_ll: {
                // The category follows the current code. Below 5, it is the first category with
                // the code as the index; from 5 to 44, it is the second with the code minus 5, so
                // "07" opens category 2 at index 2. The form recorded for OK and dismiss is 1
                // below 5 and 2 otherwise.
                pendingMusicSlot = 1;
                int getUpHex = Integer.parseInt(device.getGetUpMusic(), 16);
                if (getUpHex < 5) {
                    musicAdapter.selectCategory(1, 1);
                    musicAdapter.selectedIndex = getUpHex;
                } else if (getUpHex < 45 && getUpHex > 4) {
                    musicAdapter.selectCategory(1 + 1, 1);
                    musicAdapter.selectedIndex = getUpHex - 5;
                }
                delegate.dialog.show();
                // The adapter is refreshed after show, so the list draws the category and index
                // just set.
                musicAdapter.setDevice(device);
                musicAdapter.notifyDataSetChanged();
                pendingMusicForm = getUpHex < 5 ? 1 : 2;
                bindDialogButtons(delegate.dialog, pendingMusicForm, 1);
                break;
            }

            case R.id.get_up_time_select_rl: {
                Intent intent = new Intent(MusicLampActivity.this, SetTimeActivity.class);
                // SetTimeActivity gets the first two characters of the week flag and the raw
                // timeON; its result comes back in onActivityResult with request code 999.
                intent.putExtra("week", device.getWeekFlag().substring(0, 2));
                intent.putExtra("time", device.getTimeON());
                startActivityForResult(intent, 999);
                break;
            }

            case R.id.open_time_valid_ck: {
                // Rebuilds timeON from the displayed text: the part after the separator, such as
                // "07:30", becomes "0730", and then "00" and the two-character week flag are
                // appended.
                String weekTime = device.getWeekFlag().substring(0, 2);
                String timeStr = delegate.getUpTimeText.getText().toString();
                String[] parts = timeStr.split(separator);
                String fullTimeHex = (parts[1] + "00" + weekTime).replace(":", "");

                String timeONHex = fullTimeHex;
                // The box has already toggled when onClick runs, so an unchecked box adds 32 to
                // the hour. This turns "0730..." into "3930...", the form that updateTimeDisplay
                // reads as disabled.
                if (!delegate.openTimeValidCheck.isChecked()) {
                    int h = Integer.parseInt(fullTimeHex.substring(0, 2));
                    timeONHex = (h + 0x20) + fullTimeHex.substring(2);
                }
                device.setTimeON(timeONHex);
                String weekTime2 = device.getTimeON() + "";
                LanCommander.getInstance().sendPrefixed(device, weekTime2);
                break;
            }

            case R.id.sleep_music_slect_ll: {
                // Follows the same category rule as the wake-up row but with slot 2; the form is
                // taken from musicType as last set by updateMusicLabels.
                pendingMusicSlot = 2;
                int sleepHex = Integer.parseInt(device.getSleepUpMusic(), 16);
                if (sleepHex < 5) {
                    musicAdapter.selectCategory(1, 2);
                    musicAdapter.selectedIndex = sleepHex;
                } else if (sleepHex < 45 && sleepHex > 4) {
                    musicAdapter.selectCategory(1 + 1, 2);
                    musicAdapter.selectedIndex = sleepHex - 5;
                }
                delegate.dialog.show();
                musicAdapter.setDevice(device);
                musicAdapter.notifyDataSetChanged();
                pendingMusicForm = musicType;
                bindDialogButtons(delegate.dialog, pendingMusicForm, 2);
                break;
            }

            case R.id.sleep_valid_ck:
                // Toggles sleep mode: when the mode is "04", a command with "00" in the mode field
                // is sent, otherwise one with "04". When the status is "02", that command starts
                // with a fixed literal in place of the leading X characters.
                if (device.getMode().equals("04")) {
                    String cmd = "XXXXXXXXXXXXXXXXXX00XXXXXXXXXXXX";
                    sendCommand(cmd, device.getSn(), device.getType());
                } else {
                    String modeFlag;
                    if (device.getStatus().equals("02")) {
                        modeFlag = "020005808000XXXXXX04XXXXXXXXXXXX";
                    } else {
                        modeFlag = "XXXXXXXXXX00XXXXXX04XXXXXXXXXXXX";
                    }
                    String cmd = "" + modeFlag;
                    sendCommand(cmd, device.getSn(), device.getType());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy clears the delegate that refreshUi writes to.
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.devcie_brigh_sb:
                brightness = progress + 5;
                // Values below 20 snap to 5: progress 10 gives 15, which is sent as 5, while
                // progress 15 gives 20, which stays.
                if (brightness < 20) {
                    brightness = 5;
                }
                break;
            case R.id.devcie_color_sb:
                // This equals 6400 minus progress, so progress 0 gives 6400 and progress 3400
                // gives 3000.
                colorTemp = (9800 - progress) - 3400;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the screen and registers the listener again each time the screen comes back.
        refreshUi();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sets the shared value before starting the sender, so its first pass sends the pressed
        // position.
        seekTracking = true;
        switch (seekBar.getId()) {
            case R.id.devcie_brigh_sb:
                brightness = seekBar.getProgress() + 5;
                startContinuousSend(1, seekBar.getProgress());
                break;
            case R.id.devcie_color_sb:
                colorTemp = (9800 - seekBar.getProgress()) - 3400;
                startContinuousSend(2, colorTemp);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing the flag stops the sender thread. The final position is then sent once
        // directly, with the same snap below 20 as in onProgressChanged.
        seekTracking = false;
        switch (seekBar.getId()) {
            case R.id.devcie_brigh_sb:
                String brightStr = "XX" + ColorTempCodec.toHex16(seekBar.getProgress() + 5 < 20 ? 5 : seekBar.getProgress() + 5) + "XXXXXXXXXXXXXXXXXXXXXXXXXX";
                sendCommand(brightStr, device.getSn(), device.getType());
                break;
            case R.id.devcie_color_sb:
                String colorStr = "XXXXXX" + ColorTempCodec.colorTempToHex((9800 - seekBar.getProgress()) - 3400) + "XXXXXXXXXXXXXXXXXXXXXX";
                sendCommand(colorStr, device.getSn(), device.getType());
                break;
        }
    }
}
