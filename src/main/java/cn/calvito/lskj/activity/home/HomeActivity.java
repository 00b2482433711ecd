/*
 * Runs the app's main screen and its gateway connection handling. The screen has a drawer, a
 * three-tab footer and a toolbar, all reached through the HomeView delegate. Gateway events arrive
 * as integer codes at gatewayListener, which updates the shared gateway lists and currentGateway
 * held by MyApplication and SdkApplication and queues numbered messages to handler. The handler
 * then refreshes the UI, starts gateway searches and picks a gateway to connect. Flags such as
 * finishing, stopped, connecting, guestMode and autoConnect carry state between callbacks.
 * Teardown goes through releaseResources, called from finish() or from onDestroy, and once
 * finishing is set onDestroy also kills the process.
 */
package cn.calvito.lskj.activity.home;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.gateway.GatewayManager;
import cn.calvito.le_android_sdk.listener.GatewayListener;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.utils.StringUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.LiveActivity;
import cn.calvito.lskj.activity.add.gateway.AddGatewayStepOneActivity;
import cn.calvito.lskj.activity.detils.feedback.FeedBackActivity;
import cn.calvito.lskj.activity.detils.gatewaymanage.GateWayManageActivity;
import cn.calvito.lskj.activity.detils.premanage.PreManageActivity;
import cn.calvito.lskj.activity.leftmenu.account.AccountActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.lskj.activity.leftmenu.phone_warn.PhoneWarnActivity;
import cn.calvito.lskj.activity.leftmenu.safe.SafeCenterActivity;
import cn.calvito.lskj.activity.leftmenu.safe.SafeRecordActivity;
import cn.calvito.lskj.activity.leftmenu.setting.SettingActivity;
import cn.calvito.lskj.activity.leftmenu.user.UserInfoActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.security.SecurityDialogActivity;
import cn.calvito.lskj.activity.upgrade.c.GatewayUpgradeHelper;
import cn.calvito.lskj.base.SecurityRecordBean;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.receiver.ScreenStateWatcher;
import cn.calvito.lskj.utils.AppUpdater;
import cn.calvito.lskj.utils.ButtonStateCache;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.PopupManager;
import cn.calvito.lskj.utils.SecurityAlarm;
import cn.calvito.lskj.utils.WidgetLogger;
import cn.calvito.lskj.view.MyFoorBar;

import cn.calvito.sdk.MyAES.GatewayKeyDao;

import com.app.hubert.library.HighLight;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.event.KeyValueData;
import com.calvito.lskj_base.event.KeyValueEntry;
import com.calvito.lskj_base.event.KeyValuePair;
import com.calvito.lskj_base.ui.GuideHelper;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.NotificationHelper;
import com.calvito.lskj_base.ui.NotificationUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ttlock.bl.sdk.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity whose view work is done by the HomeView delegate. It also receives the footer tab
 * changes, its own click events, screen on/off events from ScreenStateWatcher and gateway-list
 * results from GatewayListener.
 */
public class HomeActivity extends AppCompatActivityPresenter<HomeView> implements View.OnClickListener, GatewayListener, ScreenStateWatcher.ScreenStateListener, MyFoorBar.OnTabChangedListener {
    /**
     * Chooses what permissionListener.onSucceed does once request code 4000 is granted: 100 opens
     * the QR scanner, 200 opens the camera-add activity by reflection, and any other value does
     * nothing. It is static and is never assigned inside this class.
     */
    public static int pendingPermissionAction = 0x0;
    //更新WIDGET 开始更新通知栏
    public static final String NOTIFY_WIDGET_KEY = "notify_widget_state";
    /**
     * Message that runs refreshGatewayCount. The handler skips it while the activity is stopped or
     * while a refresh is already in progress.
     */
    private static final int REFRESH_GATEWAY_COUNT = 103;
    /**
     * Message that starts pendingIntent with startActivity. The drawer handlers send it with a 120
     * ms delay.
     */
    private static final int START_MAIN_SERVICE = 200;
    /**
     * Same as START_MAIN_SERVICE but uses startActivityForResult with request code 100. In
     * onActivityResult, result 101 for that request logs the user out.
     */
    private static final int START_MAIN_SERVICE_FOR_RESULT = 201;
    /**
     * SHOW_LAN_GATEWAY_LIST and CLOSE_LAN_GATEWAY_LIST form a 5 second polling pair. SHOW
     * schedules CLOSE. CLOSE dismisses the LAN gateway popup once a gateway is current, and
     * otherwise sends SHOW again while the popup is still showing.
     */
    private static final int SHOW_LAN_GATEWAY_LIST = 300;
    private static final int CLOSE_LAN_GATEWAY_LIST = 301;
    /**
     * Message that fills the drawer's user name and avatar from UserInfo. It is sent 500 ms after
     * onCreate and again on every onResume.
     */
    private static final int UPDATE_USER_INFO = 400;

