/*
 * Shows and controls one multi-gang touch switch, found in the app's shared room device list by
 * the serial passed in the intent. onCreate builds the views, then initData finds the device,
 * reads the gang count from its control string and adds one bound item per gang, and bindListener
 * wires the buttons. The all-on and all-off buttons send a rewritten control string over LAN. The
 * two timer rows open SetTimeActivity and send the chosen on or off time back to the device. An
 * edit toggle lets the title or a gang label open one shared rename dialog, and the index field
 * records which of them is being renamed.
 */
package cn.calvito.lskj.activity.intelligentswitch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.CommandDispatcher;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.activity.detils.settime.SetTimeActivity;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.NameUtils;
import cn.calvito.lskj.view.SetTimeItem;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.DeviceUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;

/**
 * Serves as the click listener for the title, the edit toggle, both timer rows and the dialog OK
 * button, and as the check listener for both timer rows.
 */
public class ToughSwitchActivity extends BaseWatchActivity implements View.OnClickListener, SetTimeItem.OnItemCheckListener {
    private TextView tvToughSwitchflag;
    private LinearLayout linearLayoutSwitchContainer;
    private TextView tvAllOpen;
    private TextView tvAllClose;

    private SetTimeItem setTimeToughSwitchOpen;
    private SetTimeItem setTimeToughSwitchClose;
    private boolean isHideSetTimeLayout;
    private DeviceInfo device;
    private ArrayList<Touchswitchitem> itemSwitch;
    private Dialog editName;
    private TextView tv_title;

    private Drawable penwhite;
    private Drawable pengrey;

    /**
     * Week flags for the on and off timers, replaced by the weekFlag that each SetTimeActivity
     * result returns; joined as open + close they form the week flag sent with either timer, e.g.
     * "FF" + "FF" gives "FFFF" before any result arrives.
     */
    private String open = "FF";
    private String close = "FF";

    /**
     * True while in edit mode; only then do taps on the title or a gang label open the rename
     * dialog.
     */
    private boolean editFlag = false;
    /**
     * Target of the rename dialog: -1 for the device name, otherwise the position of the gang
     * whose label was tapped; saveName reads it to decide where the new name goes.
     */
    private int index;

    /**
     * Gang count parsed in initData from the control string; it sets how many switch items are
     * built.
     */
    private int itemsize = 0;

    /**
     * Looks the current device up again in the shared list by indexOf, takes that list entry as
     * the new device, rebinds every gang item to it at its own position and redraws the timers; if
     * the lookup gives -1, nothing changes.
     */
    private void refreshDevice() {
        int index = MyApplication.getInstance().roomDeviceList.indexOf(device);
        if (index != -1) {
            device = MyApplication.getInstance().roomDeviceList.get(index);
            if (itemSwitch != null) {
                for (int i = 0; i < itemSwitch.size(); i++) {
                    itemSwitch.get(i).bind(MyApplication.getInstance().roomDeviceList.get(index), i);
                }
            }
            initViewValue();
        }
    }

    /**
     * Parses the two leading timer characters as a decimal number and accepts anything below 32,
     * e.g. "07" gives 7 and passes, "32" fails, and "FF" throws and returns false.
     */
    private boolean isTimeValue(String value) {
        try {
            return Integer.valueOf(value) < 32;
        } catch (Exception e) {
            return false;
        }
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tvToughSwitchflag = (TextView) findViewById(R.id.tv_tough_s_edit);
        linearLayoutSwitchContainer = (LinearLayout) findViewById(R.id.llayout_touch_switch);
        tvAllOpen = (TextView) findViewById(R.id.tv_t_s_all_open);
        tvAllClose = (TextView) findViewById(R.id.tv_t_s_all_cloes);

        setTimeToughSwitchOpen = (SetTimeItem) findViewById(R.id.stv_t_s_open);
        setTimeToughSwitchClose = (SetTimeItem) findViewById(R.id.stv_t_s_close);

        // Callers can hide both timer rows; they are still created and bound, only made GONE.
        isHideSetTimeLayout = getIntent().getBooleanExtra("isHideSetTimeLayout", false);
        if (isHideSetTimeLayout) {
            setTimeToughSwitchOpen.setVisibility(View.GONE);
            setTimeToughSwitchClose.setVisibility(View.GONE);
        }
    }

