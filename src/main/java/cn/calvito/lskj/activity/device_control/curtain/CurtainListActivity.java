/*
 * Lists the curtain devices held in the application's groupDeviceList, sorted with online devices
 * first, in a swipe-menu list. Tapping a row opens CurtainActivity with that device as the
 * "CurtainInfo" extra. Swiping a row shows a rename item, which edits the name but keeps its
 * leading type digit, and a delete item, which sends sendEnable for the device. The add dialog
 * sends sendSafeReset to the current gateway when it opens and sendReset when it is dismissed. The
 * adapter is rebuilt on every resume and on each gateway message with flag 117, and the screen
 * closes when EventBus reports a gateway disconnect.
 */
package cn.calvito.lskj.activity.device_control.curtain;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.DeviceListUtils;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class CurtainListActivity extends BaseWatchActivity implements AdapterView.OnItemClickListener, Observer {
    private SwipeMenuListView listView;
    private CurtainListAdapter adapter;
    private Dialog addDialog, renameDialog;
    private TextView addText;
    /**
     * Set by the swipe-menu click before the rename dialog opens, so the dialog's OK acts on the
     * row that was swiped.
     */
    private DeviceInfo selectedDevice;

    private void initViews() {
        listView = (SwipeMenuListView) findViewById(R.id.lv_curtain_list);
        addText = (TextView) findViewById(R.id.tv_add_curtain);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Setting menu operation
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every row gets the same two items in this order, rename and then delete; the menu
            // click listener below handles them as index 0 and index 1.
            @Override
            public void a(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.a(new ColorDrawable(getResources().getColor(R.color.yellow)));
                // set item width
                openItem.c(DensityUtils.dp2px(getApplicationContext(), 90));
                // set item title
                openItem.a(getString(R.string.rename_txt));
                // set item title fontsize
                openItem.a(18);
                // set item title font color
                openItem.b(Color.WHITE);
                // add to menu
                menu.a(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.c(DensityUtils.dp2px(getApplicationContext(), 90));
                // set item title
                deleteItem.a(getString(R.string.delete_txt));
                // set item title fontsize
                deleteItem.a(18);
                // set item title font color
                deleteItem.b(Color.WHITE);
                // add to menu
                menu.a(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setSwipeDirection(1);
        // The list is sorted online-first before it reaches the adapter, and onGatewayMessage
        // rebuilds it the same way.
        adapter = new CurtainListAdapter(this, DeviceListUtils.sortOnlineFirst(MyApplication.instance.groupDeviceList));
        listView.setAdapter(adapter);

        // rename dialog
        renameDialog = DialogUtils.createEditNameDialog(this, getString(R.string.rename_txt), getString(R.string.hint_input_device_name));
        renameDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText nameEdit = (EditText) renameDialog.findViewById(R.id.dialog_edit_name_edit);
                String name = nameEdit.getText().toString();
                // The limit counts encoded bytes, as in CurtainActivity, so multi-byte characters
                // reach it sooner than ASCII.
                if (name.getBytes().length > 15) {
                    nameEdit.requestFocus();
                    nameEdit.setError(getApplication().getString(R.string.hint_less_word));
                    return;
                } else {
                    if (!DeviceUtils.isSafeName(name)) {
                        nameEdit.requestFocus();
                        nameEdit.setError(getApplication().getString(R.string.hint_rename_error));
                        return;
                    }
                }
                if (selectedDevice != null) {
                    // The leading digit is the type CurtainActivity reads back: the curtain's own,
                    // or "0" (both halves) for a name without one.
                    selectedDevice.setName((Character.isDigit(selectedDevice.getName().charAt(0)) ? selectedDevice.getName().substring(0, 1) : "0") + name);
                    LanCommander.getInstance().sendSetName(selectedDevice);
                    // The input is cleared only after a send, so the dialog opens empty next time.
                    nameEdit.setText("");
                }
                renameDialog.dismiss();
            }
        });

        // setting menu operating
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean a(int position, SwipeMenu menu, int index) {
                // selectedDevice is recorded for both items, and the rename dialog reads it later
                // when its OK is pressed.
                selectedDevice = adapter.getDevice(position);
                switch (index) {
                    case 0:
                        renameDialog.show();
                        break;
                    case 1:
                        LanCommander.getInstance().sendEnable(selectedDevice);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        addDialog = DialogUtils.createCurtainAddDialog(this);
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every kind of dismissal, so each sendSafeReset sent on opening is
                // followed by a sendReset.
                LanCommander.getInstance().sendReset(MyApplication.instance.currentGateway);
            }
        });
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.show();
                // The gateway is told only after the dialog is shown.
                LanCommander.getInstance().sendSafeReset(MyApplication.instance.currentGateway);
            }
        });
    }

    @Override
    public void onGatewayMessage(Object obj, int flag) {
        switch (flag) {
            case 117:
                // A new adapter is built from a freshly sorted list each time, so renamed, added
                // or newly online devices appear in their sorted place.
                adapter = new CurtainListAdapter(this, DeviceListUtils.sortOnlineFirst(MyApplication.instance.groupDeviceList));
                listView.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void finish() {
        // The observer is removed in both finish and onDestroy, because finish runs from the back
        // button and from update() while onDestroy also covers a destroy the system starts.
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_curtain_list);
        // The views and adapter exist before the observer is added.
        initViews();
        EventBus.getInstance().addObserver(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps at or past the adapter's count are ignored; CurtainActivity reads the device under
        // the key "CurtainInfo".
        if (adapter != null && position < adapter.getCount()) {
            DeviceInfo info = adapter.getDevice(position);
            Intent intent = new Intent(this, CurtainActivity.class);
            intent.putExtra("CurtainInfo", info);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reuses the flag-117 path, so the list is rebuilt every time the screen comes back, for
        // example after CurtainActivity closes.
        onGatewayMessage(null, 117);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the gateway-disconnect key is handled: it shows a toast and closes the list. Other
        // data is ignored.
        if (data instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) data;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                this.finish();
            }
        }
    }
}
