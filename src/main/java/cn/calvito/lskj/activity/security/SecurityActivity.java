/*
 * Builds the list and its swipe menu in initView, then keeps the list current in three ways:
 * refreshList on every resume, a LAN service callback for command 116 that is registered between
 * onResume and onPause, and an EventBus observer that closes the screen when the gateway
 * disconnects. Rename and delete both act on selectedDevice, the row last swiped, and send their
 * commands through LanCommander. No row is changed locally here; the list only changes when
 * refreshList builds a new adapter. The phone alarm box is filled from UserApi's reply through the
 * handler.
 */
package cn.calvito.lskj.activity.security;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.dialog.DeviceDialog;
import cn.calvito.lskj.activity.device_control.dialog.DialogFactory;
import cn.calvito.lskj.activity.leftmenu.phone_warn.PhoneWarnActivity;
import cn.calvito.lskj.activity.security.doorcontact.DoorContactActivity;
import cn.calvito.lskj.activity.security.infrared.InfraredActivity;
import cn.calvito.lskj.adapter.SecurityListAdapter;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.base.UserInfoBase;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.UserApi;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 安防设备列表: the security sensors (C0) and security lights of the current gateway, as
 * SecurityListAdapter collects them. Swiping left offers rename and delete, tapping a sensor opens
 * its settings, and the add text keeps the gateway in pairing mode while the hint dialog is open.
 * Signed-in users also see the linked phone and whether phone alarms are on.
 */
public class SecurityActivity extends AppCompatActivityPresenter<SecurityView> implements View.OnClickListener, Observer {