    private void initData() {
        pengrey = getResources().getDrawable(R.drawable.ic_pen_32px_grey);
        penwhite = getResources().getDrawable(R.drawable.ic_pen_32px_white);
        // With no serial, device stays null and the first dereference in the try block below
        // throws, so the catch finishes the activity.
        String sn = getIntent().getStringExtra("ToughSwitchSn");
        if (sn != null && !sn.equals("")) {
            for (int i = 0; i < MyApplication.getInstance().roomDeviceList.size(); i++) {
                if (MyApplication.getInstance().roomDeviceList.get(i).getSn().equals(sn)) {
                    device = MyApplication.getInstance().roomDeviceList.get(i);
                    break;
                }
            }
            if (device == null) {
                ToastUtils.show("找不到对应设备");
                finish();
            }
        }
        try {
            // Characters 2 and 3 of the control string hold the gang count in hex, e.g. "0103..."
            // gives "03", which is 3 items, and "0A" would give 10.
            String itemstr = device.getControlStr32().substring(2, 4);
            itemsize = Integer.valueOf(itemstr, 16);

            itemSwitch = new ArrayList<>();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(DensityUtils.dp2px(this, 16.0F), 0, 0, 0);
            int[] icons = new int[]{R.drawable.ic_switch_on_256px, R.drawable.ic_switch_off_256px};
            for (int i = 0; i < itemsize; i++) {
                Touchswitchitem item = new Touchswitchitem(this, itemsize);
                // The first item keeps default parameters; every later one shares the same params
                // object with a 16 dp left margin, which spaces the items in the row.
                if (i != 0) {
                    item.setLayoutParams(llp);
                }
                linearLayoutSwitchContainer.addView(item);
                // Devices of type "B2" keep the item's default icons; all other types get the on
                // and off switch drawables.
                if (!device.getType().equals("B2")) {
                    item.setIcons(icons);
                }
                item.bind(device, i);
                itemSwitch.add(item);
            }

        } catch (Exception e) {
            // Reached by a null device, a control string shorter than 4 characters or a non-hex
            // gang count; the return skips name and timer setup.
            e.printStackTrace();
            //设备有问题，直接关闭掉
            finish();
            return;
        }
        initNameLister();
        initViewValue();
    }

    private void initNameLister() {
        // An unnamed device shows the unknown-name label plus its serial read as hex and printed
        // in decimal, e.g. serial "1A2B" shows 6699.
        if (device.getName().equals("?")) {
            int sn_10 = Integer.valueOf(device.getSn(), 16);
            tv_title.setText(getString(R.string.unkownname) + " " + sn_10);
        } else {
            tv_title.setText(NameUtils.getDisplayName(device.getName()));
        }

        if (itemSwitch != null) {
            for (int i = 0; i < itemSwitch.size(); i++) {
                itemSwitch.get(i).refreshTitle();
                // Each call replaces the label listener, so repeating this after a rename leaves
                // one ClickItmp per gang, each holding its own position.
                itemSwitch.get(i).getTextView().setOnClickListener(new ClickItmp(i));
            }
        }
    }

    private void initViewValue() {
        String on = device.getTimeON();
        String off = device.getTimeOFF();
        // A refresh only shows the device's timers: with no listener the checkboxes send nothing.
        setTimeToughSwitchOpen.setListener(null);
        setTimeToughSwitchClose.setListener(null);
        // "3200" marks an unset timer, shows "----" and clears the checkbox.
        if (on.equals("3200")) {
            setTimeToughSwitchOpen.setCheckBoxStatus(false);
            setTimeToughSwitchOpen.setTimeText("----");
        } else {
            // In this branch the checkbox is only set on, never cleared. Non-numeric leading digits
            // leave it as it was.
            if (isTimeValue(on.substring(0, 2))) {
                setTimeToughSwitchOpen.setCheckBoxStatus(true);
            }
            setTimeToughSwitchOpen.setTimeText(on);
        }
        if (off.equals("3200")) {
            setTimeToughSwitchClose.setCheckBoxStatus(false);
            setTimeToughSwitchClose.setTimeText("----");
        } else {
            if (isTimeValue(off.substring(0, 2))) {
                setTimeToughSwitchClose.setCheckBoxStatus(true);
            }
            setTimeToughSwitchClose.setTimeText(off);
        }
        // The listeners are attached again only after the states are set, so the user's later
        // checkbox changes reach onItemChecked.
        setTimeToughSwitchOpen.setListener(this);
        setTimeToughSwitchClose.setListener(this);
    }

