/*
 * Lists the room's devices in a swipe-to-delete list and switches a tapped device by sending LAN
 * commands built from its control string. A callback registered with MainServiceHelper in onCreate
 * receives device reports, refreshes the list and any open control dialog, and ends the add-switch
 * wait once the room device list grows. The add flow sends a safe-reset to the gateway, and
 * dismissing the loading dialog sends a reset. Listeners are added in onCreate and removed in both
 * finish and onDestroy. A gateway disconnect event closes every dialog and ends the screen.
 */
package cn.calvito.lskj.activity.intelligentswitch;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.adapter.DeviceAdapter;
import cn.calvito.lskj.activity.device_control.dialog.IntelligentSwitchDialog;
import cn.calvito.lskj.utils.DialogUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.DeviceUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class IntelligentSwitch extends Activity implements View.OnClickListener, DeviceAdapter.DeviceClickListener, Observer {
    public SwipeMenuListView menuListView;
    public TextView addTextView;
    private DeviceAdapter adapter;
    private DeviceInfo selectedDevice;
    private Dialog loadingDialog;
    private boolean waitingForAdd;
    /**
     * Adapter item count taken when an add starts; the callback compares the room device list size
     * against it.
     */
    private int countBeforeAdd;
    /**
     * List position of the last tapped row, used by the callback to find that device again in the
     * room device list.
     */
    private int selectedPosition;
    private IntelligentSwitchDialog deviceController;
    private Dialog hintDialog;
    private CheckBox hintCheckBox;
    /**
     * When true, tapping a device's switch first asks for confirmation in hintDialog; the value is
     * stored under is_show_hint_dialog.
     */
    private boolean showHintDialog;
    private ImageView chooseImage;
    private TextView hintTextView;
    // 监听设备信息的改变
    private BaseCallback deviceListener = new BaseCallback() {

        @Override
        public void handleResult(Object o, int arg2) {
            // Only result code 200 refreshes the views, but every code still goes on to the
            // add-wait check below.
            switch (arg2) {
                // 设备状态信息的反馈
                case 200:
                    if (deviceController != null && deviceController.showing) {
                        // Finds the dialog's device in the shared room list by equality, so the
                        // dialog gets the entry holding the newest state; -1 means the device is
                        // not in that list and the dialog keeps its old data.
                        int position = MyApplication.instance.roomDeviceList.indexOf(adapter.getDevice(selectedPosition));
                        if (position != -1)
                            deviceController.setDevice(MyApplication.instance.roomDeviceList.get(position));
                    }
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            // Example: if 3 rows were counted when Add was tapped, the first report that arrives
            // while the room list holds 4 devices ends the wait.
            if (waitingForAdd && MyApplication.instance.roomDeviceList.size() > countBeforeAdd) {
                IntelligentSwitch.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The flag change and the dismissal run on the UI thread; dismissing the
                        // loading dialog also fires its dismiss listener, which sends a reset to
                        // the gateway.
                        waitingForAdd = false;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }

    };

    private void showToast(String string) {
        Toast.makeText(IntelligentSwitch.this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * setChecked fires the checkbox listener set in initListeners, so the flag and the stored
     * preference follow the new state; the image is synced afterwards.
     */
    private void toggleHintCheckBox() {
        hintCheckBox.setChecked(!hintCheckBox.isChecked());
        if (hintCheckBox.isChecked()) {
            chooseImage.setImageResource(R.drawable.btn_choose_b_white);
        } else {
            chooseImage.setImageResource(R.drawable.btn_choose_white);
        }
    }

    /**
     * Builds the one-item swipe menu and gives the adapter its own list object, filled once here
     * with the room's devices sorted online first.
     */
    protected void initDeviceList() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.c(DensityUtils.dp2px(getApplicationContext(), 90.0F));
                // set item title
                deleteItem.setTitle(getString(R.string.delete_txt));
                // set item title fontsize
                deleteItem.a(18);
                // set item title font color
                deleteItem.b(Color.WHITE);
                // add to menu
                menu.a(deleteItem);
            }
        };

        menuListView.setMenuCreator(creator);
        // 左滑显示菜单
        menuListView.setSwipeDirection(1);
        List<DeviceInfo> devices = new ArrayList<>();
        List<DeviceInfo> originDevices = DeviceUtils.sortOnlineFirst(MyApplication.instance.roomDeviceList);
        devices.addAll(originDevices);
        adapter = new DeviceAdapter(getApplicationContext(), devices);
        menuListView.setAdapter(adapter);
    }

    @Override
    public void onDeviceClick(DeviceInfo device) {
        // With confirmation on, the dialog text and OK listener are replaced on every tap, so OK
        // acts on the device tapped last.
        if (showHintDialog) {
            if (device.getStatus().equals("02"))
                ((TextView) hintDialog.findViewById(R.id.dialog_two_btn_content)).setText(R.string.hint_sure_to_cloes_switch);
            else
                ((TextView) hintDialog.findViewById(R.id.dialog_two_btn_content)).setText(R.string.hint_sure_to_open_switch);
            hintDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new ConfirmClickListener(device));
            if (!hintDialog.isShowing())
                hintDialog.show();
        } else {
            MyApplication.soundPlayer.play();
            // Status "02" gets a command starting "01" with "00" after chars 6-10; any other
            // status gets "02" with "FF". Both copy chars 2-4 and 6-10 of the control string, so
            // it must hold at least 10 characters or substring throws.
            if (device.getStatus().equals("02")) {
                String control = device.getControlStr32();
                LanCommander.getInstance().sendData(device, "01" + control.substring(2, 4) + "00" + control.substring(6, 10) + "00" + "XXXXXXXXXXXXXXXXXXXX");
            } else {
                String control = device.getControlStr32();
                LanCommander.getInstance().sendData(device, "02" + control.substring(2, 4) + "00" + control.substring(6, 10) + "FF" + "XXXXXXXXXXXXXXXXXXXX");
            }
        }
    }

    protected void initListeners() {
        addTextView.setOnClickListener(this);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // View-type 0 rows of type B4, and other rows of type B2, open ToughSwitchActivity
                // with the serial number; other view-type 0 rows open a control dialog; anything
                // else does nothing.
                if (adapter.getItemViewType(position) == 0) {
                    if (adapter.getDevice(position).getType().equals("B4")) {
                        Intent intent = new Intent(IntelligentSwitch.this, ToughSwitchActivity.class);
                        intent.putExtra("ToughSwitchSn", adapter.getDevice(position).getSn());
                        startActivity(intent);
                    } else {
                        // An open dialog is dismissed before the reference is replaced, so the
                        // callback only ever refreshes the dialog for selectedPosition.
                        if (deviceController != null && deviceController.showing) {
                            deviceController.dismiss();
                        }
                        deviceController = new IntelligentSwitchDialog(IntelligentSwitch.this, LanCommander.getInstance(), adapter.getDevice(position));
                        if (!deviceController.showing) {
                            deviceController.show();
                        }
                    }
                } else {
                    if (adapter.getDevice(position).getType().equals("B2")) {
                        Intent intent = new Intent(IntelligentSwitch.this, ToughSwitchActivity.class);
                        intent.putExtra("ToughSwitchSn", adapter.getDevice(position).getSn());
                        startActivity(intent);
                    }
                }

            }
        });
        menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                selectedDevice = adapter.getDevice(position);
                // Index 0 is the only item the menu creator adds, the delete entry.
                switch (index) {
                    case 0:
                        LanCommander.getInstance().sendEnable(selectedDevice);
                        // B2 devices keep per-channel names under the device key followed by 0 to
                        // 7, the keys Touchswitchitem.refreshTitle reads; those present are
                        // removed along with the device.
                        if (selectedDevice.getType().equals("B2")) {
                            for (int i = 0; i < 8; i++) {
                                if (PreferenceHelper.getInstance()
                                        .contains(DeviceUtils
                                                .getDeviceKey(selectedDevice) + i)) {
                                    PreferenceHelper.getInstance().remove2(DeviceUtils
                                            .getDeviceKey(selectedDevice) + i);
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
        adapter.setClickListener(this);
        hintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also runs when onCreate calls setChecked with the stored value, which writes
                // that value back.
                showHintDialog = isChecked;
                PreferenceHelper.getInstance().putValue("is_show_hint_dialog", Boolean.valueOf(showHintDialog));
            }
        });
    }

    @Override
    public void finish() {
        // Unregistering here as well as in onDestroy stops the callback and the event observer
        // from reaching this screen once finish starts.
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_intelligent_switch_add_txt:
                // Without a current gateway there is nowhere to send the safe-reset, so the add is
                // refused with a toast.
                if (MyApplication.instance.currentGateway == null) {
                    showToast(getString(R.string.hint_no_connect_cannot_add_intelligent_switch));
                    return;
                }
                // The add starts only if the dialog exists and is not already showing, so repeated
                // taps send one safe-reset per wait.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                    waitingForAdd = true;
                    if (adapter != null) {
                        // If adapter is null, countBeforeAdd keeps its previous value, which
                        // starts at 0.
                        countBeforeAdd = adapter.getCount();
                    }
                    LanCommander.getInstance().sendSafeReset(MyApplication.instance.currentGateway);
                }
                break;
            case R.id.tv_hint_txt:
                toggleHintCheckBox();
                break;
            case R.id.iv_chose_pic:
                toggleHintCheckBox();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(IntelligentSwitch.this, R.color.colorPrimaryDark);//修改状态栏颜色
        setContentView(R.layout.activity_intelligent_switch);
        MainServiceHelper.getInstance(IntelligentSwitch.this).registerListener(deviceListener);

        menuListView = (SwipeMenuListView) findViewById(R.id.activity_intelligent_switch_lv);
        addTextView = (TextView) findViewById(R.id.activity_intelligent_switch_add_txt);
        hintCheckBox = (CheckBox) findViewById(R.id.cb_hint_dialog);
        chooseImage = (ImageView) findViewById(R.id.iv_chose_pic);
        hintTextView = (TextView) findViewById(R.id.tv_hint_txt);
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingDialog = DialogUtils.createSwitchAddDialog(this);
        // Every dismissal, whether from the callback, a disconnect or the user, sends a reset to
        // the current gateway when one is set.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MyApplication.instance.currentGateway != null) {
                    LanCommander.getInstance().sendReset(MyApplication.instance.currentGateway);
                }
            }
        });
        //测试是否显示提示对话框
        hintDialog = DialogUtils.createTwoButtonDialogByRes(this, R.string.hint_title, R.string.hint_on_off, R.string.dialog_canlce_txt, R.string.dialog_ok);
        // initListeners must come after initDeviceList because it calls adapter.setClickListener;
        // both need the views found above.
        initDeviceList();
        initListeners();
        // Read after initListeners, so the setChecked call below goes through the checkbox
        // listener.
        showHintDialog = ((Boolean) PreferenceHelper.getInstance().getValue("is_show_hint_dialog", "Boolean")).booleanValue();
        hintCheckBox.setChecked(showHintDialog);

        if (hintCheckBox.isChecked()) {
            chooseImage.setImageResource(R.drawable.btn_choose_b_white);
        } else {
            chooseImage.setImageResource(R.drawable.btn_choose_white);
        }
        chooseImage.setOnClickListener(this);
        hintTextView.setOnClickListener(this);

        /*-----隐藏提示对话框--------*/
        String packageName = getPackageName();
        // When the package name contains this substring, the confirmation option is hidden and
        // forced off, and the off value is stored.
        if (packageName.contains("huayilighting")) {
            hintCheckBox.setVisibility(View.GONE);
            chooseImage.setVisibility(View.GONE);
            hintTextView.setVisibility(View.GONE);
            showHintDialog = false;
            PreferenceHelper.getInstance().putValue("is_show_hint_dialog", Boolean.valueOf(showHintDialog));
        }


        // Paired with deleteObserver in finish and onDestroy; update handles the disconnect event.
        EventBus.getInstance().addObserver(this);
    }

    /**
     * A screen destroyed without finish() (rotated, or ended by the system) lets go too.
     */
    @Override
    protected void onDestroy() {
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            KeyValueBox keyValueBox = (KeyValueBox) arg;
            // Any other key or argument type is ignored.
            if (keyValueBox.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                // Each dialog is closed before finish; closing the loading dialog runs its dismiss
                // listener, which sends a reset only if a gateway is still set.
                if (hintDialog != null && hintDialog.isShowing())
                    hintDialog.dismiss();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (deviceController != null && deviceController.showing)
                    deviceController.dismiss();
                finish();
            }
        }
    }

    /**
     * Holds the tapped device so the hint dialog's OK button acts on it; a new one is installed on
     * every tap in onDeviceClick.
     */
    class ConfirmClickListener implements View.OnClickListener {
        private DeviceInfo device;

        public ConfirmClickListener(DeviceInfo device) {
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            MyApplication.soundPlayer.play();
            // Same status test and leading bytes as the direct path in onDeviceClick; this branch
            // needs a control string of at least 12 characters.
            if (device.getStatus().equals("02")) {
                String control = device.getControlStr32();
                // Unlike the direct path, everything from char 12 onward is copied from the
                // device's current control string.
                LanCommander.getInstance().sendData(device, "01" + control.substring(2, 4) + "00" + control.substring(6, 10) + "00" + control.substring(12, control.length()));
            } else {
                String control = device.getControlStr32();
                LanCommander.getInstance().sendData(device, "02" + control.substring(2, 4) + "00" + control.substring(6, 10) + "FF" + control.substring(12, control.length()));
            }
            // The dialog closes only after the command has been sent.
            if (hintDialog != null && hintDialog.isShowing())
                hintDialog.dismiss();
        }

    }


}
