/*
 * Shows the shared sensor list with a left swipe menu for renaming or removing a sensor, and opens
 * the detail screen when a row is tapped. onCreate first runs initView, which finds the list and
 * builds the rename dialog, and then binds a SensorAdapter to the application's sensorDeviceList.
 * A swipe menu click records that row's device in changeDevice, which the dialog's OK handler
 * later renames and sends through LanCommander. Gateway messages of type 118 redraw the list from
 * the same shared list.
 */
package cn.calvito.lskj.activity.sensor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.activity.sensor.detail.SensorDetailActivity;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.StatusBarUtils;

public class SensorListActivity extends BaseWatchActivity {

    /**
     * Built once in initView and reused for every rename; its OK handler reads changeDevice at
     * click time.
     */
    private Dialog renameDialog;
    private SensorAdapter adapter;
    /**
     * Device of the last swiped row, set before the rename dialog is shown so the OK handler knows
     * which device to rename.
     */
    private DeviceInfo changeDevice;
    private SwipeMenuListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_sensor);
        // Must run before the adapter is set, because it assigns listView and renameDialog.
        initView();
        adapter = new SensorAdapter(this, SdkApplication.getInstance().sensorDeviceList);
        listView.setAdapter(adapter);

        // Builds two items in a fixed order, rename then delete; the menu click handler depends on
        // that order through its indexes 0 and 1.
        SwipeMenuCreator creator1 = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.a(new ColorDrawable(getResources().getColor(R.color.yellow)));
                // set item width
                openItem.c(DensityUtils.dp2px(getApplicationContext(), 90.0F));
                // set item title
                openItem.setTitle(getString(R.string.rename_txt));
                // set item title fontsize
                openItem.a(18);
                // set item title font color
                openItem.b(Color.WHITE);
                // add to menu
                menu.a(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.c(DensityUtils.dp2px(getApplicationContext(),
                        90.0F));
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
        listView.setMenuCreator(creator1);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // 菜单被点击
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The device is looked up by the clicked position each time, so it follows the
                // adapter's current items.
                changeDevice = adapter.getItem(position);
                switch (index) {
                    case 0:
                        //重命名
                        renameDialog.show();
                        break;
                    case 1:
                        // 删除设备
                        LanCommander.getInstance().sendEnable(changeDevice);
                        break;
                }
                // Returning false lets the list close the swiped menu after the action.
                return false;
            }
        });

        // 点击进入传感器详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo deviceInfo = adapter.getItem(position);
                Intent intent = new Intent(SensorListActivity.this, SensorDetailActivity.class);
                // Only the serial number is passed; SensorDetailActivity reads it under the same
                // "DeviceSn" key and looks the device up again in the application's sensor list.
                intent.putExtra("DeviceSn", deviceInfo.getSn());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onGatewayMessage(Object data, int type) {
        // 118: 刷新传感器列表
        if (type == 118) {
            // The update is posted to the UI thread so the list is redrawn there whatever thread
            // delivered the gateway message; the adapter is created here if it is still null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {
                        adapter = new SensorAdapter(SensorListActivity.this, SdkApplication.getInstance().sensorDeviceList);
                        listView.setAdapter(adapter);
                    } else {
                        // Reuses the existing adapter and hands it the current shared list.
                        adapter.setItems(SdkApplication.getInstance().sensorDeviceList);
                    }
                }
            });
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        TextView title = (TextView) findViewById(R.id.base_toolbar_title_txt);
        listView = (SwipeMenuListView) findViewById(R.id.activity_sensor_lv);
        //头部
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(R.string.sensor_txt);

        renameDialog = DialogUtils.createEditNameDialog(this, getString(R.string.rename_txt),
                getString(R.string.hint_input_device_name));

        renameDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = (EditText) renameDialog.findViewById(R.id.dialog_edit_name_edit);
                String name = input.getText().toString();

                // The limit counts encoded bytes, not characters, so with UTF-8 five three-byte
                // characters (15 bytes) pass while six (18 bytes) are rejected.
                if (name.getBytes().length > 15) {
                    input.requestFocus();
                    input.setError(getString(R.string.hint_less_word));
                } else if (!DeviceUtils.isSafeName(name)) {
                    input.requestFocus();
                    input.setError(getString(R.string.hint_rename_error));
                } else {
                    // Validation has passed here; with no device recorded nothing is sent, but the
                    // dialog still closes.
                    if (changeDevice != null) {
                        // A "0" is prepended before the name is stored on the device and sent, so
                        // typing Lamp sets the name to 0Lamp.
                        changeDevice.setName("0" + name);
                        LanCommander.getInstance().sendSetName(changeDevice);
                        // The field is cleared only once a name has been sent, so the next rename
                        // starts empty.
                        input.setText("");
                    }
                    renameDialog.dismiss();
                }
            }
        });
    }
}