    private void bindListener() {
        setTimeToughSwitchOpen.setListener(this);
        setTimeToughSwitchClose.setListener(this);
        tv_title.setOnClickListener(this);
        tvToughSwitchflag.setOnClickListener(this);
        tvAllOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.soundPlayer.play();
                String cmdf = device.getControlStr32();
                // The all-on frame is "02", the gang count, "00", characters 6 to 9, "FF", then
                // everything from character 12 on.
                String open = "02" + cmdf.substring(2, 4) + "00" + cmdf.substring(6, 10) + "FF" + cmdf.substring(12, cmdf.length());
                LanCommander.getInstance().sendData(device, open);
            }
        });
        tvAllClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.soundPlayer.play();
                String cmdf = device.getControlStr32();
                // The all-off frame matches the all-on one except for leading "01" and "00" in
                // place of "FF"; the control string needs at least 12 characters or substring
                // throws.
                String open = "01" + cmdf.substring(2, 4) + "00" + cmdf.substring(6, 10) + "00" + cmdf.substring(12, cmdf.length());
                LanCommander.getInstance().sendData(device, open);
            }
        });
        setTimeToughSwitchOpen.setOnClickListener(this);
        setTimeToughSwitchClose.setOnClickListener(this);
    }

    /**
     * Click handler for one gang label; it remembers its position so that the shared rename dialog
     * knows which gang to rename.
     */
    class ClickItmp implements View.OnClickListener {
        private int position;

        public ClickItmp(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (editFlag) {
                index = position;
                if (editName != null && !editName.isShowing()) {
                    editName.show();
                }
            }

        }
    }

    /**
     * Stores the picked time followed by "00" and "FF" as the device's on time, sets the combined
     * week flag, then sends the on timer for that device.
     */
    private void sendOpenTime() {
        String timeOn = setTimeToughSwitchOpen.getTime();
        device.setTimeON(timeOn + "00" + "FF");
        device.setWeekFlag(open + close);
        LanCommander.getInstance().sendTimeOn(device);
    }

    /**
     * Mirrors sendOpenTime for the off timer, also sending the combined open + close week flag.
     */
    private void sendCloseTime() {
        String timeOff = setTimeToughSwitchClose.getTime();
        device.setTimeOFF(timeOff + "00" + "FF");
        device.setWeekFlag(open + close);
        LanCommander.getInstance().sendTimeOff(device);
    }

    private void saveName() {
        EditText editText = (EditText) editName.findViewById(R.id.dialog_edit_name_edit);
        String s = editText.getText().toString().trim();
        if (s.equals("")) {
            ToastUtils.show(R.string.hint_name_can_not_empty);
        } else if (s.getBytes().length > 15) {
            editText.setVisibility(View.VISIBLE);
            editText.setError("灯命名字数不能超过5个");
        } else if (!DeviceUtils2.isSafeName(s)) {
            editText.setVisibility(View.VISIBLE);
            editText.setError(getResources().getString(R.string.rename_illegality_txt));
        } else {
            // The device name is stored with a leading "0" and sent to the device; a gang name is
            // kept only in preferences, under the device key followed by the gang index, and
            // message 4005 is posted to the dispatcher's handler.
            if (index == -1) {
                device.setName("0" + s);
                LanCommander.getInstance().sendSetName(device);
            } else {
                PreferenceHelper.getInstance().putValue(DeviceUtils.getDeviceKey(device) + index, (Object) s);
                CommandDispatcher.getInstance().handler.sendEmptyMessage(4005);
            }

            // Redraws the title and the gang labels so the new name shows at once; the field is
            // cleared for the next time the dialog opens.
            initNameLister();
            editText.setText("");
            if (editName != null && editName.isShowing()) {
                editName.dismiss();
            }
        }
    }

    /**
     * Shows the pen icon on each gang and the white pen to the right of the title while editing;
     * overFlag below removes both.
     */
    private void editFlag() {
        for (int i = 0; i < itemSwitch.size(); i++) {
            itemSwitch.get(i).showEditIcon();
        }
        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, penwhite, null);
    }

    private void overFlag() {
        for (int i = 0; i < itemSwitch.size(); i++) {
            itemSwitch.get(i).hideEditIcon();
        }
        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void onItemChecked(View viewCheckedChanged, boolean isChecked) {
        switch (viewCheckedChanged.getId()) {
            case R.id.stv_t_s_open:
                sendOpenTime();
                break;
            case R.id.stv_t_s_close:
                sendCloseTime();
                break;
        }

    }

    @Override
    public void onGatewayMessage(Object obj, int mode) {
        if (mode == 200) {
            refreshDevice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 200:
                // Result code 401 from SetTimeActivity carries the time as four characters, hours
                // then minutes, e.g. "0730" is split into "07" and "30", plus the week flag for
                // this timer.
                if (resultCode == 401) {
                    String time = data.getStringExtra("time");
                    open = data.getStringExtra("weekFlag");
                    setTimeToughSwitchOpen.setTime(time.substring(0, 2), time.substring(2, 4));
                    setTimeToughSwitchOpen.setWeekFlagText(DeviceUtils2.getWeekDaysText(this, open));
                    setTimeToughSwitchOpen.setCheckBoxStatus(true);
                    if (setTimeToughSwitchOpen.getCheckBoxStatus()) {
                        sendOpenTime();
                    }
                }
                break;

            case 300:
                if (resultCode == 401) {
                    String time = data.getStringExtra("time");
                    close = data.getStringExtra("weekFlag");
                    setTimeToughSwitchClose.setTime(time.substring(0, 2), time.substring(2, 4));
                    setTimeToughSwitchClose.setWeekFlagText(DeviceUtils2.getWeekDaysText(this, close));
                    setTimeToughSwitchClose.setCheckBoxStatus(true);
                    if (setTimeToughSwitchClose.getCheckBoxStatus()) {
                        sendCloseTime();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                if (editFlag) {
                    index = -1;
                    if (editName != null && !editName.isShowing()) {
                        editName.show();
                    }
                }
                break;
            case R.id.tv_tough_s_edit:
                // Switches edit mode; the button text changes to finish or edit to show what the
                // next tap will do.
                if (!editFlag) {
                    editFlag = true;
                    tvToughSwitchflag.setText(R.string.finish_txt);
                    editFlag();
                } else {
                    editFlag = false;
                    overFlag();
                    tvToughSwitchflag.setText(R.string.edit_txt);
                }
                break;

            case R.id.stv_t_s_open://开灯时间
                Intent openTimeIntent = new Intent(this, SetTimeActivity.class);
                // The current week flag and time fill in the picker, and the request code, 200 for
                // on and 300 for off, picks the branch of onActivityResult that handles the
                // result.
                openTimeIntent.putExtra("WeekFlag", open);
                openTimeIntent.putExtra("HourMin", setTimeToughSwitchOpen.getTime());
                openTimeIntent.putExtra("isHideWeekFlag", true);
                startActivityForResult(openTimeIntent, 200);
                break;
            case R.id.stv_t_s_close://关灯时间
                Intent closeTimeIntent = new Intent(this, SetTimeActivity.class);
                closeTimeIntent.putExtra("WeekFlag", close);
                closeTimeIntent.putExtra("HourMin", setTimeToughSwitchClose.getTime());
                closeTimeIntent.putExtra("isHideWeekFlag", true);
                startActivityForResult(closeTimeIntent, 300);
                break;
            case R.id.dialog_edit_btn_ok:
                saveName();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_tough_switch);
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is built before the views so the OK button routes to onClick; initView must
        // come before initData, which fills the switch container and title, and bindListener runs
        // last, once the timer rows exist.
        editName = DialogUtils.createEditNameDialog(this, getString(R.string.hint_input_name), getString(R.string.hint_name_more_than_5));
        editName.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(this);
        initView();
        initData();
        bindListener();
    }
}