    private Dialog searchDialog;
    private Dialog addGatewayDialog;
    /**
     * Activity chosen by a drawer click and launched later by the handler. Branches that must not
     * launch anything set it to null, so a message still queued from an earlier click does
     * nothing.
     */
    private Intent pendingIntent;
    private SessionReceiver sessionReceiver;
    /**
     * Time of the last back press that showed the exit toast. onKeyDown compares against it to
     * detect a second press within 2000 ms.
     */
    private long lastBackPressTime;
    private Menu optionsMenu;
    private LanCommander lanManager;
    private MenuItem refreshMenuItem;
    private ImageLoader imageLoader;
    private Dialog tokenErrorDialog;
    private View toolbarIconView;
    private RotateAnimation rotateIn;
    private RotateAnimation rotateOut;
    private PreferenceHelper prefs;
    /**
     * Set when the camera permission was permanently denied and the settings dialog was shown.
     * onRestart clears it and opens the scanner.
     */
    private boolean cameraPending;
    private ScreenStateWatcher connectivityReceiver;
    /**
     * Set true by onScreenOn and cleared by onScreenOff and by codes 896 and 995. For code 333 it
     * allows one automatic search retry instead of a timeout toast.
     */
    private boolean reconnectPending;
    /**
     * Guards refreshGatewayCount against running again from inside itself while a
     * REFRESH_GATEWAY_COUNT message is being handled.
     */
    private boolean syncing;
    private String mainActivityClassName = "com.btw.jbsmartpro.MainActivity";
    /**
     * Controls whether message 100 shows the search dialog, and whether registerSessionReceiver
     * registers anything. It is cleared once a gateway heartbeat is sent, when the 1500 ms search
     * timeout closes the dialog, in onRestart with no gateway, and in onCreate when gateways are
     * already known.
     */
    private boolean autoConnect = true;
    private boolean gatewayLoaded = false;
    private int currentTab = 0;
    /**
     * Set once the activity is on its way out. The handler then drops every message, dialogs stop
     * being shown, and releaseResources and onDestroy do their final cleanup, including killing
     * the process.
     */
    private boolean finishing = false;
    private boolean inBackground = false;
    /**
     * True between sending a heartbeat to a gateway and the connected code 995 or any disconnect.
     * While true, code 2 does not pick another gateway.
     */
    private boolean connecting = false;
    /**
     * Cleared by finish(), which has already called releaseResources. onDestroy then skips the
     * release so it does not run twice.
     */
    private boolean finishOnDestroy = true;
    private ActionBarDrawerToggle tabDrawerToggle;
    private Observer eventObserver;
    /**
     * Receives gateway and device events from MainServiceHelper, which registers it in onCreate.
     * The object o depends on the code: a Boolean, GatewayInfo, DeviceInfo, String key or IP. Any
     * nonzero code clears gatewayLoaded before the switch runs.
     */
    private BaseCallback gatewayListener = new BaseCallback() {
        @Override
        public void handleResult(Object o, int code) {
            if (code != 0) {
                gatewayLoaded = false;
            }
            switch (code) {
                // Device list loaded for the current gateway. Closes the search dialog and ends
                // the pull-to-refresh. If the gateway is linked, is not mode 2 and reports false,
                // it sends message 102 to query device status.
                case 1:
                    if (MyApplication.instance.currentGateway != null) {
                        if (searchDialog != null && searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        if (MyApplication.gatewayLinked && (MyApplication.instance.currentGateway == null || MyApplication.instance.currentGateway.getMode() != 2)
                                && o != null) {
                            try {
                                if (!(Boolean) o) {
                                    handler.sendEmptyMessage(102);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (delegate != null && delegate.deviceFragment != null) {
                            delegate.deviceFragment.onRefreshFinished();
                        }
                        // In test mode the device list is padded to 128 entries. With 5 real
                        // devices, j is 123, and clones of the first device get sn "80" to "fa"
                        // (hex of 128 to 250) and names "null :0" to "null :122". With an empty
                        // list, blank DeviceInfo objects are used. A failed clone also falls back
                        // to a new DeviceInfo.
                        if (MyApplication.testMode) {
                            // 设备不足128个时补足
                            int size = MyApplication.instance.deviceList.size();
                            if (size < 128) {
                                int j = 128 - size;
                                for (int i = 0; i < j; i++) {
                                    DeviceInfo deviceInfo;
                                    if (size > 0) {
                                        try {
                                            deviceInfo = (DeviceInfo) MyApplication.instance.deviceList.get(0).clone();
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                            deviceInfo = new DeviceInfo();
                                        }
                                    } else {
                                        deviceInfo = new DeviceInfo();
                                    }
                                    deviceInfo.setSn(Integer.toHexString(i + 128));
                                    deviceInfo.setName("null :" + i);
                                    deviceInfo.setOnLine(1);
                                    MyApplication.instance.deviceList.add(deviceInfo);
                                }
                            }
                        }
                        handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                        // One second later, walks the online devices on the handler's thread. Each
                        // match sends a control string and then sleeps 100 ms, so for example 10
                        // matching devices hold that thread for about one second.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < SdkApplication.getInstance().onlineDeviceList.size(); i++) {
                                    DeviceInfo infoTem = SdkApplication.getInstance().onlineDeviceList.get(i);
                                    // Matches devices whose status is "05" or "06" and whose
                                    // 32-character control string does not have "01" at indexes 18
                                    // and 19. The string it sends puts "01" after the status and
                                    // the 16-unit filler.
                                    if ((infoTem.getStatus().equals("05") || infoTem.getStatus().equals("06"))
                                            && infoTem.getControlStr32() != null && infoTem.getControlStr32().length() == 32
                                            && !infoTem.getControlStr32().substring(18, 20).equals("01")) {
                                        LanCommander.getInstance().sendData(infoTem, infoTem.getStatus() + StringUtils.repeatX(16) + "01" + StringUtils.repeatX(12));
                                        SystemClock.sleep(100);
                                    }
                                }
                            }
                        }, 1000);
                    }
                    break;
                // Gateway list updated. Closes the add-gateway prompt, then, unless guestMode is
                // set, either picks a gateway to connect when none is current or reconciles
                // currentGateway with the refreshed list. LAN gateways (not TCP and not mode 2)
                // only get a version check instead of a heartbeat.
                case 2:
                    if (addGatewayDialog != null && addGatewayDialog.isShowing()) {
                        addGatewayDialog.dismiss();
                    }
                    if (!guestMode) {
                        // With no current gateway and no connection under way, the gateway passed
                        // in o is preferred. If it cannot be used, the first TCP or mode 2 entry
                        // of the app's gateway list is used.
                        if (MyApplication.instance.currentGateway == null && !connecting) {
                            if (o != null && (o instanceof GatewayInfo)) {
                                GatewayInfo gatewayInfo = (GatewayInfo) o;
                                // Because && binds tighter than ||, this accepts a TCP gateway
                                // that is already in the app's list, or any mode 2 gateway even if
                                // it is not in the list.
                                if (gatewayInfo.isTCP() && MyApplication.instance.gatewayList.contains(gatewayInfo) || gatewayInfo.getMode() == 2) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(gatewayInfo);
                                    connecting = true;
                                    break;
                                }
                                if (!gatewayInfo.isTCP() && gatewayInfo.getMode() != 2 && MyApplication.instance.gatewayList.contains(gatewayInfo)) {
                                    //LAN模式下的网关
                                    GatewayUpgradeHelper.getInstance().checkGatewayVersion(gatewayInfo, HomeActivity.this);
                                    break;
                                }
                            }
                            for (int j = 0; j < MyApplication.instance.gatewayList.size(); j++) {
                                GatewayInfo info = MyApplication.instance.gatewayList.get(j);
                                if (info.isTCP() || info.getMode() == 2) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(info);
                                    connecting = true;
                                    break;
                                }
                            }
                            break;
                        }
                        // currentGateway is looked up in the app's list with indexOf, so
                        // GatewayInfo.equals decides which entry counts as the same gateway.
                        if (MyApplication.instance.currentGateway != null) {
                            GatewayInfo gatewayInfo;
                            if (o != null && (o instanceof GatewayInfo)) {
                                gatewayInfo = (GatewayInfo) o;
                            } else {
                                gatewayInfo = null;
                            }
                            int index = MyApplication.instance.gatewayList.indexOf(MyApplication.instance.currentGateway);
                            if (index != -1) {
                                // When the current gateway is mode 2 but the stored entry has a
                                // different mode, the code reconnects through the stored entry. It
                                // sends a heartbeat for TCP and runs a version check for LAN. If
                                // the modes match, only the title is copied so a rename shows up
                                // in the toolbar.
                                if (MyApplication.instance.currentGateway.getMode() == 2) {
                                    GatewayInfo storedGateway = MyApplication.instance.gatewayList.get(index);
                                    if (MyApplication.instance.currentGateway.getMode() != storedGateway.getMode()) {
                                        if (!storedGateway.isTCP()) {
                                            GatewayUpgradeHelper.getInstance().checkGatewayVersion(storedGateway, HomeActivity.this);
                                            break;
                                        }
                                        MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(storedGateway);
                                        break;
                                    }
                                    MyApplication.instance.currentGateway.setTitle(storedGateway.getTitle());
                                    if (currentTab == 0) {
                                        delegate.setToolbarTitle(MyApplication.instance.currentGateway.getTitle());
                                    }
                                    break;
                                }
                                // For a current gateway that is not mode 2, a stored entry that is
                                // now mode 2 gets a heartbeat. An unchanged title sends a
                                // heartbeat only when o is this same gateway, and then also sets
                                // rebound and connecting.
                                GatewayInfo storedGateway = MyApplication.instance.gatewayList.get(index);
                                if (storedGateway.getMode() == 2) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(storedGateway);
                                    break;
                                }
                                if (MyApplication.instance.currentGateway.getTitle().equals(storedGateway.getTitle())) {
                                    if (gatewayInfo != null && MyApplication.instance.currentGateway.equals(gatewayInfo)) {
                                        MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(storedGateway);
                                        rebound = true;
                                        connecting = true;
                                    }
                                    break;
                                }
                                // The title differs, so the list's instance replaces
                                // currentGateway. The renamed title reaches the toolbar when the
                                // device tab is showing.
                                MyApplication.instance.currentGateway = storedGateway;
                                if (currentTab == 0) {
                                    delegate.setToolbarTitle(MyApplication.instance.currentGateway.getTitle());
                                }
                                break;
                            }
                            // The current gateway is no longer in the app's list. The SDK's list
                            // is scanned with the same rule as above, and the first usable entry
                            // gets either a heartbeat or a version check.
                            for (int j = 0; j < SdkApplication.instance.gatewayList.size(); j++) {
                                GatewayInfo gateway = SdkApplication.instance.gatewayList.get(j);
                                if (gateway.isTCP() && MyApplication.instance.gatewayList.contains(gateway) || gateway.getMode() == 2) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(gateway);
                                    connecting = true;
                                    break;
                                }
                                if (!gateway.isTCP() && gateway.getMode() != 2 && MyApplication.instance.gatewayList.contains(gateway)) {
                                    GatewayUpgradeHelper.getInstance().checkGatewayVersion(gateway, HomeActivity.this);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // Reloads both the device list and the light list, but only when both fragments
                // exist.
                case 3:
                    if (delegate != null && delegate.deviceFragment != null && delegate.lightFragment != null) {
                        delegate.deviceFragment.reloadList();
                        delegate.lightFragment.refresh();
                    }
                    break;
                case 12:
                    WidgetLogger.updateWidgetIfPresent("HomeActivity:12");
                    break;
                // Security event. The phone vibrates for 2000 ms and SecurityDialogActivity opens
                // with the DeviceInfo passed as the "securityInfo" extra. Any other payload type
                // is ignored.
                case 110:
                    if (o != null && o instanceof DeviceInfo) {
                        vibrate2(2000);
                        DeviceInfo securityInfo = (DeviceInfo) o;
                        Intent intent = new Intent(HomeActivity.this, SecurityDialogActivity.class);
                        intent.putExtra("securityInfo", securityInfo);
                        startActivity(intent);
                    }
                    break;
                // Refreshes only when at least one scene or one online device exists, so an empty
                // result does not redraw the screen.
                case 116:
                    if (MyApplication.instance.sceneList.size() <= 0 && SdkApplication.getInstance().onlineDeviceList.size() <= 0) {
                        break;
                    }
                    handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    break;
                case 117:
                    if (MyApplication.instance.groupDeviceList.size() > 0) {
                        handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    }
                    break;
                case 200:
                    if (delegate != null && delegate.deviceFragment != null) {
                        delegate.deviceFragment.refreshCurrentTab();
                    }
                    break;
                // o carries an IP. When it matches an SDK gateway's IP, the toast shows that
                // gateway's title. Otherwise the IP itself, or an empty string for null, is shown
                // after the app name and connecting text.
                case 222: {
                    String gwTcpName = o == null ? "" : o.toString();
                    for (int i = 0; i < SdkApplication.instance.gatewayList.size(); i++) {
                        if (gwTcpName.equals(SdkApplication.instance.gatewayList.get(i).getIp())) {
                            gwTcpName = SdkApplication.instance.gatewayList.get(i).getTitle();
                            break;
                        }
                    }
                    ToastUtils.show(getString(R.string.app_name)
                            + getString(com.huayilighting.smart.R.string.home_gatewat_connecting)
                            + gwTcpName);
                    break;
                }
                // Data timeout. Right after the screen comes back on, it shows a reconnect toast
                // and starts one new search through message 100, clearing the flag so the next
                // timeout just shows the timeout toast.
                case 333:
                    if (reconnectPending) {
                        reconnectPending = false;
                        ToastUtils.show(getString(com.huayilighting.smart.R.string.home_gateway_try_reconnect));
                        LogUtil2.logError("100-9");
                        handler.sendEmptyMessage(100);
                        break;
                    }
                    ToastUtils.show(getString(com.huayilighting.smart.R.string.hint_rece_data_time_out));
                    break;
                // Checks the network type. Type 0 shows a no-network toast and posts
                // "gatewayinfo_disconnect" on the EventBus; other types change nothing.
                case 444:
                    if (NetworkUtils.getNetworkType(HomeActivity.this.getBaseContext()) == 0) {//手机无网络
                        ToastUtils.show(getString(com.huayilighting.smart.R.string.home_mobile_no_net));
                        EventBus.getInstance().post(new KeyValueBox("gatewayinfo_disconnect", null));
                        break;
                    }
                    if (1 == NetworkUtils.getNetworkType(HomeActivity.this.getBaseContext())) {
                    }
                    break;
                case 799:
                    showToast(getString(com.huayilighting.smart.R.string.gateway_offline));
                    break;
                case 883:
                case 884:
                case 885:
                case 886:
                    handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    break;
                // o must be a String key. The same key switches the light adapter item and the
                // home-screen widget, on for 887 and off for 888.
                case 887:
                    delegate.lightFragment.adapter.setItemState((String) o, true);
                    WidgetLogger.updateWidgetState((String) o, true);
                    break;
                case 888:
                    delegate.lightFragment.adapter.setItemState((String) o, false);
                    WidgetLogger.updateWidgetState((String) o, false);
                    break;
                case 889:
                case 890:
                    handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    break;
                case 896:
                    reconnectPending = false;
                    handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    break;
                // Gateway timeout. currentGateway is cleared and the toolbar shows the
                // disconnected title. The null check on handler matters because onDestroy sets the
                // handler to null while listener callbacks may still arrive.
                case 992:
                    ToastUtils.show(getString(com.huayilighting.smart.R.string.hint_gateway_time_out));
                    delegate.setToolbarTitle(getString(com.huayilighting.smart.R.string.gateway_disconnect));
                    MyApplication.getInstance().currentGateway = null;
                    if (handler != null) {
                        handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    }
                    break;
                case 993:
                    ToastUtils.show(getString(com.huayilighting.smart.R.string.home_993_timeout));
                    break;
                // Gateway offline. After the disconnect handling, the gateway in o is dropped from
                // the SDK list, with a toast if it was there. If its IP still answers a ping,
                // message 100 starts a new search. Any exception here is logged and ignored.
                case 994:
                    handleDisconnect(guestMode ? false : true);
                    if (o != null) {
                        GatewayInfo object = (GatewayInfo) o;
                        try {
                            int index = SdkApplication.instance.gatewayList.indexOf(object);
                            if (index != -1) {
                                SdkApplication.instance.gatewayList.remove(index);
                                showToast(object.getTitle() + SdkApplication.instance.getString(com.huayilighting.smart.R.string.HomeActivity_994_gateway_offline));
                            }
                            boolean isGw_alive = DeviceUtils.pingHost(SdkApplication.instance, object.getIp());
                            String string = "994网关是否在线： " + isGw_alive + "\n";
                            if (isGw_alive) {
                                LogUtil2.logError("100-10");
                                handler.sendEmptyMessage(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Connection established. Clears the reconnect and connecting flags, marks the
                // gateway linked and connected at least once, and closes the add and LAN popups.
                case 995:
                    if (handler != null) {
                        handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
                    }
                    reconnectPending = false;
                    if (!MyApplication.hasConnectedOnce) {
                        MyApplication.hasConnectedOnce = true;
                    }
                    MyApplication.gatewayLinked = true;
                    if (addGatewayDialog != null && addGatewayDialog.isShowing()) {
                        addGatewayDialog.dismiss();
                    }
                    connecting = false;
                    if (delegate != null) {
                        if (delegate.lanManager != null && delegate.lanManager.isShowing()) {
                            delegate.lanManager.dismiss();
                        }
                        if (delegate.deviceFragment != null) {
                            delegate.deviceFragment.setCameraList(delegate.deviceFragment.getCameraHelper().cameras);
                            GatewayInfo gateway = (GatewayInfo) o;
                            if (gateway != null) {
                                // currentGateway is set to the SDK list's own instance when the
                                // connected gateway is in that list, and to the passed object
                                // otherwise. Non-mode-2 gateways then get message 101 and a
                                // version check.
                                int indexgateway = SdkApplication.instance.gatewayList.indexOf(gateway);
                                if (indexgateway != -1) {
                                    MyApplication.instance.currentGateway = SdkApplication.instance.gatewayList.get(indexgateway);
                                } else {
                                    MyApplication.instance.currentGateway = gateway;
                                }
                            }
                            if (MyApplication.instance.currentGateway != null && MyApplication.instance.currentGateway.getMode() != 2) {
                                handler.sendEmptyMessage(101);
                            }
                            if (MyApplication.instance.currentGateway != null && currentTab == 0) {
                                delegate.setToolbarTitle(MyApplication.instance.currentGateway.getTitle());
                            }
                        }
                    }
                    if (MyApplication.instance.currentGateway != null && MyApplication.instance.currentGateway.getMode() != 2) {
                        GatewayUpgradeHelper.getInstance().checkGatewayVersion(MyApplication.instance.currentGateway, HomeActivity.this);
                    }
                    // When widget notifications are enabled in preferences, the notification is
                    // pushed 2 seconds after connecting.
                    if (PreferenceHelper.getInstance().getBoolean(HomeActivity.NOTIFY_WIDGET_KEY)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ButtonStateCache.pushWidgetNotification();
                            }
                        }, 2000);
                    }
                    break;
                // Clears the stored current widget, disconnects and tells EventBus observers that
                // the gateway is gone.
                case 996:
                    PreferenceHelper.getInstance().remove2("notify_curren_widget");
                    handleDisconnect(guestMode ? false : true);
                    EventBus.getInstance().post(new KeyValueBox("gatewayinfo_disconnect", null));
                    break;
                case 999:
                    handleDisconnect(guestMode ? false : true);
                    break;
                // Unlike 994, 996 and 999, this always passes true, so the LAN gateway popup can
                // appear even in guestMode.
                case 1000:
                    showToast(getString(com.huayilighting.smart.R.string.dialog_hint_disconnect));
                    handleDisconnect(true);
                    break;
                case 4003:
                    WidgetLogger.updateWidgetIfPresent("HomeActivity:4003");
                    break;
                // Passed to SecurityAlarm only when o is a DeviceInfo.
                case 8000:
                    if (o instanceof DeviceInfo) {
                        SecurityAlarm.handle((DeviceInfo) o);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared disconnect path. It resets the toolbar title, closes any upgrade dialog, clears
     * connecting and gatewayLinked, clears currentGateway, resets the SDK, starts the 5 second LAN
     * popup polling and refreshes the counts. needCheck only decides whether the LAN gateway popup
     * may open.
     */
    private void handleDisconnect(boolean needCheck) {
        if (currentTab == 0 && delegate != null) {
            delegate.setToolbarTitle(getString(com.huayilighting.smart.R.string.gateway_disconnect));
        }
        if (GatewayUpgradeHelper.instance != null) {
            GatewayUpgradeHelper.instance.dismissDialog();
        }
        connecting = false;
        MyApplication.gatewayLinked = false;
        // The LAN gateway popup opens only if needCheck is true, a connection has succeeded
        // before, the activity is not finishing, and neither it nor the add-gateway prompt is
        // already showing.
        if (addGatewayDialog != null) {
            if (needCheck && MyApplication.hasConnectedOnce && !addGatewayDialog.isShowing()
                    && !delegate.lanManager.isShowing()
                    && !finishing) {
                delegate.lanManager.show();
            }
        } else if (needCheck && MyApplication.hasConnectedOnce && delegate != null && delegate.lanManager != null
                && !delegate.lanManager.isShowing() && !finishing) {
            delegate.lanManager.show();
        }
        // currentGateway is cleared before the SDK reset and the messages are queued, so the
        // queued refresh and the polling both see no gateway.
        MyApplication.instance.currentGateway = null;
        MyApplication.resetSdk();//重置SDK
        handler.sendEmptyMessage(SHOW_LAN_GATEWAY_LIST);
        handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
    }

    /**
     * Set by onStop and cleared by onRestart. While true, REFRESH_GATEWAY_COUNT messages are
     * dropped.
     */
    private boolean stopped = false;
    private boolean rebound = false;
    /**
     * Set true when message 100 starts a search and false when gateways are loaded. While true,
     * code 2 ignores list updates, and the disconnect codes 994, 996 and 999 skip the LAN popup
     * check.
     */
    private boolean guestMode = false;
    /**
     * 实时刷新主界面UI
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, every queued or new message is ignored. This
            // includes the delayed START_MAIN_SERVICE launches.
            if (finishing) {
                return;
            }
            // The dispatch label lets the loops in case 1001 leave the whole switch after sending
            // a heartbeat. This skips both the LAN version check and the final handleDisconnect.
            dispatch:
            switch (msg.what) {
                case 99:
                    DeviceController2.getInstance().sendMessage(HomeActivity.this, false);
                    break;
                // Starts a fresh gateway search. It closes popups, idles the service, disconnects
                // without the popup check if a gateway is current, and asks DeviceController2 to
                // search. searchDialog is created in onCreate before the first message 100 is
                // sent.
                case 100:
                    PopupManager.dismissAll();
                    guestMode = true;
                    LogUtil2.logError("die stop 1");
                    MainServiceHelper.getInstance(getApplicationContext()).sendIdle();
                    if (MyApplication.getInstance().currentGateway != null) {
                        handleDisconnect(false);
                    }
                    DeviceController2.getInstance().sendMessage(HomeActivity.this, true);
                    if (!searchDialog.isShowing() && autoConnect && !finishing) {
                        searchDialog.show();
                    }
                    break;
                case 101:
                    if (lanManager != null && MyApplication.instance.currentGateway != null
                            && MyApplication.instance.currentGateway.getIp() == null) {
                    }
                    break;
                case 102:
                    if (MyApplication.instance.currentGateway != null) {
                        LogUtil2.logError("156-3");
                        DeviceController2.getInstance().queryStatus(MyApplication.instance.currentGateway);
                    }
                    break;
                // syncing is set and cleared around the call, so a refresh requested from inside
                // refreshGatewayCount is skipped instead of nesting.
                case REFRESH_GATEWAY_COUNT:
                    if (!stopped && !syncing) {
                        syncing = true;
                        refreshGatewayCount();
                        syncing = false;
                    }
                    break;
                case START_MAIN_SERVICE:
                    if (pendingIntent != null) {
                        startActivity(pendingIntent);
                    }
                    break;
                case START_MAIN_SERVICE_FOR_RESULT:
                    if (pendingIntent != null) {
                        startActivityForResult(pendingIntent, 100);
                    }
                    break;
                case SHOW_LAN_GATEWAY_LIST:
                    handler.sendEmptyMessageDelayed(CLOSE_LAN_GATEWAY_LIST, 5000);
                    break;
                // Example: after a disconnect at time 0, SHOW runs and CLOSE runs at 5 s. With no
                // gateway and the popup still open, SHOW is sent and CLOSE runs again at 10 s.
                // This repeats until a gateway is current and the popup is dismissed, or until the
                // popup is closed some other way.
                case CLOSE_LAN_GATEWAY_LIST:
                    if (delegate != null && delegate.lanManager != null && delegate.lanManager.isShowing()) {
                        if (MyApplication.instance.currentGateway != null) {
                            if (delegate.lanManager.isShowing()) {
                                delegate.lanManager.dismiss();
                            }
                            break;
                        }
                        handler.sendEmptyMessage(SHOW_LAN_GATEWAY_LIST);
                    }
                    break;
                // Outside login mode 2, the display name is the name, or the login name when the
                // name is empty, or the not-logged-in text. The avatar is the cached bitmap, then
                // the icon URL, then the stored "user_icon_url" preference unless it holds
                // "unKown". Login mode 2 only shows the not-logged-in text.
                case UPDATE_USER_INFO:
                    if (MyApplication.loginMode != 2) {
                        if (UserInfo.getInstance().getName().equals("") && !UserInfo.getInstance().getLoginame().equals("")) {
                            delegate.userNameText.setText(UserInfo.getInstance().getLoginame());
                        } else if (UserInfo.getInstance().getName().equals("")) {
                            delegate.userNameText.setText(getString(com.huayilighting.smart.R.string.no_login_txt));
                        } else {
                            delegate.userNameText.setText(UserInfo.getInstance().getName());
                        }
                        if (UserInfo.getInstance().getIconBitmap() != null) {
                            delegate.userIcon.setImageBitmap(UserInfo.getInstance().getIconBitmap());
                            break;
                        }
                        String iconUrl = UserInfo.getInstance().getIcon_url();
                        if (!TextUtils.isEmpty(iconUrl)) {
                            imageLoader.displayImage(iconUrl, delegate.userIcon);
                            break;
                        }
                        String icon_url = (String) PreferenceHelper.getInstance().getValue("user_icon_url", "String");
                        if (!icon_url.equals("unKown")) {
                            imageLoader.displayImage(icon_url, delegate.userIcon);
                        }
                        break;
                    }
                    delegate.userNameText.setText(getString(com.huayilighting.smart.R.string.no_login_txt));
                    break;
                // Chooses a gateway after the list is loaded. If currentGateway is still listed,
                // it is reconciled by mode as in code 2. If it is not listed, it is cleared. Then
                // the stored OldGatewayID is tried, then the first TCP or mode 2 entry, each
                // sending a heartbeat and clearing autoConnect.
                case 1001:
                    if (MyApplication.instance.gatewayList.size() != 0) {
                        if (MyApplication.instance.currentGateway != null) {
                            int index = MyApplication.instance.gatewayList.indexOf(MyApplication.instance.currentGateway);
                            if (index != -1) {
                                if (MyApplication.instance.currentGateway.getMode() == 2) {
                                    GatewayInfo gatewayInfo = MyApplication.instance.gatewayList.get(index);
                                    if (MyApplication.instance.currentGateway.getMode() != gatewayInfo.getMode()) {
                                        MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(gatewayInfo);
                                    }
                                    break;
                                }
                                GatewayInfo gw = MyApplication.instance.gatewayList.get(index);
                                if (gw.getMode() == 2) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(gw);
                                    break;
                                }
                                // The listed instance replaces currentGateway. It then gets a
                                // version check, its IP goes to LanCommander.notifyGateway, and
                                // the toolbar shows its title.
                                MyApplication.instance.currentGateway = MyApplication.instance.gatewayList.get(index);
                                GatewayUpgradeHelper.getInstance().checkGatewayVersion(MyApplication.instance.currentGateway, HomeActivity.this);
                                LanCommander.getInstance().notifyGateway(MyApplication.instance.currentGateway.getIp());
                                delegate.setToolbarTitle(MyApplication.instance.currentGateway.getTitle());
                                break;
                            }
                            MyApplication.instance.currentGateway = null;
                        }
                        // The code treats "unKown" as no stored id. The id is written by
                        // onActivityResult for request 1999. A match must also be TCP or mode 2
                        // before a heartbeat is sent.
                        String id = PreferenceHelper.getInstance().getString("OldGatewayID");
                        if (!id.equals("unKown") && MyApplication.instance.currentGateway == null) {
                            for (int i = 0; i < MyApplication.instance.gatewayList.size(); i++) {
                                GatewayInfo gatewayInfo = MyApplication.instance.gatewayList.get(i);
                                if (gatewayInfo.getId().equals(id) && (gatewayInfo.isTCP() || gatewayInfo.getMode() == 2)) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(gatewayInfo);
                                    autoConnect = false;
                                    break dispatch;
                                }
                            }
                        }
                        if (MyApplication.instance.currentGateway == null) {
                            for (int i = 0; i < MyApplication.instance.gatewayList.size(); i++) {
                                GatewayInfo info = MyApplication.instance.gatewayList.get(i);
                                if (info.isTCP() || info.getMode() == 2) {
                                    MainServiceHelper.getInstance(HomeActivity.this).sendHeartbeat(info);
                                    autoConnect = false;
                                    break dispatch;
                                }
                            }
                        }
                    }
                    // Reached when the list is empty or no listed gateway could get a heartbeat.
                    // The first LAN gateway gets a version check, and the screen goes to the
                    // disconnected state without the LAN popup.
                    for (int i = 0; i < MyApplication.instance.gatewayList.size(); i++) {
                        GatewayInfo info = MyApplication.instance.gatewayList.get(i);
                        if (!info.isTCP() && info.getMode() != 2) {
                            GatewayUpgradeHelper.getInstance().checkGatewayVersion(info, HomeActivity.this);
                            break;
                        }
                    }
                    handleDisconnect(false);
                    break;
                case 1002:
                    if (searchDialog != null && searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                    if (delegate != null && delegate.deviceFragment != null) {
                        delegate.deviceFragment.onRefreshFinished();
                    }
                    break;
                // No gateway found. The search dialog closes. Builds whose package name contains
                // the checked text prompt to add a gateway. A connected SDK gateway is idled and
                // disconnected, otherwise only the SDK is reset. Then all three gateway lists are
                // emptied.
                case 1003:// 本地未找到网关
                    if (searchDialog != null && searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                    if (HomeActivity.this.getPackageName().contains("credee.kld")) {
                        showAddGatewayDialog();
                    }
                    if (SdkApplication.instance.currentGateway != null) {
                        LogUtil2.logError("die stop 2");
                        MainServiceHelper.getInstance(HomeActivity.this).sendIdle();
                        handleDisconnect(true);
                        refreshGatewayCount();
                    } else {
                        MyApplication.resetSdk();//重置SDK
                        refreshGatewayCount();
                    }
                    MyApplication.instance.gatewayList.clear();
                    MyApplication.instance.localGatewayList.clear();
                    MyApplication.instance.remoteGatewayList.clear();
                    if (delegate != null && delegate.deviceFragment != null) {
                        delegate.deviceFragment.onRefreshFinished();
                    }
                    break;
                // Sent 1500 ms after every gateway load. It clears autoConnect only when the
                // search dialog was still open, and then ends the pull-to-refresh.
                case 1004:
                    if (searchDialog != null && searchDialog.isShowing()) {
                        searchDialog.dismiss();
                        autoConnect = false;
                    }
                    if (delegate != null && delegate.deviceFragment != null) {
                        delegate.deviceFragment.onRefreshFinished();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Touch-down position recorded by dispatchTouchEvent for the swipe-back gesture on the service
     * tab. Reset to 0 on release.
     */
    private float touchDownX = 0;// 点击的位置
    private float touchDownY = 0;
    /**
     * Set when a swipe has already made the web view go back. The matching ACTION_UP is then
     * consumed so children do not treat it as a tap.
     */
    private boolean swipeConsumed = false;

    /**
     * Handles the result of the camera permission request (code 4000) from AndPermission.
     * onRequestPermissionsResult routes results here.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 4000) {
                // If the user chose not to be asked again, a dialog leading to the app settings is
                // shown with request code 300, and cameraPending is set. onRestart then opens the
                // scanner when the user comes back.
                if (AndPermission.hasAlwaysDeniedPermission(HomeActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(HomeActivity.this, 300).setTitle(com.huayilighting.smart.R.string.home_use_camera_permission_failed)
                            .setMessage(com.huayilighting.smart.R.string.home_use_camera_messge)
                            .setNegativeButton(com.huayilighting.smart.R.string.home_use_camera_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    cameraPending = true;
                } else {
                    ToastUtils.show(getString(com.huayilighting.smart.R.string.home_no_permission_camera));
                }
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
            if (requestCode == 4000) {
                if (pendingPermissionAction == 100) {
                    openCaptureScanner();
                } else if (pendingPermissionAction == 200) {
                    try {
                        // The camera-add screen is loaded by class name, so builds without that
                        // module get a toast instead of a crash. Its result comes back as request
                        // code 20000 with a DEVICEID extra.
                        Class camera_add = Class.forName("com.lorreno.demo.manager.LC_DeviceAddActivity");
                        Intent intent = new Intent(HomeActivity.this, camera_add);
                        startActivityForResult(intent, 20000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(getString(com.huayilighting.smart.R.string.home_camera_init_error));
                    }
                }
            }
        }
    };

    /**
     * Shows a dialog that cannot be cancelled by back or by touching outside, built from the given
     * layout, which must contain result and cancel views. "result" closes the dialog and the LAN
     * popup and opens HelpActivity at a URL built from ServerUrls.apiHost.
     */
    private void showUpgradeDialog(int layoutId) {
        View view = View.inflate(this, layoutId, null);
        final Dialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView txt_result = (TextView) view.findViewById(com.huayilighting.smart.R.id.result);
        TextView txt_cancel = (TextView) view.findViewById(com.huayilighting.smart.R.id.cancel);
        txt_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (delegate != null && delegate.lanManager != null && delegate.lanManager.isShowing()) {
                    delegate.lanManager.dismiss();
                }
                Intent intent = new Intent(HomeActivity.this, HelpActivity.class);
                intent.putExtra("URL", "http://" + ServerUrls.apiHost + "/jbl/problem.php");
                startActivity(intent);
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the floating voice service, loaded by name, when the "floatball_state" preference is
     * 0. On API 23 and later it also needs overlay permission and RECORD_AUDIO. Without them the
     * preference is set to 1 so later launches stop trying. A missing class sets noVoiceModule.
     */
    private void startFloatBall() {
        try {
            Class FloatBallService = Class.forName("cn.calvito.voice.FloatBallService");
            if (((Integer) PreferenceHelper.getInstance().getValue("floatball_state", "Integer")).intValue() == 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(this)
                            && AndPermission.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                        startService(new Intent(this, FloatBallService));
                    } else {
                        PreferenceHelper.getInstance().putValue("floatball_state", Integer.valueOf(1));
                    }
                } else {
                    startService(new Intent(this, FloatBallService));
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            MyApplication.noVoiceModule = true;
        }
    }

    /**
     * Redraws the home tab from the shared state. It closes the LAN popup once a gateway is
     * current, sets the toolbar title on the device tab, reloads the device and light fragments
     * and shows the total gateway count.
     */
    private void refreshGatewayCount() {
        if (delegate == null) {
            return;
        }
        //刷新扫描结果时,应关闭扫描框
        if (MyApplication.instance.currentGateway != null && delegate.lanManager != null && delegate.lanManager.isShowing()) {
            delegate.lanManager.dismiss();
        }
        if (currentTab == 0 && MyApplication.instance.currentGateway != null) {
            delegate.setToolbarTitle(MyApplication.instance.currentGateway.getTitle());
        }
        if (delegate.deviceFragment != null) {
            delegate.deviceFragment.reloadAdapter();
        }
        if (delegate.lightFragment != null) {
            delegate.lightFragment.refresh();
        }
        // The count is the sum of the three lists. For example 2 cloud, 1 local and 0 remote
        // gateways display "3".
        String count = "" + (MyApplication.instance.gatewayList.size() + MyApplication.instance.localGatewayList.size() + MyApplication.instance.remoteGatewayList.size());
        delegate.setGatewayName(count);
    }

    /**
     * Switches to login mode 2. It drops the account key, the saved login preferences and the user
     * info, empties all gateway lists and idles any current gateway, then starts a new search
     * through message 100.
     */
    private void enterGuestMode() {
        MyApplication.loginMode = 2;
        MyApplication.instance.setAccountKey("");
        PreferenceHelper instance = PreferenceHelper.getInstance();
        instance.remove2("auto_login");
        instance.remove2("login_user_name");
        instance.remove2("login_password");
        instance.remove2("login_auto_type");
        instance.remove2("login_qq_openid");
        instance.remove2("login_wechat_openid");
        instance.remove2("user_icon_url");
        UserInfo.getInstance().resetUserInfo();
        MyApplication.instance.localGatewayList.clear();
        MyApplication.instance.gatewayList.clear();
        MyApplication.instance.remoteGatewayList.clear();
        if (MyApplication.instance.currentGateway != null) {
            LogUtil2.logError("die stop 3");
            MainServiceHelper.getInstance(this).sendIdle();
            MyApplication.instance.currentGateway = null;
        }
        LogUtil2.logError("100-2");
        handler.sendEmptyMessage(100);
    }

    /**
     * Registers for the session broadcasts only while autoConnect is still true and no receiver
     * exists yet, so a second call does not register twice.
     */
    private void registerSessionReceiver() {
        if (autoConnect && sessionReceiver == null) {
            sessionReceiver = new SessionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("token_invalid");
            intentFilter.addAction("sign_out");
            intentFilter.addAction("reLink_gateway");
            intentFilter.addAction("isRegister");
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(sessionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(sessionReceiver, intentFilter);
            }
        }
    }

    /**
     * Full logout to login mode 0. It idles any current gateway, clears the device lists, account
     * key, saved login preferences and user info, and deletes all stored gateway keys. The
     * listener is unregistered before LoginActivity starts and this activity finishes.
     */
    private void logoutToLogin() {
        if (MyApplication.instance.currentGateway != null) {
            MyApplication.instance.currentGateway = null;
            LogUtil2.logError("die stop 5");
            MainServiceHelper.getInstance(this).sendIdle();
        }
        MyApplication.loginMode = 0;
        MyApplication.instance.clearDeviceLists();
        MyApplication.instance.setAccountKey("");
        PreferenceHelper instance = PreferenceHelper.getInstance();
        instance.remove2("auto_login");
        instance.remove2("login_user_name");
        instance.remove2("login_password");
        instance.remove2("login_auto_type");
        instance.remove2("login_qq_openid");
        instance.remove2("login_wechat_openid");
        instance.remove2("user_icon_url");
        //删除用户缓存
        UserInfo.getInstance().resetUserInfo();
        GatewayKeyDao.getInstance(this.getApplicationContext()).deleteAll();
        MainServiceHelper.getInstance(this).unregisterListener(gatewayListener);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Refreshes the service tab's top menu icon, but only when the toolbar, the service fragment
     * and its web view all exist.
     */
    private void updateServerMenu() {
        if (delegate != null && delegate.toolbar != null && delegate.serveFragment != null && delegate.serveFragment.server_web != null) {
            delegate.serveFragment.checkTopMenuIcon(false);
        }
    }

    // 打开扫描二维码
    private void openCaptureScanner() {
        // The scanner gets the account token and the server base URL. Its RESULT_OK under request
        // code 1006 starts a new gateway search.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("token", MyApplication.instance.getAccountKey());
        intent.putExtra("baseurl", ServerConfig.baseUrl);
        startActivityForResult(intent, 1006);
    }

    /**
     * Tells the presenter base class which view delegate to create for this activity.
     */
    @Override
    protected Class getDelegateClass() {
        return HomeView.class;
    }

    /**
     * Switches the pager without animation and sets up the toolbar for the tab: 0 is devices, 1 is
     * scenes and 2 is service. Menu item 0 is hidden first and shown again only for tab 0. Camera
     * previews resume on tab 0 and pause on the others.
     */
    @Override
    public void onTabChanged(int index) {
        currentTab = index;
        delegate.viewPager.setCurrentItem(index, false);
        if (optionsMenu != null && optionsMenu.getItem(0) != null) {
            optionsMenu.getItem(0).setVisible(false);
        }

        switch (index) {
            case 0:
                if (optionsMenu != null && optionsMenu.getItem(0) != null) {
                    optionsMenu.getItem(0).setVisible(true);
                }
                if (refreshMenuItem != null) {
                    refreshMenuItem.setVisible(false);
                }
                if (MyApplication.instance.currentGateway != null) {
                    delegate.setToolbarTitle(MyApplication.instance.currentGateway.getTitle());
                } else {
                    delegate.setToolbarTitle(getString(com.huayilighting.smart.R.string.gateway_disconnect));
                }
                // setCompoundDrawables does not size the drawable, so its bounds are set to the
                // drawable's minimum size first, or it would not appear.
                Drawable drawable = getResources().getDrawable(com.huayilighting.smart.R.drawable.ic_white_gateway);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                delegate.toolbarTitle.setCompoundDrawables(null, null, drawable, null);  //设置到右侧
                delegate.toolbarTitle.setCompoundDrawablePadding(4);
                setBackNavigation(false);
                if (delegate.deviceFragment != null) {
                    delegate.deviceFragment.getCameraHelper().resume();
                }
                break;
            case 1:
                if (refreshMenuItem != null) {
                    refreshMenuItem.setVisible(false);
                }
                FlowerCollector.onEvent(this, AnalyticsEvents.sceneEnt);
                delegate.toolbarTitle.setText(getString(com.huayilighting.smart.R.string.foot_scene));
                delegate.toolbarTitle.setCompoundDrawables(null, null, null, null);
                // setBackNavigation(true) changes the toolbar only while currentTab is 2, so on
                // this tab the toolbar keeps its current navigation icon.
                setBackNavigation(true);
                if (delegate.deviceFragment != null) {
                    delegate.deviceFragment.getCameraHelper().pause();
                }
                break;
            case 2:
                if (refreshMenuItem != null) {
                    refreshMenuItem.setVisible(true);
                }
                FlowerCollector.onEvent(this, AnalyticsEvents.serviceEnt);
                if (getPackageName().contains("credee.kld")) {
                    delegate.setToolbarTitle(getString(com.huayilighting.smart.R.string.help_txt));
                } else {
                    delegate.setToolbarTitle(getString(com.huayilighting.smart.R.string.foot_server));
                }
                delegate.toolbarTitle.setCompoundDrawables(null, null, null, null);
                // The service tab loads its first page and updates its menu icon each time it is
                // selected. The refresh menu item is visible only on this tab.
                delegate.serveFragment.loadUrlFrist();
                updateServerMenu();
                if (delegate.deviceFragment != null) {
                    delegate.deviceFragment.getCameraHelper().pause();
                }
                break;
            default:
                break;
        }
    }

    public void showHint(String hint) {
        showToast(hint);
    }

    public void vibrate2(long milliseconds) {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * Gateway load result from GatewayListener. It ends guestMode, sends 1003 when all three lists
     * are empty and 1001 otherwise, and always schedules 1004 to close the search dialog after
     * 1500 ms. The displayed count comes from the MyApplication lists, not from the arguments.
     */
    @Override
    public void onGatewaysLoaded(ArrayList<GatewayInfo> gateways, ArrayList<GatewayInfo> localGateways, ArrayList<GatewayInfo> remoteGateways) {
        guestMode = false;
        if (gateways.size() == 0 && localGateways.size() == 0 && remoteGateways.size() == 0) {
            handler.sendEmptyMessage(1003);
            if (delegate != null) {
                delegate.setGatewayName("0");
            }
        } else {
            handler.sendEmptyMessage(1001);
            String count = "" + (MyApplication.instance.gatewayList.size() + MyApplication.instance.localGatewayList.size() + MyApplication.instance.remoteGatewayList.size());
            if (delegate != null) {
                delegate.setGatewayName(count);
            }
        }
        handler.sendEmptyMessageDelayed(1004, 1500);
    }

    /**
     * With set true on the service tab, the navigation icon becomes a back arrow that steps the
     * web view back. With set false, a new drawer toggle replaces the one saved by the previous
     * call, so the hamburger icon drives the drawer again.
     */
    public void setBackNavigation(boolean set) {
        if (set) {
            if (currentTab == 2 && delegate != null && delegate.toolbar != null) {
                delegate.toolbar.setNavigationIcon(com.huayilighting.smart.R.drawable.ic_back_icon);
                delegate.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (delegate.serveFragment != null) {
                            delegate.serveFragment.webViewGoBack();
                        }
                    }
                });
            }
        } else if (delegate != null && delegate.toolbar != null && delegate.drawerLayout != null) {
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, delegate.drawerLayout, delegate.toolbar,
                    com.huayilighting.smart.R.string.navigation_drawer_open,
                    com.huayilighting.smart.R.string.navigation_drawer_close);
            if (tabDrawerToggle != null) {
                delegate.drawerLayout.removeDrawerListener(tabDrawerToggle);
            }
            tabDrawerToggle = drawerToggle;
            delegate.drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }

    /**
     * Wires the toolbar title, footer tabs and every drawer entry to this activity. onTabChanged
     * and onClick then route the events by tab index or view id.
     */
    @Override
    protected void initData() {
        delegate.bindToolbarTitle(this, com.huayilighting.smart.R.id.home_tool_bar_title_txt);
        delegate.navigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(com.huayilighting.smart.R.color.white)));
        delegate.footBar.setOnChangedListener(this);
        delegate.userIcon.setOnClickListener(this);
        delegate.phoneWarnButton.setOnClickListener(this);
        delegate.memberButton.setOnClickListener(this);
        delegate.gatewayButton.setOnClickListener(this);
        delegate.safeCenterButton.setOnClickListener(this);
        delegate.cameraButton.setOnClickListener(this);
        delegate.ykButton.setOnClickListener(this);
        delegate.ttLockButton.setOnClickListener(this);
        delegate.accountButton.setOnClickListener(this);
        delegate.scoreButton.setOnClickListener(this);
        delegate.feedbackButton.setOnClickListener(this);
        delegate.settingButton.setOnClickListener(this);
    }

    @Override
    public void setStatusBarColor() {
        StatusBarUtils.setColor(this, com.huayilighting.smart.R.color.colorPrimaryDark);
    }

    /**
     * Adds a swipe-back gesture to the service tab before children see the touch. Example: down at
     * (100, 500), move to (550, 520). That is 450 px right (more than 400) and 20 px vertical
     * (less than 200), so the web view goes back once and the release is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:// 释放
                touchDownX = 0;
                touchDownY = 0;
                if (swipeConsumed) {
                    swipeConsumed = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                if (currentTab == 2 && Math.abs(ev.getY() - touchDownY) < 200 && ev.getX() - touchDownX > 400
                        && delegate.serveFragment != null && !swipeConsumed) {
                    delegate.serveFragment.webViewGoBack();
                    swipeConsumed = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the login prompt from the delegate unless it is missing or the activity is finishing.
     */
    public void showLockLogin() {
        if (delegate != null && delegate.connectDialog != null && !finishing) {
            delegate.connectDialog.show();
        }
    }

    /**
     * Builds the add-gateway prompt once and reuses it. Confirming requires a WiFi connection
     * (network type 1) before AddGatewayStepOneActivity opens; otherwise a no-WiFi toast is shown.
     */
    public void showAddGatewayDialog() {
        if (addGatewayDialog == null) {
            addGatewayDialog = DialogUtils.createTwoButtonDialog(this,
                    getString(com.huayilighting.smart.R.string.activity_home_add_gateway_title),
                    getString(com.huayilighting.smart.R.string.activity_home_add_gateway_content),
                    getString(com.huayilighting.smart.R.string.dialog_canlce_txt),
                    getString(com.huayilighting.smart.R.string.dialog_ok));
            addGatewayDialog.findViewById(com.huayilighting.smart.R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addGatewayDialog.dismiss();
                    if (NetworkUtils.getNetworkType(HomeActivity.this) != 1) {// 不是WiFi网络
                        showToast(com.huayilighting.smart.R.string.pop_hint_no_wifi);
                    } else {
                        Intent intent = new Intent(HomeActivity.this, AddGatewayStepOneActivity.class);
                        startActivity(intent);
                    }
                }
            });
            addGatewayDialog.findViewById(com.huayilighting.smart.R.id.dialog_two_btn_canlce).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addGatewayDialog.dismiss();
                }
            });
        }
        if (!finishing && !addGatewayDialog.isShowing()) {
            addGatewayDialog.show();
        }
    }

    /**
     * Releases resources now and clears finishOnDestroy so onDestroy does not release again. The
     * final cleanup in releaseResources runs only if finishing was already set, as the double back
     * press does.
     */
    @Override
    public void finish() {
        finishOnDestroy = false;
        releaseResources();
        super.finish();
    }

    /**
     * Public entry for other screens to restart the gateway search through message 100.
     */
    public void refreshData() {
        LogUtil2.logError("100-3");
        handler.sendEmptyMessage(100);
    }

    /**
     * Stops receiving gateway events and sends a STOP command to MainService, without the other
     * cleanup in releaseResources.
     */
    public void releaseConnection() {
        MainServiceHelper.getInstance(this).unregisterListener(gatewayListener);
        Intent intent = new Intent(this, MainService.class);
        intent.putExtra("CMD", "STOP");
        startService(intent);
    }

    /**
     * Drops all queued messages, unregisters both receivers, releases the cameras, idles and stops
     * MainService and stops each optional service found by class name. When finishing, it also
     * cancels the widget notification, disconnects, clears the saved code preferences and ends the
     * analytics session.
     */
    public void releaseResources() {
        LogUtil2.logError("HomeActivity finish");
        handler.removeCallbacksAndMessages(null);
        if (sessionReceiver != null) {
            unregisterReceiver(sessionReceiver);
        }
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister();
        }
        // The device fragment must exist here, because its camera helper is released
        // unconditionally.
        delegate.deviceFragment.getCameraHelper().release();
        MainServiceHelper.getInstance(getBaseContext()).sendIdle();
        DeviceController2.getInstance().setControlCallback((DeviceController2.ControlCallback) null);
        Intent stopIntent = new Intent(this, MainService.class);
        stopIntent.putExtra("CMD", "STOP");
        startService(stopIntent);
        try {
            Class ykService = Class.forName("com.zalsatec.sdk.lskj.service.YKService");
            stopService(new Intent(this, ykService));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class wakeUpService = Class.forName("com.w_u.sdk.lskj.WakeUpService");
            stopService(new Intent(this, wakeUpService));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class mainService = Class.forName("cn.calvito.le_android_sdk.LAN.MainService");
            stopService(new Intent(this, mainService));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class floatBallService = Class.forName("cn.calvito.voice.FloatBallService");
            if (((Integer) PreferenceHelper.getInstance().getValue("floatball_state", "Integer")).intValue() == 0) {
                stopService(new Intent(this, floatBallService));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        MainServiceHelper.getInstance(this).unregisterListener(gatewayListener);
        // The extra cleanup runs only when the app is exiting, not when finish() is reached
        // through logout or sign-out, which leave finishing false.
        if (finishing) {
            LogUtil2.logError("-------ok--------");
            ButtonStateCache.cancelWidgetNotification();
            handleDisconnect(false);
            MyApplication.gatewayLinked = false;
            PreferenceHelper.getInstance().remove2("code_time");
            PreferenceHelper.getInstance().remove2("code_content");
            MainServiceHelper.getInstance(this).unregisterListener(gatewayListener);
            FlowerCollector.onKillProcess(this);
            if (MyApplication.instance.currentGateway != null) {
                LogUtil2.logError("die stop 6");
                MainServiceHelper.getInstance(this).sendIdle();
            }
            if (MyApplication.bleConnect == 1) {
                EventBus.getInstance().post(new KeyValueEntry("finish_ble_mainact", null));
            }
        }
    }

    /**
     * Same prompt as showLockLogin, but it also skips the call when the prompt is already visible.
     */
    public void goToLogin() {
        if (delegate != null && delegate.connectDialog != null
                && !delegate.connectDialog.isShowing() && !finishing) {
            delegate.connectDialog.show();
        }
    }

    /**
     * Marks the next data timeout for one automatic retry, and starts a search right away if no
     * gateway is connected.
     */
    @Override
    public void onScreenOn() {
        reconnectPending = true;
        if (handler != null && MyApplication.instance.currentGateway == null) {
            LogUtil2.logError("100-6");
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Cancels the retry, records that the screen went off, and opens LiveActivity with request
     * 10000 when this activity is in the foreground. With widget notifications enabled, the
     * notification is pushed after 1600 ms on a new handler, which still runs after onDestroy has
     * cleared the main one.
     */
    @Override
    public void onScreenOff() {
        reconnectPending = false;
        MyApplication.screenWasOff = true;
        if (!inBackground) {
            startActivityForResult(new Intent(this, LiveActivity.class), 10000);
        }
        if (PreferenceHelper.getInstance().getBoolean(HomeActivity.NOTIFY_WIDGET_KEY)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ButtonStateCache.pushWidgetNotification();
                }
            }, 1600);
        }
    }

    /**
     * Results by request code. 100 (settings) with result 101 logs out. 1006 (scanner) searches
     * again. 1999 may store a new OldGatewayID, disconnect, show the upgrade dialog, and always
     * searches again after 1500 ms. 10000 sends the user to the home screen. 20000 adds the
     * returned camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 101) {
                logoutToLogin();
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                LogUtil2.logError("100-8");
                handler.sendEmptyMessage(100);
            }
        } else if (requestCode == 1999) {
            if (resultCode == RESULT_OK && data != null) {
                String newOldgatewayId = data.getStringExtra("gatewayId");
                if (newOldgatewayId != null && newOldgatewayId.length() > 0) {
                    // commit() writes synchronously, so the new id is already stored when the
                    // delayed message 100 leads to 1001 reading OldGatewayID.
                    SdkApplication.instance.sharedPreferences.edit().putString("OldGatewayID", newOldgatewayId).commit();
                }
                if (data.getBooleanExtra("success", false)) {
                    MyApplication.needReconnect = false;
                    handleDisconnect(false);
                }
                if (data.getBooleanExtra("tip", false)) {
                    showUpgradeDialog(com.huayilighting.smart.R.layout.pop_show_upgrade_ok_skip_url);
                }
                handler.sendEmptyMessageDelayed(100, 1500);
            }
        } else if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        } else if (requestCode == 20000 && resultCode == RESULT_OK && data != null) {
            String deviceId = data.getStringExtra("DEVICEID");
            if (deviceId != null && delegate.deviceFragment != null) {
                delegate.deviceFragment.getCameraHelper().addDevice(deviceId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the default handling applies. onKeyDown
        // normally intercepts the back key before this runs.
        if (delegate.drawerLayout.isDrawerOpen(Gravity.START)) {
            delegate.drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the token-error dialog buttons, the toolbar title and the drawer entries. Screens
     * that need an account show the login prompt instead. A launch is deferred 120 ms through the
     * handler while the drawer close starts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel on the token-error dialog keeps the app running in login mode 2. The ok
            // button logs out fully and returns to LoginActivity.
            case com.huayilighting.smart.R.id.dialog_two_btn_canlce:
                if (tokenErrorDialog != null && tokenErrorDialog.isShowing()) {
                    tokenErrorDialog.dismiss();
                }
                enterGuestMode();
                break;
            case com.huayilighting.smart.R.id.dialog_two_btn_ok:
                if (tokenErrorDialog != null && tokenErrorDialog.isShowing()) {
                    tokenErrorDialog.dismiss();
                }
                logoutToLogin();
                break;
            case com.huayilighting.smart.R.id.home_tool_bar_title_txt:
                if (currentTab == 0) {
                    PopupManager.showGatewayPopup(delegate.toolbar, this);
                }
                break;
            case com.huayilighting.smart.R.id.left_btn_account_llayout:
                FlowerCollector.onEvent(this, AnalyticsEvents.accountManagement);
                if (MyApplication.loginMode != 2) {
                    pendingIntent = new Intent(this, AccountActivity.class);
                    handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                    delegate.drawerLayout.closeDrawer(Gravity.START);
                    break;
                }
                pendingIntent = null;
                if (delegate != null && delegate.connectDialog != null
                        && !delegate.connectDialog.isShowing() && !finishing) {
                    delegate.connectDialog.show();
                }
                break;
            case com.huayilighting.smart.R.id.left_btn_camera_llayout:
                // Camera list, TTLock and remote screens are loaded by class name. A missing
                // module shows the exception message in a toast instead of crashing.
                if (MyApplication.instance.getAccountKey() != null && !MyApplication.instance.getAccountKey().equals("")) {
                    try {
                        Class camera_list = Class.forName("com.lorreno.demo.old.ManageDeviceListActivity");
                        pendingIntent = new Intent(this, camera_list);
                        handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show(e.getMessage());
                    }
                    delegate.drawerLayout.closeDrawer(Gravity.START);
                    break;
                }
                if (delegate.connectDialog != null && !delegate.connectDialog.isShowing() && !finishing) {
                    delegate.connectDialog.show();
                }
                break;
            case com.huayilighting.smart.R.id.left_btn_feedback_llayout:
                pendingIntent = new Intent(this, FeedBackActivity.class);
                handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                break;
            case com.huayilighting.smart.R.id.left_btn_gateway_llayout:// 网关管理
                if (NetworkUtils.getNetworkType(this) == 0) {
                    showToast(com.huayilighting.smart.R.string.hint_no_net);
                    pendingIntent = null;
                } else {
                    pendingIntent = new Intent(this, GateWayManageActivity.class);
                    handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                }
                delegate.drawerLayout.closeDrawer(Gravity.START);
                break;
            case com.huayilighting.smart.R.id.left_btn_member_llayout:
                if (MyApplication.loginMode != 2 && MyApplication.instance.getAccountKey() != null && !"".equals(MyApplication.instance.getAccountKey())) {
                    FlowerCollector.onEvent(this, AnalyticsEvents.memberPermission);
                    pendingIntent = new Intent(this, PreManageActivity.class);
                    handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                    break;
                }
                pendingIntent = null;
                if (delegate != null) {
                    if (delegate.connectDialog != null && !delegate.connectDialog.isShowing() && !finishing) {
                        delegate.connectDialog.show();
                    }
                    delegate.drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case com.huayilighting.smart.R.id.left_btn_phone_warn:
                if (MyApplication.instance.getAccountKey() != null && !MyApplication.instance.getAccountKey().equals("")) {
                    pendingIntent = new Intent(this, PhoneWarnActivity.class);
                    handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                } else if (delegate != null && delegate.connectDialog != null
                        && !delegate.connectDialog.isShowing() && !finishing) {
                    delegate.connectDialog.show();
                }
                delegate.drawerLayout.closeDrawer(Gravity.START);
                break;
            case com.huayilighting.smart.R.id.left_btn_safe_center_llayout:
                pendingIntent = new Intent(this, SafeCenterActivity.class);
                handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                if (delegate != null) {
                    delegate.drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case com.huayilighting.smart.R.id.left_btn_setting_llayout:
                pendingIntent = new Intent(this, SettingActivity.class);
                // Settings opens for a result with request code 100, so its result 101 can trigger
                // a logout in onActivityResult.
                handler.sendEmptyMessageDelayed(START_MAIN_SERVICE_FOR_RESULT, 120);
                delegate.drawerLayout.closeDrawer(Gravity.START);
                break;
            case com.huayilighting.smart.R.id.left_btn_ttlock_llayout:
                if (MyApplication.instance.getAccountKey() != null && !MyApplication.instance.getAccountKey().equals("")) {
                    try {
                        Class TTLockActivity = Class.forName("cn.calvito.ttlock.activity.TTLockActivity");
                        pendingIntent = new Intent(this, TTLockActivity);
                        handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show(e.getMessage());
                    }
                    delegate.drawerLayout.closeDrawer(Gravity.START);
                    break;
                }
                if (delegate.connectDialog != null && !delegate.connectDialog.isShowing() && !finishing) {
                    delegate.connectDialog.show();
                }
                break;
            case com.huayilighting.smart.R.id.left_btn_yk_llayout:
                try {
                    Class ykinfoListActivity = Class.forName("com.zalsatec.sdk.lskj.act.YKInfoListActivity");
                    pendingIntent = new Intent(this, ykinfoListActivity);
                    handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }
                delegate.drawerLayout.closeDrawer(Gravity.START);
                break;
            case com.huayilighting.smart.R.id.left_menu_icon_img:
                if (MyApplication.loginMode != 2 && MyApplication.instance.getAccountKey() != null &&
                        !"".equals(MyApplication.instance.getAccountKey())) {
                    FlowerCollector.onEvent(this, AnalyticsEvents.personalInfo);
                    pendingIntent = new Intent(this, UserInfoActivity.class);
                    handler.sendEmptyMessageDelayed(START_MAIN_SERVICE, 120);
                } else if (delegate != null && delegate.connectDialog != null
                        && !delegate.connectDialog.isShowing() && !finishing) {
                    delegate.connectDialog.show();
                }
                delegate.drawerLayout.closeDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen and then connects. The gateway listener is registered, the handler is
     * published as MyApplication.networkHandler and the receivers and EventBus observer are set up
     * before any gateway message is sent. The last step either selects a known gateway or starts a
     * search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.setSupportActionBar(delegate.toolbar);
        prefs = PreferenceHelper.getInstance();
        imageLoader = ImageLoader.getInstance();
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, delegate.drawerLayout, delegate.toolbar,
                com.huayilighting.smart.R.string.navigation_drawer_open,
                com.huayilighting.smart.R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        delegate.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        searchDialog = DialogUtils.createLoadingDialog(this, getString(com.huayilighting.smart.R.string.activity_home_search_gateway));
        MainServiceHelper.getInstance(this).registerListener(gatewayListener);
        lanManager = LanCommander.getInstance();
        MyApplication.networkHandler = handler;
        DeviceController2.getInstance().setControlCallback(WidgetLogger.sceneListener);
        // In login mode 1, analytics gets the user's gender ("0" counts as male, any other
        // non-empty value as female) and the login name as user id.
        if (MyApplication.loginMode == 1) {
            if (!UserInfo.getInstance().getSex().equals("")) {
                if (UserInfo.getInstance().getSex().equals("0")) {
                    FlowerCollector.setGender(this, FlowerCollector.Gender.Male);
                } else {
                    FlowerCollector.setGender(this, FlowerCollector.Gender.Female);
                }
            }
            FlowerCollector.setUserID(this, UserInfo.getInstance().getLoginame());
        }
        if (getIntent().getBooleanExtra("BleConnect", false)) {
            MyApplication.bleConnect = 1;
        } else {
            MyApplication.bleConnect = 0;
        }
        handler.sendEmptyMessageDelayed(UPDATE_USER_INFO, 500);
        registerSessionReceiver();
        tokenErrorDialog = DialogUtils.createTwoButtonDialog(this,
                getString(com.huayilighting.smart.R.string.dialog_token_error_tilte),
                getString(com.huayilighting.smart.R.string.dialog_token_error_content),
                getString(com.huayilighting.smart.R.string.dialog_cancel2),
                getString(com.huayilighting.smart.R.string.dialog_re_login));
        tokenErrorDialog.findViewById(com.huayilighting.smart.R.id.dialog_two_btn_ok).setOnClickListener(this);
        tokenErrorDialog.findViewById(com.huayilighting.smart.R.id.dialog_two_btn_canlce).setOnClickListener(this);

        // The add icon turns 45 degrees in 250 ms when its popup opens and turns back when it
        // closes. fillAfter keeps the end angle between the two.
        rotateIn = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateIn.setDuration(250);
        rotateIn.setFillAfter(true);
        rotateOut = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateOut.setDuration(250);
        rotateOut.setFillAfter(true);
        connectivityReceiver = new ScreenStateWatcher(this);
        connectivityReceiver.register(this);

        // java.util.Observable calls observers on the posting thread, so adapter reloads are
        // posted to the main-thread handler. KeyValueData values are treated as SecurityRecordBean
        // alarms and shown as a notification that opens SafeRecordActivity.
        eventObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof KeyValueEntry) {
                    if (((KeyValueEntry) data).key.equals("REFRESH_DEVICE_ADAPTER")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil2.logError("BaseNotifyMessage:REFRESH_DEVICE_ADAPTER");
                                if (delegate != null && delegate.deviceFragment != null) {
                                    delegate.deviceFragment.reloadAdapter();
                                }
                            }
                        });
                    }
                } else if (data instanceof KeyValueData) {//安防消息
                    SecurityRecordBean securityInfo = (SecurityRecordBean) ((KeyValueData) data).value;
                    NotificationUtils.prepare(getApplicationContext());
                    NotificationHelper helper = new NotificationHelper(getApplicationContext(), 6);
                    Intent intent = new Intent(HomeActivity.this, SafeRecordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    helper.show(PendingIntent.getActivity(HomeActivity.this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                            com.huayilighting.smart.R.mipmap.ic_launcher,
                            getString(com.huayilighting.smart.R.string.lskj_warn_txt),
                            getString(com.huayilighting.smart.R.string.system_detects_exception),
                            securityInfo.getMessageType(), true, true, true);
                }
            }
        };
        EventBus.getInstance().addObserver(eventObserver);

        // Optional services are started by class name with a "start" command. Builds that lack
        // them hit the empty catch and carry on.
        if (MyApplication.wakeUpServiceFound) {
            try {
                Class WakeUpSerivce = Class.forName("com.w_u.sdk.lskj.WakeUpService");
                Intent serviceIntent = new Intent(this, WakeUpSerivce);
                serviceIntent.putExtra("CMD", "start");
                startService(serviceIntent);
            } catch (Exception e) {
            }
        }
        try {
            Class YKService = Class.forName("com.zalsatec.sdk.lskj.service.YKService");
            Intent serviceIntent = new Intent(this, YKService);
            serviceIntent.putExtra("CMD", "start");
            startService(serviceIntent);
        } catch (Exception e) {
        }
        startFloatBall();
        // With gateways already known, message 1001 picks one at once and the list is refreshed in
        // the background. With an empty list, message 100 shows the search dialog.
        if (MyApplication.instance.gatewayList.size() > 0) {
            handler.sendEmptyMessage(1001);
            gatewayLoaded = true;
            autoConnect = false;
            GatewayManager.getInstance().refreshGateways();
        } else {
            LogUtil2.logError("100-1");
            handler.sendEmptyMessage(100);
        }
        AppUpdater.checkUpdate(this, false);
    }

    /**
     * Keeps the menu for onTabChanged, puts the rotating add icon in the add item's action view
     * and opens the add popup from it. The refresh item is kept so only the service tab shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(com.huayilighting.smart.R.menu.home, menu);
        // 初始化menu中的控件
        MenuItem addMenuItem = menu.findItem(com.huayilighting.smart.R.id.action_add);
        refreshMenuItem = menu.findItem(com.huayilighting.smart.R.id.action_home_refresh);
        toolbarIconView = View.inflate(this, com.huayilighting.smart.R.layout.toolbar_icon, null);
        addMenuItem.setActionView(toolbarIconView);
        toolbarIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (toolbarIconView != null) {
                    toolbarIconView.startAnimation(rotateIn);
                }
                PopupManager.showAddPopup(delegate.toolbar, HomeActivity.this, finishing);
                PopupManager.addPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (toolbarIconView != null) {
                            toolbarIconView.startAnimation(rotateOut);
                        }
                    }
                });
            }
        });
        // The first-run guide highlights the add icon and the three footer tabs. Builds whose
        // package name contains "kld" skip it.
        if (!getPackageName().contains("kld")) {
            GuideHelper guideHelper = new GuideHelper(this, "HomeActivity");
            guideHelper.addGuides(com.huayilighting.smart.R.layout.view_guide_add_device, new HighLight(toolbarIconView, HighLight.Type.OVAL));
            guideHelper.addGuides(com.huayilighting.smart.R.layout.view_guide_foot,
                    new HighLight(delegate.footBar.getFoot_devices_llayout(), HighLight.Type.OVAL),
                    new HighLight(delegate.footBar.getFoot_scene_llayout(), HighLight.Type.OVAL),
                    new HighLight(delegate.footBar.getFoot_server_llayout(), HighLight.Type.OVAL));
            guideHelper.showGuides();
        }
        return true;
    }

    /**
     * When finish() was not used, this releases everything itself and marks finishing. Either way
     * it stops the widget and download services, detaches the observer and handler and kills the
     * process if finishing. The handler is nulled after removing its messages, which is why some
     * callers check it for null.
     */
    @Override
    protected void onDestroy() {
        if (finishOnDestroy) {
            finishing = true;
            GatewayManager.release();
            releaseResources();
        }
        try {
            Class widgetService = Class.forName("cn.calvito.lskj.service.WidgetService");
            stopService(new Intent(this, widgetService));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class DownloadService = Class.forName("com.vector.update_app.service.DownloadService");
            stopService(new Intent(this, DownloadService));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getInstance().deleteObserver(eventObserver);
        LogUtil2.logError("HomeActivity onDestroy");
        delegate.lanManager = null;
        delegate.connectDialog = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            MyApplication.networkHandler = null;
        }
        GatewayUpgradeHelper.instance = null;
        super.onDestroy();
        if (finishing) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Back goes, in order, to closing the drawer, stepping the service web view back, and then the
     * double-press exit. The key is always consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (delegate.drawerLayout.isDrawerOpen(Gravity.START)) {
                delegate.drawerLayout.closeDrawer(Gravity.START);
            } else if (currentTab == 2 && delegate.serveFragment != null && delegate.serveFragment.server_web != null &&
                    delegate.serveFragment.server_web.canGoBack()) {
                delegate.serveFragment.webViewGoBack();
            } else {
                //防止重复按返回键
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    // Example: presses at 0 ms and 1500 ms exit the app. Presses at 0 ms and 2500
                    // ms show the toast again and restart the 2 second window.
                    showToast(getString(com.huayilighting.smart.R.string.activity_home_finish_txt));
                    lastBackPressTime = System.currentTimeMillis();
                } else if (!finishing) {
                    finishing = true;
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the refresh item has an action: it reloads the service tab's pages. Every item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.huayilighting.smart.R.id.action_home_refresh:
                delegate.serveFragment.refreshPager();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    /**
     * Passes permission results to AndPermission, which calls permissionListener with the request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Coming back to the activity. A pending reconnect starts a search. With a gateway, the counts
     * refresh. Without one, all popups close, autoConnect is cleared and a search starts if the
     * screen went off meanwhile. stopped is cleared first so refreshes run again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (MyApplication.needReconnect) {
            MyApplication.needReconnect = false;
            LogUtil2.logError("100-4");
            handler.sendEmptyMessage(100);
        }
        if (MyApplication.instance.currentGateway != null) {
            stopped = false;
            handler.sendEmptyMessage(REFRESH_GATEWAY_COUNT);
        } else {
            stopped = false;
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
            if (addGatewayDialog != null && addGatewayDialog.isShowing()) {
                addGatewayDialog.dismiss();
            }
            if (delegate.lanManager != null && delegate.lanManager.isShowing()) {
                delegate.lanManager.dismiss();
            }
            autoConnect = false;
            if (MyApplication.screenWasOff) {
                MyApplication.screenWasOff = false;
                LogUtil2.logError("100-5");
                handler.sendEmptyMessage(100);
            }
        }
        if (cameraPending) {
            cameraPending = false;
            openCaptureScanner();
        }
    }

    /**
     * After a stop, the device adapter reloads before the fragment resumes its view. The user info
     * always refreshes, and a "login" event is posted 500 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (inBackground && delegate.deviceFragment != null) {
            delegate.deviceFragment.reloadAdapter();
        }
        if (delegate != null && delegate.deviceFragment != null) {
            delegate.deviceFragment.onResumeView();
        }
        inBackground = false;
        handler.sendEmptyMessage(UPDATE_USER_INFO);
        FlowerCollector.onResume(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new KeyValuePair("login", null));
            }
        }, 500);
    }

    /**
     * While stopped, refreshes are dropped until onRestart. inBackground stops onScreenOff from
     * opening LiveActivity over another app, and the scene listener is reset.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        inBackground = true;
        if (WidgetLogger.sceneListener != null) {
            WidgetLogger.sceneListener.reset();
        }
    }

    @Override
    public void onUserPresent() {
    }

    /**
     * Handles the session broadcasts registered in registerSessionReceiver. "token_invalid" shows
     * the token dialog. "sign_out" returns to login without the cleanup in logoutToLogin.
     * "reLink_gateway" drops the current gateway and searches again.
     */
    class SessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("token_invalid")) {
                if (tokenErrorDialog != null && !tokenErrorDialog.isShowing() && !finishing) {
                    tokenErrorDialog.show();
                }
            } else if (intent.getAction().equals("sign_out")) {
                if (MyApplication.instance.currentGateway != null) {
                    MyApplication.instance.currentGateway = null;
                    LogUtil2.logError("die stop 4");
                    MainServiceHelper.getInstance(HomeActivity.this).sendIdle();
                }
                MyApplication.loginMode = 0;
                startActivity(new Intent(context, LoginActivity.class));
                PreferenceHelper instance = PreferenceHelper.getInstance();
                instance.remove2("auto_login");
                instance.remove2("login_user_name");
                instance.remove2("login_password");
                instance.remove2("login_auto_type");
                instance.remove2("login_qq_openid");
                instance.remove2("login_wechat_openid");
                instance.remove2("user_icon_url");
                WidgetLogger.updateWidgetIfPresent("HomeActivity:signout");
                finish();
            } else if (intent.getAction().equals("reLink_gateway")) {
                MyApplication.instance.currentGateway = null;
                LogUtil2.logError("100-7");
                handler.sendEmptyMessage(100);
            } else if (intent.getAction().equals("isRegister")) {
                unregisterReceiver(this);
                sessionReceiver = null;
            }
        }
    }
}