    /**
     * Replaced on each refresh; the swipe and tap listeners always ask the current adapter for the
     * device at a position.
     */
    private SecurityListAdapter adapter;
    private Dialog renameDialog;
    private Dialog addDialog;
    /**
     * Set from the swipe menu and read later by the rename dialog's OK button, after the user has
     * typed.
     */
    private DeviceInfo selectedDevice;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread, and handleMessage may change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -1 carries the user info fetched in onResume; its voiceNotify "1" means phone alarms
            // are on.
            if (msg.what == -1 && delegate != null) {
                UserInfoBase userInfo = (UserInfoBase) msg.obj;
                delegate.changePhoneWarnBox.setChecked("1".equals(userInfo.getVoiceNotify()));
            }
        }
    };

    private BaseCallback statusListener = new BaseCallback() {
        @Override
        public void handleResult(Object obj, int cmd) {
            // 116: the security device lists changed.
            if (cmd == 116) {
                // The callback may arrive on another thread, so the new adapter is set on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }
    };

    @Override
    protected Class<SecurityView> getDelegateClass() {
        return SecurityView.class;
    }

    @Override
    protected void initView() {
        super.initView();
        delegate.setLayout(R.layout.activity_security);
        delegate.setTitle(getString(R.string.security_title));
        refreshList();

        // Rename is index 0 and delete is index 1.
        delegate.listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem renameItem = new SwipeMenuItem(getApplicationContext());
                renameItem.setBackground(new ColorDrawable(getResources().getColor(R.color.yellow)));
                renameItem.setWidth(DensityUtils.dp2px(getApplicationContext(), 90.0F));
                renameItem.setTitle(getString(R.string.rename_txt));
                renameItem.setTitleSize(18);
                renameItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(renameItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dp2px(getApplicationContext(), 90.0F));
                deleteItem.setTitle(getString(R.string.delete_txt));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        delegate.listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        delegate.listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Kept in a field because the rename dialog is confirmed later, when this listener
                // has already returned.
                selectedDevice = adapter.getDevice(position);
                switch (index) {
                    case 0:
                        renameDialog.show();
                        break;
                    case 1:
                        // Delete sends sendEnable at once, without a confirmation dialog.
                        LanCommander.getInstance().sendEnable(selectedDevice);
                        break;
                }
                // Returning false lets the swipe menu close after the tap.
                return false;
            }
        });
        delegate.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevice(adapter.getDevice(position));
            }
        });

        renameDialog = DialogUtils.createEditNameDialog(this, getString(R.string.rename_txt),
                getString(R.string.hint_input_device_name));
        renameDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = (EditText) renameDialog.findViewById(R.id.dialog_edit_name_edit);
                String name = input.getText().toString();
                // getBytes uses the platform charset, UTF-8 on Android, so a name of 15 ASCII
                // letters passes while a six-character CJK name, 18 bytes, is refused.
                if (name.getBytes().length > 15) {
                    input.requestFocus();
                    input.setError(getString(R.string.hint_less_word));
                } else if (!DeviceUtils.isSafeName(name)) {
                    input.requestFocus();
                    input.setError(getString(R.string.hint_rename_error));
                } else {
                    // With no row chosen nothing is sent, yet the dialog still closes.
                    if (selectedDevice != null) {
                        // A "0" is put in front of the typed name, so "Hall" goes out as "0Hall".
                        selectedDevice.setName("0" + name);
                        LanCommander.getInstance().sendSetName(selectedDevice);
                        // The field is emptied only after a send, so the next rename starts blank.
                        input.setText("");
                    }
                    renameDialog.dismiss();
                }
            }
        });

        // The gateway pairs while the hint is open; every dismissal ends pairing.
        addDialog = DialogUtils.createAddSecurityHintDialog(this);
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LanCommander.getInstance().sendReset(MyApplication.instance.currentGateway);
            }
        });
        delegate.addText.setOnClickListener(this);

        // Phone alarms belong to a cloud account, so the row is shown only when signed in.
        if (MyApplication.instance.getAccountKey() != null && !MyApplication.instance.getAccountKey().equals("")) {
            delegate.phoneWarnLayout.setVisibility(View.VISIBLE);
            // The label text is followed directly by the login name.
            delegate.phoneListText.setText(getString(R.string.security_phone_list_txt) + UserInfo.getInstance().getLoginame());
            delegate.phoneWarnLayout.setOnClickListener(this);
            delegate.changePhoneWarnBox.setOnClickListener(this);
        } else {
            delegate.phoneWarnLayout.setVisibility(View.GONE);
        }
        // Observing stops in both finish and onDestroy; removing an observer that is already gone
        // does nothing.
        EventBus.getInstance().addObserver(this);
    }

    /**
     * The adapter takes a snapshot of the lists, so it is built anew on each refresh.
     */
    private void refreshList() {
        // The service callback or onResume can call this before the view exists; then nothing is
        // built.
        if (delegate == null) {
            return;
        }
        adapter = new SecurityListAdapter(this);
        delegate.listView.setAdapter(adapter);
    }

    /**
     * Sensors open their settings screen: infrared (status 02) its own, the door, water, smoke and
     * gas sensors the door contact screen. Lights get their control dialog.
     */
    private void openDevice(DeviceInfo device) {
        if ("C0".equals(device.getType())) {
            Intent intent;
            if ("02".equals(device.getStatus())) {
                intent = new Intent(this, InfraredActivity.class);
                // The two screens read the device under different extra keys, "Infrared" and
                // "TARGET_DEVICES".
                intent.putExtra("Infrared", device);
            } else {
                intent = new Intent(this, DoorContactActivity.class);
                intent.putExtra("TARGET_DEVICES", device);
            }
            startActivity(intent);
        } else {
            DeviceDialog dialog = DialogFactory.createForActivity(this, LanCommander.getInstance(), device);
            // When the factory returns null, the tap does nothing.
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_security_add_txt:
                addDialog.show();
                // sendSafeReset here is matched by the sendReset in the dismiss listener, which
                // ends pairing however the hint dialog closes.
                LanCommander.getInstance().sendSafeReset(MyApplication.instance.currentGateway);
                break;
            case R.id.cb_change_phone_warn:
                // The switch is changed on the phone alarm screen; the box shows the account's
                // state again when this screen resumes.
                delegate.changePhoneWarnBox.setChecked(!delegate.changePhoneWarnBox.isChecked());
                startActivity(new Intent(this, PhoneWarnActivity.class));
                break;
            case R.id.llayout_phone_warn:
                startActivity(new Intent(this, PhoneWarnActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only while the screen is visible; changes made while paused are
        // picked up by the refreshList just below.
        MainServiceHelper.getInstance(getApplicationContext()).registerListener(statusListener);
        refreshList();
        // The row's visibility was set in initView from the account key, so user info is fetched
        // only for signed-in users.
        if (delegate != null && delegate.phoneWarnLayout.getVisibility() == View.VISIBLE) {
            UserApi.fetchUserInfo(handler);
        }
    }

    @Override
    protected void onPause() {
        MainServiceHelper.getInstance(getApplicationContext()).unregisterListener(statusListener);
        super.onPause();
    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        // Unregistering here too stops the callback from posting refreshes while the activity is
        // closing.
        MainServiceHelper.getInstance(getApplicationContext()).unregisterListener(statusListener);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            // Only the disconnect key is handled; after the toast the screen closes itself.
            if (((KeyValueBox) arg).key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
