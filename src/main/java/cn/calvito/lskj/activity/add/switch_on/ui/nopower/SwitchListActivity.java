/*
 * Shows the remote switches held in SdkApplication's backupDeviceList and opens the matching
 * editor for each one. onCreate binds the views, builds the list and subscribes to the EventBus,
 * and onResume registers deviceListener. Gateway results then rebuild the list and switch between
 * the list and the empty layout. Tapping a row picks an editor by the switch code, a long press
 * opens SwitchLongPressDialog, and the swipe menu's single item hands the device to sendEnable.
 * onRestart rebuilds the adapter so changes made in an editor show on return, and a gateway
 * disconnect closes the screen.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.switch_on.adapter.SwitchListAdapter;
import cn.calvito.lskj.activity.add.switch_on.dialog.SwitchLongPressDialog;
import cn.calvito.lskj.activity.add.switch_on.linkage.SwitchLinkUtil;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.lskj.utils.DeviceUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 遥控器显示
 */
public class SwitchListActivity extends Activity
        implements View.OnClickListener, Observer {
    /**
     * Replaced in setupList, in onRestart and on type 9 or 889 results, each time followed at once
     * by setAdapter. The click, long-press and menu listeners read this field when the event
     * fires, so their position lookups use the adapter now shown.
     */
    private SwitchListAdapter switchAdapter;

    private LinearLayout emptyLayout;
    private SwipeMenuListView switchListView;
    private ImageView helpButton;

    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        switchListView = (SwipeMenuListView) findViewById(R.id.lv_switch_list);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_switch_list_no);
        findViewById(R.id.ll_switch_list_add).setOnClickListener(this);
        helpButton = (ImageView) findViewById(R.id.iv_help);
        helpButton.setOnClickListener(this);
        switchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog receives the DeviceInfo at the tapped position of the current
                // adapter.
                SwitchLongPressDialog switchLongPressDialog = new SwitchLongPressDialog(
                        SwitchListActivity.this, switchAdapter.getDevice(position));
                switchLongPressDialog.show();
                return true;
            }
        });
        switchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo d = switchAdapter.getDevice(position);
                // The known codes are checked first, and each editor gets the device as the
                // "deviceInfo" extra, which makes it load as an existing remote. Any other code
                // falls through to the bit test below.
                if (d.getSwitchDeviceInfo().getSwitchNum().equals("02")) {
                    Intent intent = new Intent(SwitchListActivity.this, SwitchwTwoTypeActivity.class);
                    intent.putExtra("deviceInfo", d);
                    startActivity(intent);
                } else if (d.getSwitchDeviceInfo().getSwitchNum().equals("82")) {
                    Intent intent =
                            new Intent(SwitchListActivity.this, SwitchThreeTypeActivity.class);
                    intent.putExtra("deviceInfo", d);
                    startActivity(intent);
                } else if (d.getSwitchDeviceInfo().getSwitchNum().equals("03")) {
                    Intent intent =
                            new Intent(SwitchListActivity.this, SwitchwTwo_AC_TypeActivity.class);
                    intent.putExtra("deviceInfo", d);
                    startActivity(intent);
                } else if (d.getSwitchDeviceInfo().getSwitchNum().equals("01")) {
                    Intent intent = new Intent(SwitchListActivity.this, SwitchwOneTypeActivity.class);
                    intent.putExtra("deviceInfo", d);
                    startActivity(intent);
                } else {
                    // Bits 4 to 6 of the hex code decide between the linkage screen and the
                    // too-old toast. For example, "A1" gives 0xA1 & 0x70 = 0x20 and opens the
                    // linkage screen, while "81" gives 0 and shows the toast.
                    byte temp = (byte) (Integer.valueOf(d.getSwitchDeviceInfo().getSwitchNum(), 16)
                            .intValue() & 0x70);
                    if (temp != 0) {
                        SwitchLinkUtil.openKeyActivity(d, SwitchListActivity.this);
                    } else {
                        Toast.makeText(
                                SwitchListActivity.this, getString(R.string.hint_too_old_plz_delete),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Builds the single swipe action of every row: a red item, 90 dp wide converted to pixels,
        // titled with the delete text.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                openItem.setWidth(DensityUtils.dp2px(getApplicationContext(), 90.0F));
                openItem.setTitle(getString(R.string.delete_txt));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        switchListView.setMenuCreator(creator);
        switchListView.setSwipeDirection(1);
    }

    /**
     * 初始化列表
     */
    private void setupList() {
        // The empty layout and the list are shown one at a time, chosen by whether
        // backupDeviceList has any entries. deviceListener repeats this check after each result.
        if (SdkApplication.instance.backupDeviceList.size() == 0) {
            // 列表显示无遥控器
            emptyLayout.setVisibility(View.VISIBLE);
            switchListView.setVisibility(View.GONE);
        } else {
            // 列表显示有遥控器
            emptyLayout.setVisibility(View.GONE);
            switchListView.setVisibility(View.VISIBLE);
        }
        switchAdapter = new SwitchListAdapter(this);
        switchAdapter.setDevices(SdkApplication.instance.backupDeviceList);
        switchListView.setAdapter(switchAdapter);
        // Index 0 is the only menu item, the delete item built in initViews, and it passes the
        // row's device to sendEnable. Any other index does nothing.
        switchListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DeviceInfo d = switchAdapter.getDevice(position);
                        LanCommander.getInstance().sendEnable(d);
                        break;
                }
                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });
        switchAdapter.notifyDataSetChanged();
    }

    /**
     * Activity关闭时删除网关监听
     */
    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        // The listener is removed here or in onDestroy(), so it stays registered while other
        // screens cover this one.
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup done in finish() for the case where the activity is destroyed
        // without going through it.
        EventBus.getInstance().deleteObserver(this);
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.ll_switch_list_add:
                // 添加遥控器
                startActivity(new Intent(SwitchListActivity.this, AddSwitchActivity.class));
                break;
            case R.id.iv_help:
                Intent intent = new Intent(this, HelpActivity.class);
                // The help page address carries the device country code as its language parameter.
                intent.putExtra("URL", "http://app.help-portal.example/native/app/help/PassiveSwitch.php?language=" + DeviceUtils.getCountryCode());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(SwitchListActivity.this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_switch_list);
        // initViews must run before setupList, because setupList uses the list view and empty
        // layout that initViews looks up.
        initViews();
        setupList();
        //添加被观察着
        EventBus.getInstance().addObserver(this);
    }

    public BaseCallback deviceListener = new BaseCallback() {

        @Override
        public void handleResult(Object data, int type) {
            // Type 1000 only shows the offline toast, and types 9 and 889 rebuild the adapter from
            // MyApplication's backupDeviceList. Other types change no data.
            if (type == 1000) {
                Toast.makeText(SwitchListActivity.this, R.string.gateway_offline_hint,
                        Toast.LENGTH_LONG).show();
            } else if (type == 9 || type == 889) {
                switchAdapter = new SwitchListAdapter(getApplicationContext());
                switchAdapter.setDevices(MyApplication.instance.backupDeviceList);
                switchListView.setAdapter(switchAdapter);
            }

            // Runs for every result type, so the empty or list view is refreshed even when no
            // rebuild happened.
            if (SdkApplication.instance.backupDeviceList.size() == 0) {
                // 列表显示无遥控器
                emptyLayout.setVisibility(View.VISIBLE);
                switchListView.setVisibility(View.GONE);
            } else {
                // 列表显示有遥控器
                emptyLayout.setVisibility(View.GONE);
                switchListView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onRestart() {
        // A fresh adapter over the current backupDeviceList picks up changes made to the list
        // while another screen was on top.
        switchAdapter = new SwitchListAdapter(getApplication());
        switchAdapter.setDevices(SdkApplication.instance.backupDeviceList);
        switchListView.setAdapter(switchAdapter);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Registered on every resume (a second add is skipped) and removed in finish() or onDestroy().
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
        super.onResume();
    }

    @Override
    public void update(Observable o, Object arg) {
        // As in the other screens, only a KeyValueBox with the disconnect key closes this one.
        if (arg instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) arg;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
