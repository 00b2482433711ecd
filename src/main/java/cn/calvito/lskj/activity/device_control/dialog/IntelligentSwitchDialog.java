/*
 * Dialog for a switch device with timers. It lets the user rename the device, choose its load type
 * (light, socket or other) and set an on time and an off time, each of which can be enabled or
 * disabled. Each build inflates the layout, wires the listeners and fills the fields from the
 * current DeviceInfo through onDeviceChanged. The name carries a leading digit as a type code, and
 * a disabled timer's hour carries an offset of 32. A shared selectedIndex decides which of the two
 * times the single TimePicker edits. OK checks the type, name and times, sends the name at once,
 * then sends the on time, the off time and the dismissal through a Handler at staggered delays.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.huayilighting.smart.R;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.utils.DeviceUtils;

/**
 * Listens to its own clicks and radio changes. The layout is inflated once in the constructor and
 * again on each show, and each inflation rebinds every view field, so the fields point to the
 * newest views.
 */
public class IntelligentSwitchDialog extends DeviceDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Highlight, background and normal text colors that updateTimePicker uses to mark which time
     * the picker is editing.
     */
    private final int primaryColor;
    private final int whiteColor;
    private final int textColor;

    private TextView divSelectTypeText;

    private LinearLayout openLayout, closeLayout;

    private TextView openTimeText, closeTimeText;

    private TextView openTimeLabel,closeTimeLabel;

    private TextView hintText;

    private ImageView typeInfoIcon;

    private CheckBox openCheckBox, closeCheckBox;

    private TextView cancelButton, okButton;

    private ImageView openIcon, closeIcon;

    private EditText nameEdit;
    private ImageView editIcon;
    //1: not editting   2: edditting
    private int editMode = 1;

    //0: on time selected   1: off time selected
    private int selectedIndex = 0;
    /**
     * Hold the stored times that initTimeTexts formats as "HH:mm".
     */
    private String openTimeValue = "00:00";
    private String closeTimeValue = "00:00";

    private TimePicker timePicker;
    /**
     * Read on every refresh and written by name and time saves, so its fields hold the last values
     * sent.
     */
    private DeviceInfo deviceInfo;
    private LinearLayout errorLayout;
    private TextView errorText;

    //lamp/socket/other
    private RadioButton lightRadio, socketRadio, otherRadio;
    private RadioGroup switchTypeGroup;

    private LinearLayout helpLayout, editLayout;

    /**
     * Single-digit switch type code kept as the first character of the saved name: "3" light, "2"
     * socket, "1" other, "0" none chosen. When the type is known, OK refuses "0".
     */
    private String typeCode = "0";
    /**
     * Set once the lamp-name warning has appeared, so a second OK press goes ahead with a type
     * other than light.
     */
    private boolean lampWarningShown;
    //true:don't know the type, don't check the device type.
    private boolean typeUnknown = false;
    /**
     * Set when OK starts saving. From then on onDeviceChanged no longer refreshes the fields, so
     * device updates cannot overwrite the values being sent.
     */
    private boolean isSaving;

    /**
     * Builds the dialog once here. show() repeats the same steps, so a later show replaces this
     * view and this dialog.
     */
    public IntelligentSwitchDialog(Context context, LanCommander lanClient, DeviceInfo deviceInfo) {
        super(context);
        client = lanClient;
        this.deviceInfo = deviceInfo;
        AlertDialog.Builder builder;
        View rootView;
        builder = new AlertDialog.Builder(context);
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        builder.setView(rootView);
        bindViews(rootView);
        onDeviceChanged();
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the showing flag on any dismissal, whether through the handler or
                // otherwise.
                showing = false;
            }
        });
        primaryColor = context.getResources().getColor(R.color.colorPrimary);
        whiteColor = context.getResources().getColor(R.color.white);
        textColor = context.getResources().getColor(R.color.txt333);
    }

    /**
     * Looks up every view in a freshly inflated layout and wires the listeners. It runs again on
     * each show. The name field starts non-focusable, so it cannot be typed into until the pen
     * icon turns editing on.
     */
    private void bindViews(View rootView) {
        nameEdit = ((EditText) rootView.findViewById(R.id.et_device_name));
        editIcon = ((ImageView) rootView.findViewById(R.id.iv_edit_icon));
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);
        openLayout = (LinearLayout) rootView.findViewById(R.id.dialog_open_llayout);
        closeLayout = (LinearLayout) rootView.findViewById(R.id.dialog_cloes_llayout);
        openTimeLabel = (TextView) rootView.findViewById(R.id.dialog_open_txt0);
        closeTimeLabel = (TextView) rootView.findViewById(R.id.dialog_cloes_txt0);
        //时间
        openTimeText = (TextView) rootView.findViewById(R.id.dialog_open_txt);
        closeTimeText = (TextView) rootView.findViewById(R.id.dialog_cloes_txt);
        hintText = (TextView) rootView.findViewById(R.id.dialog_hint_txt);
        openIcon = (ImageView) rootView.findViewById(R.id.dialog_intelligent_open_iv);
        closeIcon = (ImageView) rootView.findViewById(R.id.dialog_intelligent_cloes_iv);
        openCheckBox = (CheckBox) rootView.findViewById(R.id.cb_dialog_open);
        closeCheckBox = (CheckBox) rootView.findViewById(R.id.cb_dialog_cloes);
        timePicker = (TimePicker) rootView.findViewById(R.id.dialog_time_pricker);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.llayout_hint_error);
        errorText = (TextView) rootView.findViewById(R.id.tv_hint_error_txt);
        typeInfoIcon = (ImageView) rootView.findViewById(R.id.ic_intelligent_switch_type_info);
        //switch type, lamp/socket/other
        lightRadio = (RadioButton) rootView.findViewById(R.id.rbtn_light);
        socketRadio = (RadioButton) rootView.findViewById(R.id.rbtn_socket);
        otherRadio = (RadioButton) rootView.findViewById(R.id.rbtn_other);

        cancelButton = (TextView) rootView.findViewById(R.id.dialog_canlce_btn);
        okButton = (TextView) rootView.findViewById(R.id.dialog_ok_btn);

        switchTypeGroup = (RadioGroup) rootView.findViewById(R.id.rgroup_switch_type);
        helpLayout = (LinearLayout)rootView.findViewById(R.id.llayout_help_content);
        editLayout = (LinearLayout)rootView.findViewById(R.id.all_edit_content);

        // The info icon swaps the edit panel for the help panel, and the back button below swaps
        // them back.
        typeInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                helpLayout.setVisibility(View.VISIBLE);
            }
        });

        View backToEditButton = rootView.findViewById(R.id.tv_back_to_edit);
        backToEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
            }
        });

        divSelectTypeText = (TextView) rootView.findViewById(R.id.tv_div_select_type);

        switchTypeGroup.setOnCheckedChangeListener(this);

        editIcon.setOnClickListener(this);
        timePicker.setIs24HourView(true);
        openLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        openCheckBox.setOnClickListener(this);
        closeCheckBox.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Writes the picked time, zero-padded, into whichever label selectedIndex points at; for
        // example, 7 and 5 give "07:05". It then shows the hint if both labels now match, because
        // OK rejects identical on and off times.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String onTimeStr;
                if (selectedIndex == 0) {
                    onTimeStr = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute);
                    openTimeText.setText(onTimeStr);
                } else {
                    onTimeStr = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute);
                    closeTimeText.setText(onTimeStr);
                }
                if (openTimeText.getText().toString().replace(":", "").equals(closeTimeText
                        .getText().toString().replace(":", ""))) {
                    setHintVisible(true);
                } else {
                    setHintVisible(false);
                }
            }
        });

        // Only devices of type "B1" (case-insensitive) offer the type choice. For any other type
        // the radio group is hidden, and the type checks on load and on OK are skipped.
        if (!deviceInfo.getType().toUpperCase().equals("B1")){
            typeUnknown = true;
            switchTypeGroup.setVisibility(View.GONE);
            divSelectTypeText.setVisibility(View.GONE);
        }
        // Preselects the radio that matches the name's leading digit. Checking a radio also fires
        // onCheckedChanged, which was registered above and sets the same code.
        selectTypeFromName();
    }

    /**
     * Shows the name without its leading type digit when hasTypeFlag is set; for example, "2Hall"
     * shows "Hall". A name of "?" is replaced by a generic label plus the serial read as
     * hexadecimal; for example, serial "1A" gives 26. Nothing changes while editMode is 2, so a
     * refresh does not wipe unfinished input.
     */
    private void setNameText(boolean hasTypeFlag) {
        if (deviceInfo.getName() != null && nameEdit != null && editMode == 1) {
            if (deviceInfo.getName().equals("?")) {
                int num = Integer.valueOf(deviceInfo.getSn(), 16);
                nameEdit.setText(context.getString(R.string.unkownname) + " " + num);
            } else {
                //The first character of the name is the switch type code
                if (hasTypeFlag) {
                    nameEdit.setText(deviceInfo.getName().substring(1));
                } else {
                    nameEdit.setText(deviceInfo.getName());
                }
            }
        }
    }

    private void setHintVisible(boolean isVisible) {
        if (isVisible) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the type code from the name's first character when it is a digit. Digits other than 0
     * to 3 leave typeCode and the radios as they were.
     */
    private void selectTypeFromName() {
        if (deviceInfo.getName() != null
                && deviceInfo.getName().length() > 0
                && Character.isDigit(deviceInfo.getName().toUpperCase().charAt(0))) {
            final String firstLetter = deviceInfo.getName().toUpperCase().substring(0, 1);
            if (firstLetter.equals("3")) {
                typeCode = firstLetter;
                lightRadio.setChecked(true);
            } else if (firstLetter.equals("2")) {
                typeCode = firstLetter;
                socketRadio.setChecked(true);
            } else if (firstLetter.equals("1")) {
                typeCode = firstLetter;
                otherRadio.setChecked(true);
            } else if (firstLetter.equals("0")) {
                typeCode = "0";
            }
        }
    }

    private int getLayoutRes() {
        return R.layout.dialog_intelligent_switch;
    }

    /**
     * A timer counts as enabled only when its stored value has exactly four characters and an hour
     * below 32. For example, "0730" is checked and "3930" (hour 39) is not. A null value or any
     * other length leaves the box unchecked.
     */
    private void initCheckStates() {
        //checkbox
        if (deviceInfo.getTimeON() != null) {
            if (deviceInfo.getTimeON().length() == 4 && Integer.valueOf(deviceInfo.getTimeON().substring(0, 2)) < 32) {
                openCheckBox.setChecked(true);
            } else {
                openCheckBox.setChecked(false);
            }
        } else {
            openCheckBox.setChecked(false);
        }

        if (deviceInfo.getTimeOFF() != null) {
            if (deviceInfo.getTimeOFF().length() == 4 && Integer.valueOf(deviceInfo.getTimeOFF().substring(0, 2)) < 32) {
                closeCheckBox.setChecked(true);
            } else {
                closeCheckBox.setChecked(false);
            }
        } else {
            closeCheckBox.setChecked(false);
        }

        // On load, the lamp warning shows when the name contains the lamp word and the type is not
        // light. Setting lampWarningShown here means OK will not stop for it again.
        if (!typeUnknown) {
            //check whether the name says lamp while the switch type is not light
            if (nameEdit.getText().toString().toLowerCase().trim().contains(context.getString(R.string.lamp_one_txt))
                    && !typeCode.equals("3")) {
                lampWarningShown = true;
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.hint_switch_is_lamp);
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Formats the first four characters of each stored time as "HH:mm" and removes the disabled
     * offset of 32 from the hour; for example, "4015" gives "08:15". A null value or one shorter
     * than four characters shows the not-set label, which the handler treats as nothing to send.
     */
    private void initTimeTexts() {
        String timeOnStr = deviceInfo.getTimeON();
        String timeOffStr = deviceInfo.getTimeOFF();

        if (timeOnStr != null && timeOnStr.length() >= 4) {
            Integer hour = Integer.valueOf(timeOnStr.substring(0, 2));
            if (hour < 32) {
                openTimeValue = (hour < 10 ? "0" + hour : hour) + ":"
                        + timeOnStr.substring(2, 4);
            } else {
                hour = hour - 32;
                openTimeValue = (hour < 10 ? "0" + hour : hour) + ":"
                        + timeOnStr.substring(2, 4);
            }
            openTimeText.setText(openTimeValue);
        } else {
            openTimeText.setText(R.string.un_setting);
        }

        if (timeOffStr != null && timeOffStr.length() >= 4) {
            Integer hour = Integer.valueOf(timeOffStr.substring(0, 2));
            if (hour < 32) {
                closeTimeValue = (hour < 10 ? "0" + hour : hour) + ":"
                        + timeOffStr.substring(2, 4);
            } else {
                hour = hour - 32;
                closeTimeValue = (hour < 10 ? "0" + hour : hour) + ":"
                        + timeOffStr.substring(2, 4);
            }
            closeTimeText.setText(closeTimeValue);
        } else {
            closeTimeText.setText(R.string.un_setting);
        }
    }

    /**
     * Colors the selected row with the primary color and the other row with the normal text color,
     * then loads the selected time into the picker. The picker is fed from the stored device
     * value, not from the label, and only when that value is exactly four characters; otherwise
     * the picker keeps its current time.
     */
    private void updateTimePicker() {
        if (selectedIndex == 0) {
            //highlight the on time, dim the off time
            openTimeLabel.setTextColor(primaryColor);
            closeTimeLabel.setTextColor(textColor);

            openTimeText.setTextColor(primaryColor);
            closeTimeText.setTextColor(textColor);
            openIcon.setBackgroundColor(primaryColor);
            closeIcon.setBackgroundColor(whiteColor);
            if (deviceInfo.getTimeON() != null && deviceInfo.getTimeON().length() == 4) {
                int hour = Integer.valueOf(deviceInfo.getTimeON().substring(0, 2));
                int minute = Integer.valueOf(deviceInfo.getTimeON().substring(2, 4));
                if (hour < 32) {
                    timePicker.setCurrentHour(hour);
                } else {
                    //remove the disabled flag
                    hour = hour - 32;

                    timePicker.setCurrentHour(hour);
                }
                timePicker.setCurrentMinute(minute);
            }
        } else {
            //highlight the off time, dim the on time
            openTimeText.setTextColor(textColor);
            closeTimeText.setTextColor(primaryColor);
            openTimeLabel.setTextColor(textColor);
            closeTimeLabel.setTextColor(primaryColor);

            openIcon.setBackgroundColor(whiteColor);
            closeIcon.setBackgroundColor(primaryColor);
            if (deviceInfo.getTimeOFF() != null && deviceInfo.getTimeOFF().length() == 4) {
                int hour = Integer.valueOf(deviceInfo.getTimeOFF().substring(0, 2));
                int minute = Integer.valueOf(deviceInfo.getTimeOFF().substring(2, 4));
                if (hour < 32) {
                    timePicker.setCurrentHour(hour);
                } else {
                    //remove the disabled flag
                    hour = hour - 32;
                    timePicker.setCurrentHour(hour);
                }
                timePicker.setCurrentMinute(minute);
            }
        }
    }

    /**
     * Updates the device that this dialog's methods read, then passes it on to the superclass.
     */
    @Override
    public void setDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        super.setDevice(deviceInfo);
    }

    @Override
    public void show() {
        showing = true;
        AlertDialog.Builder builder;
        View rootView;
        builder = new AlertDialog.Builder(context);
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        builder.setView(rootView);
        bindViews(rootView);
        onDeviceChanged();
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
            }
        });
        if (deviceInfo != null) {
            String timeOnStr = deviceInfo.getTimeON();
            if (timeOnStr != null && timeOnStr.length() == 4) {
                Integer hour = Integer.valueOf(timeOnStr.substring(0, 2));
                if (hour >= 32) {
                    timePicker.setCurrentHour(hour - 32);
                } else {
                    timePicker.setCurrentHour(hour);
                }
                timePicker.setCurrentMinute(Integer.valueOf(timeOnStr.substring(2, 4)));
            }
        }
        // Touches outside do not close the dialog. It closes through the handler, either after
        // cancel or at the end of a save.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDeviceChanged() {
        if (!isSaving) {
            String nameStr = deviceInfo.getName();
            nameStr.substring(0, 1).toUpperCase();
            boolean hasBorC = Character.isDigit(nameStr.charAt(0));
            setNameText(hasBorC);
            initTimeTexts();
            initCheckStates();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (lightRadio.isChecked()) {
            typeCode = "3";
        } else if (socketRadio.isChecked()) {
            typeCode = "2";
        } else if (otherRadio.isChecked()) {
            typeCode = "1";
        }
    }

    /**
     * Runs the steps of a save on the thread whose looper was current when the dialog was created:
     * message 1 sends the on time, 2 the off time and 3 dismisses.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A time that still shows the not-set label is not sent.
                    if (openTimeText.getText().toString().equals(context.getString(R.string.un_setting))) {
                        break;
                    }
                    // The command is the "HHmm" time followed by "00FF". For example, "07:30"
                    // sends "073000FF" when enabled; when disabled, 32 is added to the hour and it
                    // sends "393000FF". The value is stored back into deviceInfo before sending.
                    if (openCheckBox.isChecked()) {
                        String openTimeStr = openTimeText.getText().toString().replace(":", "");
                        timeOnCommand = openTimeStr + "00FF";
                    } else {
                        //an hour offset by 32 marks the timer as disabled
                        String openTimeStr = openTimeText.getText().toString().replace(":", "");
                        int hour = Integer.valueOf(openTimeStr.substring(0, 2)) + 32;
                        String minuteStr = openTimeStr.substring(2, 4);
                        timeOnCommand = hour + minuteStr + "00FF";
                    }
                    deviceInfo.setTimeON(timeOnCommand);
                    client.sendTimeOn(deviceInfo);
                    break;
                // Same encoding for the off time; for example, "22:05" disabled gives hour 54 and
                // "540500FF".
                case 2:
                    if (closeTimeText.getText().toString().equals(context.getString(R.string.un_setting))) {
                        break;
                    }
                    if (closeCheckBox.isChecked()) {
                        String openTimeStr = closeTimeText.getText().toString().replace(":", "");
                        timeOffCommand = openTimeStr + "00FF";
                    } else {
                        String openTimeStr = closeTimeText.getText().toString().replace(":", "");
                        int hour = Integer.valueOf(openTimeStr.substring(0, 2)) + 32;
                        String minuteStr = openTimeStr.substring(2, 4);
                        timeOffCommand = hour + minuteStr + "00FF";
                    }
                    deviceInfo.setTimeOFF(timeOffCommand);
                    client.sendTimeOff(deviceInfo);
                    break;
                case 3:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * The last encoded commands, assigned only inside the handler before each send.
     */
    private String timeOnCommand = "";
    private String timeOffCommand = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a row only switches which time the picker edits and reloads it.
            case R.id.dialog_open_llayout:
                selectedIndex = 0;
                updateTimePicker();
                break;
            case R.id.dialog_cloes_llayout:
                selectedIndex = 1;
                updateTimePicker();
                break;
            // The click has already toggled the box. While both times match, the toggle is undone
            // and the hint is shown; otherwise the new state stays, and setChecked there changes
            // nothing.
            case R.id.cb_dialog_open:
                selectedIndex = 0;
                if (openTimeText.getText().toString().replace(":", "").equals(closeTimeText
                        .getText().toString().replace(":", ""))) {
                    setHintVisible(true);
                    openCheckBox.setChecked(!openCheckBox.isChecked());
                } else {
                    openCheckBox.setChecked(openCheckBox.isChecked());
                }
                break;
            case R.id.cb_dialog_cloes:
                selectedIndex = 1;
                if (openTimeText.getText().toString().replace(":", "").equals(closeTimeText
                        .getText().toString().replace(":", ""))) {
                    setHintVisible(true);
                    closeCheckBox.setChecked(!closeCheckBox.isChecked());
                } else {
                    closeCheckBox.setChecked(closeCheckBox.isChecked());
                }
                break;
            // The first tap enters edit mode: it makes the field focusable, moves the cursor to
            // the end, opens the keyboard and turns the icon into a finish mark.
            case R.id.iv_edit_icon:
                if (editMode == 1) {
                    editMode = 2;
                    nameEdit.setFocusable(true);
                    nameEdit.setFocusableInTouchMode(true);
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                    nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) nameEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    editIcon.setImageResource(R.drawable.ic_finish);
                } else {
                    // The second tap checks and saves. An empty name is rejected, and so is one of
                    // more than 15 bytes in the default charset: for example, five three-byte
                    // characters pass but six fail. DeviceUtils.isSafeName must also accept the
                    // name. Any failure keeps edit mode.
                    String newName = nameEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(newName)) {
                        if (newName.getBytes().length > 15) {
                            nameEdit.setError(context.getString(R.string.hint_name_more_than_5));
                            nameEdit.requestFocus();
                        }else if (!DeviceUtils.isSafeName(newName)) {
                            nameEdit.setError(context.getResources().getString(R.string.rename_illegality_txt));
                            nameEdit.requestFocus();
                        } else {
                            // Clears the lamp warning once the name no longer mentions a lamp or
                            // the type is light. This branch only hides the warning.
                            if (!nameEdit.getText().toString().toLowerCase().trim().contains(context.getString(R.string.lamp_one_txt))
                                    || typeCode.equals("3")) {
                                errorLayout.setVisibility(View.GONE);
                            }
                            InputMethodManager imm = (InputMethodManager) nameEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                            // The name is stored with the type code in front, so code "2" and
                            // "Hall" become "2Hall", and it is sent straight away.
                            deviceInfo.setName(typeCode + newName);

                            editMode = 1;
                            //send the new name to the device
                            client.sendSetName(deviceInfo);

                            nameEdit.setFocusable(false);
                            nameEdit.setFocusableInTouchMode(false);
                            editIcon.setImageResource(R.drawable.ic_pen);
                        }
                    } else {
                        nameEdit.setError(context.getString(R.string.hint_name_can_not_empty));
                        nameEdit.requestFocus();
                    }
                }
                break;
            // Cancel goes through the handler, so it is dismissed the same way as at the end of a
            // save.
            case R.id.dialog_canlce_btn:
                messageHandler.sendEmptyMessage(3);
                break;
            case R.id.dialog_ok_btn:
                //检查是否已经选择了device type
                if (!typeUnknown) {
                    if (typeCode.equals("0")) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.hint_not_set_type);
                        return;
                    } else {
                        //check whether the name says lamp while the switch type is not light
                        if (!lampWarningShown && nameEdit.getText().toString().toLowerCase().trim().contains(context.getString(R.string.lamp_one_txt))
                                && !typeCode.equals("3")) {
                            lampWarningShown = true;
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.hint_switch_is_lamp);
                            return;
                        }
                    }
                }
                //确定
                if (openTimeText.getText().toString().replace(":", "").equals(closeTimeText
                        .getText().toString().replace(":", ""))) {
                    setHintVisible(true);
                    return;
                } else {
                    // An unfinished rename is finished first so its checks apply; an invalid
                    // name stays in edit mode and nothing is saved.
                    if (editMode == 2) {
                        onClick(editIcon);
                        if (editMode == 2) {
                            return;
                        }
                    }
                    //name
                    isSaving = true;
                    // Saves the current name text. The type code
                    // is prefixed as in rename.
                    deviceInfo.setName(typeCode + nameEdit.getText().toString().trim());
                    // The name goes out at once. The timed messages that follow send the on time,
                    // the off time and the dismissal at 150, 300 and 450 ms after it.
                    client.sendSetName(deviceInfo);

                    //time sync to hardware
                    messageHandler.sendEmptyMessageDelayed(1, 150);
                    messageHandler.sendEmptyMessageDelayed(2, 300);
                    messageHandler.sendEmptyMessageDelayed(3, 450);
                }
                break;
        }
    }

}
