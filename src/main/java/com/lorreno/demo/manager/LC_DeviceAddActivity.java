/*
 * Adds a device and puts it on Wi-Fi over a three-page pager: setup steps, waiting, and result.
 * The user types or scans the serial, verify code and Wi-Fi password. checkBindStatus asks the
 * server whether the device is bound, and checkOnlineStatus polls its online state every 2
 * seconds. startWifiConfig hands the credentials to the config SDK, whose what=1000 message on the
 * shared handler moves to the wait page and restarts polling. Once the device is online, MSG_BIND
 * runs bindDevice, and MSG_BIND_DONE shows the result page and sets the activity result. The
 * fields running, pairMode and retryCount are shared by these callbacks and decide which branch
 * each poll reply takes.
 */
package com.lorreno.demo.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.manager.device.ConfigWaitPage;
import com.lorreno.demo.manager.device.FinishStepPage;
import com.lorreno.demo.manager.device.step.SetupStepsPage;
import com.lorreno.demo.manager.device.step.WaitStepPage;
import com.lorreno.demo.page.BasePage;
import com.lorreno.demo.page.PagePagerAdapter;
import com.lorreno.demo.business.entity.QrData_lc;
import com.lorreno.demo.old.LCnotifyMessage;
import com.lorreno.demo.old.LCobservable;
import com.lorreno.demo.old.ManageDeviceListActivity;
import com.lorreno.demo.view.StepView;
import com.lorreno.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lorreno.opensdk.api.bean.DeviceOnline;
import com.lorreno.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.view.LeEditText;
import com.calvito.lskj_base.view.MyViewPager;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 添加设备并配网的页面
 */
public class LC_DeviceAddActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, WaitStepPage.TimeoutListener {

    /**
     * Message codes for the activity's own handler. The config SDK's callback arrives on the same
     * handler as what=1000, so these values must stay clear of it.
     */
    private final int MSG_CHECK_ONLINE = 16;
    private final int MSG_BIND = 17;
    private final int MSG_RESERVED = 18;
    private final int MSG_BIND_DONE = 19;
    /**
     * Gates both the SDK callback (1000) and poll replies. It is set false once the device is
     * found online, so a late reply cannot start a second bind. bindDevice sets it back to true on
     * failure.
     */
    private boolean running = true;
    private AlertDialog checkDialog;
    private AlertDialog bindingDialog;
    /**
     * Starts as query and becomes wifipair when the SDK reports. In query mode, an online reply
     * also stops the SDK. Wired mode checks once and does not retry.
     */
    private PairMode pairMode = PairMode.query;
    /**
     * Set from the serial field on every online check, so it is non-null by the time MSG_BIND_DONE
     * reads it.
     */
    private String deviceId;
    private WifiInfo wifiInfo;
    private SetupStepsPage configPage;
    private ConfigWaitPage waitPage;
    private FinishStepPage resultPage;
    private MyViewPager viewPager;
    private StepView stepOne;
    private StepView stepTwo;
    private StepView stepThree;
    private LeEditText snEdit;
    private LeEditText ssidEdit;
    private LeEditText passwordEdit;
    private LeEditText verifyCodeEdit;
    /**
     * Poll budget: 20 retries at 2 s each, about 40 s. The values -1, -2 and -3 mark which flow
     * started the check: unbound-bind-check, own device, and config timeout. Any offline reply in
     * that state is handled once, then the count resets to 20.
     */
    private int retryCount = 20;

    private enum PairMode {
        query,
        wifipair,
        wired
    }

    private String qrDeviceType = "";


    /**
     * Receives session messages from LCobservable. Any message dismisses the "checking login"
     * dialog shown in onCreate. A login failure sends the user to the device list with
     * isNeedBackToAdd and closes this page.
     */
    private Observer stateObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            LCnotifyMessage message = (LCnotifyMessage) arg;

            if (bindingDialog != null && bindingDialog.isShowing()) {
                bindingDialog.dismiss();
            }

            switch (message.type) {
                case "UserLoginSuccess":
                    break;
                case "UserLoginFail":
                    Intent intent = new Intent(LC_DeviceAddActivity.this, ManageDeviceListActivity.class);
                    intent.putExtra("isNeedBackToAdd", true);
                    LC_DeviceAddActivity.this.startActivity(intent);
                    LC_DeviceAddActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 状态消息处理
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CHECK_ONLINE:
                    checkOnlineStatus();
                    break;
                case MSG_BIND:
                    bindDevice();
                    break;
                case MSG_BIND_DONE:
                    // Bind has succeeded. The channel list is reloaded, the countdown stops, the
                    // pager shows page 2, and the serial is also bound through UserSession for the
                    // current account.
                    UserSession.loadChannels();
                    waitPage.stop();
                    viewPager.setCurrentItem(2);
                    UserSession.bindDevice(SdkApplication.getInstance().getAccountKey(), UserSession.phone, UserSession.userType, snEdit.getText().toString().trim());
                    // When deviceId is non-empty, the caller receives it as the DEVICEID extra.
                    // Both branches report RESULT_OK.
                    if (!deviceId.equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("DEVICEID", deviceId);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }

                    break;
                // The config SDK reports through this handler because startWifiConfig passes
                // handler to configWifiStart.
                case 1000:    //配网SDK回调消息
                    if (running) {
                        pairMode = PairMode.wifipair;
                        // Pending polls are removed before a new one is queued, so only one poll
                        // chain runs. The SDK is stopped and its 60 s timeout cancelled because
                        // the device has been found.
                        handler.removeMessages(MSG_CHECK_ONLINE);
                        viewPager.setCurrentItem(1);
                        waitPage.startCountdown();
                        configPage.getWaitStep().stop();
                        stopConfigWifi();
                        //可在此进行后续步骤，譬如确认SN，RC等
                        handler.sendEmptyMessageDelayed(MSG_CHECK_ONLINE, 2000);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    };
    /**
     * Posted by startWifiConfig 60 s after start. It only stops the SDK and does not change the
     * page or retryCount.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            stopConfigWifi();
        }
    };

    /**
     * 弹出错误结果对话框
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        // A description containing OP1009 is replaced by a localized message; any other text is
        // shown as-is. The only button closes the activity.
        if (msg != null && msg.contains("OP1009")) {
            builder.setMessage(R.string.lc_error_code_op1009);
        } else {
            builder.setMessage(msg);
        }
        builder.setPositiveButton(
                R.string.lc_dialog_know,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 获取WIFI capabilities
     */
    private String findWifiCapabilities(String ssid) {
        // Returns the scan-result capabilities string (the encryption description) for ssid. It
        // returns null when there is no WifiManager, the phone is not connected to that SSID,
        // there are no scan results, or no scan entry matches.
        WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(WIFI_SERVICE);

        if (wifiManager != null) {

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID returns the name wrapped in double quotes, so quotes are stripped before
            // comparing. For example, "\"Home\"" becomes Home.
            if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().replaceAll("\"", "").equals(ssid)) {
                List<ScanResult> results = wifiManager.getScanResults();

                if (results != null) {
                    // 获取capabilities
                    // capabilities含义描述加密方式
                    ScanResult wifiscanResults = null;
                    // The first scan entry whose SSID matches wins; later entries with the same
                    // name are ignored.
                    for (ScanResult scanResult : results) {
                        if (scanResult.SSID.replaceAll("\"", "").equals(ssid)) {
                            wifiscanResults = scanResult;
                            break;
                        }
                    }
                    return wifiscanResults != null ? wifiscanResults.capabilities
                            : null;
                }
            }
        }
        return null;
    }

    /**
     * 弹出Toast
     */
    private void showToast(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 显示绑定中的dialog
     */
    private void showBindingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.lc_dialog_bind_ing, null, false);
        //设置提示语
        TextView textview = (TextView) view.findViewById(R.id.tv_show_tip);
        textview.setText(R.string.lc_add_view_check_login_state);
        builder.setView(view);
        builder.setCancelable(false);
        // Kept in bindingDialog so stateObserver can dismiss it on the next session message.
        bindingDialog = builder.create();
        bindingDialog.show();
    }

    /**
     * 检查设置的在线状态
     */
    private void checkOnlineStatus() {
        // Reads the serial twice, once into deviceId and once for the request. Replies arrive on a
        // new Handler and are ignored while running is false.
        deviceId = snEdit.getText().toString();
        ChannelRepository.getInstance().checkDeviceOnline(this.snEdit.getText().toString(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (running) {
                            DeviceOnline.Response bean;
                            ChannelRepository.BusinessResult mReturnResult = (ChannelRepository.BusinessResult) msg.obj;
                            switch (msg.what) {
                                case 0:
                                    bean = (DeviceOnline.Response) mReturnResult.resp;
                                    // "1" means online. In query mode the SDK is stopped here.
                                    // Setting running false before posting MSG_BIND keeps later
                                    // SDK callbacks and replies from acting again.
                                    if (bean.data.onLine.equals("1")) {
                                        switch (pairMode) {
                                            case query:
                                                stopConfigWifi();
                                                break;
                                            default:
                                                break;
                                        }
                                        running = false;
                                        handler.obtainMessage(MSG_BIND)
                                                .sendToTarget();
                                    } else {
                                        // A wired device is checked once: offline only shows a
                                        // toast, with no retry.
                                        if (pairMode == PairMode.wired) {
                                            showToast("offline");
                                        } else {
                                            // Wi-Fi mode retries in 2 s while the budget lasts.
                                            // With retryCount at 20, an offline device is polled
                                            // 20 more times before giving up.
                                            if (retryCount > 0) {
                                                retryCount--;
                                                handler.sendEmptyMessageDelayed(
                                                        MSG_CHECK_ONLINE, 2000);
                                            } else {
                                                // Sentinel handling when the count is not positive.
                                                // At -1 (not bound yet), nothing extra happens. At
                                                // -2 (own device, offline), the check dialog closes
                                                // and the setup page moves to step 1. At -3 (config
                                                // timed out), the wait step's timeout dialog
                                                // appears. A count of 0 that came from running out
                                                // of retries shows "offline".
                                                if (retryCount == -1 ||
                                                        retryCount == -2 ||
                                                        retryCount == -3) {
                                                    if (retryCount == -2) {
                                                        if (checkDialog != null && checkDialog.isShowing()) {
                                                            checkDialog.dismiss();
                                                        }
                                                        configPage.setPage(1);
                                                    } else if (retryCount == -3) {
                                                        configPage.getWaitStep().showTimeoutDialog();
                                                    }
                                                } else {
                                                    showToast("offline");
                                                }
                                                // Every exhausted or sentinel path resets to 20, so
                                                // the next flow gets a full poll budget.
                                                retryCount = 20;
                                                if (checkDialog != null && checkDialog.isShowing()) {
                                                    checkDialog.dismiss();
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // -1000 is retried like an offline reply. A sentinel count (at
                                // most 0) skips the retry, resets to 20 and only closes the check
                                // dialog.
                                case -1000:
                                    if (retryCount > 0) {
                                        retryCount--;
                                        handler.sendEmptyMessageDelayed(
                                                MSG_CHECK_ONLINE, 2000);
                                    } else {
                                        retryCount = 20;
                                        if (checkDialog != null && checkDialog.isShowing()) {
                                            checkDialog.dismiss();
                                        }
                                    }
                                    break;
                                // Any other code is a server error. The SDK is stopped in query
                                // mode, the description is shown in a dialog that closes the page,
                                // and the countdown stops.
                                default:
                                    switch (pairMode) {
                                        case query:
                                            stopConfigWifi();
                                            break;
                                        default:
                                            break;
                                    }
                                    showErrorDialog(mReturnResult.desc);
                                    waitPage.stop();
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // Binds with the serial and the trimmed verify code. Success goes through MSG_BIND_DONE on
        // the main handler.
        ChannelRepository.getInstance().bindDevice(snEdit.getText().toString(), verifyCodeEdit.getText().toString().trim(),
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        ChannelRepository.BusinessResult mReturnResult = (ChannelRepository.BusinessResult) msg.obj;
                        switch (msg.what) {
                            case 0:
                                handler.obtainMessage(MSG_BIND_DONE)
                                        .sendToTarget();
                                break;
                            default:
                                // A description containing DV1008 or DV1003 is treated as success
                                // and also leads to MSG_BIND_DONE.
                                if (mReturnResult.desc.contains("DV1008") || mReturnResult.desc.contains("DV1003")) {
                                    handler.obtainMessage(MSG_BIND_DONE).sendToTarget();
                                } else {
                                    // Any other failure re-enables running so an SDK callback or a
                                    // new check can try again, and shows the server text.
                                    running = true;
                                    showToast(mReturnResult.desc);
                                }
                                break;
                        }
                        // The check dialog is closed after every bind reply, whether it succeeded
                        // or not.
                        if (checkDialog != null && checkDialog.isShowing()) {
                            checkDialog.dismiss();
                        }

                    }

                });
    }

    /**
     * 显示被别人绑定Dialog
     */
    private void showBoundByOtherDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        builder.setMessage(R.string.lc_add_view_other_bind_must_delete);
        builder.setPositiveButton(R.string.lc_dialog_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示检查设备状态Dialog
     */
    private void showCheckStateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        builder.setMessage(R.string.lc_add_view_check_device_state);
        builder.setCancelable(false);
        checkDialog = builder.create();
        checkDialog.show();
    }

    /**
     * 停止配网
     */
    private void stopConfigWifi() {
        // This is called from many paths, and may run more than once. Removing timeoutTask first
        // keeps the 60 s stop from firing after config has already ended.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        LCOpenSDK_ConfigWifi.configWifiStop();
    }

    @Override
    public void finish() {
        super.finish();
        LCobservable.getInstance().deleteObserver(stateObserver);
        stopConfigWifi();
        if (configPage != null && configPage.getWaitStep() != null) {
            configPage.getWaitStep().stop();
        }
        if (waitPage != null) {
            waitPage.stop();
        }
        if (handler != null) {
            // Passing null removes all callbacks and messages, including timeoutTask and delayed
            // polls.
            handler.removeCallbacksAndMessages(null);
        }
        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.dismiss();
        }
    }

    public void closePage() {
        finish();
    }

    /**
     * Type 1 (empty password) lets the user cancel or go on with submitConfig. Type 2 (password
     * too short) only has a confirm button. Any other value shows a dialog with just the title.
     */
    public void showPasswordHint(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint_txt);
        if (type == 1) {
            builder.setMessage(R.string.hint_your_pwd_empty);
            builder.setNegativeButton(R.string.cancel_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.next_step_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    configPage.submitConfig();
                }
            });
        } else if (type == 2) {
            builder.setMessage(R.string.hint_input_pwd_to_short);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onTimeout() {
        LogUtil2.logError("stop config");
        stopConfigWifi();
        retryCount = -3;    //设置一个文件的错误码用以判断状态
        checkOnlineStatus();
    }

    public void openQrScanner() {
        // Request code 111 is the one onActivityResult looks for.
        startActivityForResult(new Intent(this, CaptureActivity.class), 111);
    }

    /**
     * Shows the check dialog, then branches on the server's bind state. Each branch sets a
     * sentinel retryCount before a single online check, so an offline reply is handled once rather
     * than polled.
     */
    public void checkBindStatus() {
        showCheckStateDialog();
        ChannelRepository.getInstance().checkBindOrNot(snEdit.getText().toString(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ChannelRepository.BusinessResult mReturnResult = (ChannelRepository.BusinessResult) msg.obj;
                switch (msg.what) {
                    case 0:
                        CheckDeviceBindOrNot.Response bean = (CheckDeviceBindOrNot.Response) mReturnResult.resp;
                        // Unbound device: the setup page goes to step 1 and retryCount becomes -1.
                        // If the device is online it is bound; if it is offline, only the check
                        // dialog closes.
                        if (bean.data.isBind == false) {    //如果没有绑定，开始配网
                            configPage.setPage(1);
                            retryCount = -1;    //设置一个文件的错误码用以判断状态
                            checkOnlineStatus();
                        } else {
                            // Bound to this user: retryCount becomes -2. If the device is online
                            // it is re-bound; if it is offline, setup step 1 is shown so it can be
                            // configured.
                            if (bean.data.isBind == true && bean.data.isMine == true) { //如果是我的设备，直接判断在线状态
                                retryCount = -2;    //设置一个文件的错误码用以判断状态
                                checkOnlineStatus();
                            } else {    //被他人绑定，不可以继续配网
                                if (checkDialog != null && checkDialog.isShowing()) {
                                    checkDialog.dismiss();
                                }
                                showBoundByOtherDialog();
                            }
                        }
                        break;
                    default:
                        showToast(mReturnResult.desc);
                        if (checkDialog != null && checkDialog.isShowing()) {
                            checkDialog.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The user has powered the camera and confirmed the hint page: send it the Wi-Fi settings.
     */
    public void onPowerConfirmed() {
        startWifiConfig();
    }

    /**
     * 开始配网请求
     */
    public void startWifiConfig() {
        // The SSID comes from wifiInfo read in onCreate, not from ssidEdit. The serial is
        // upper-cased, and capabilities may be null when no scan entry matches.
        String ssid = wifiInfo.getSSID().replaceAll("\"", "");
        String password = passwordEdit.getText().toString();
        String sn = snEdit.getText().toString().toUpperCase();
        String capabilities = findWifiCapabilities(ssid);
        // 1 * 60 * 1000 = 60000 ms. After that, timeoutTask stops the SDK unless a callback or
        // stopConfigWifi has removed it first.
        handler.postDelayed(timeoutTask, 1 * 60 * 1000);
        LCOpenSDK_ConfigWifi.configWifiStart(sn, ssid, password, capabilities, handler);
    }

    /**
     * 返回第一步
     */
    public void backToFirstStep() {
        // Rebuilding the steps can leave the wait step without a listener, so this activity is
        // attached again only when none is set.
        configPage.buildSteps();
        viewPager.setCurrentItem(0);
        if (configPage.getWaitStep() != null && configPage.getWaitStep().getListener() == null) {
            configPage.getWaitStep().setListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**处理扫描结果（在界面上显示）*/
        if (requestCode == 111) {
            // The scanner's extras carry result_type: 1 means a decoded string, and 2 means
            // decoding failed.
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    try {
                        // The scanned text is parsed as JSON into QrData_lc, with DT, SN and RC
                        // filling the device type, serial and verify code. Text that is not valid
                        // JSON throws, is caught, and leaves the fields unchanged.
                        QrData_lc data_lc = new Gson().fromJson(result, QrData_lc.class);
                        if (data_lc != null) {
                            qrDeviceType = data_lc.getDT();
                            snEdit.setText(data_lc.getSN());
                            verifyCodeEdit.setText(data_lc.getRC());
                            // onTextSet is called only when the code is non-blank. Focus then
                            // moves to the password, the one field the QR data does not fill.
                            if (verifyCodeEdit.getText().toString().trim().length() > 0) {
                                verifyCodeEdit.onTextSet();
                            }
                            passwordEdit.requestFocus();
                        }
                    } catch (Exception e) {
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(getBaseContext(), R.string.hint_analysis_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.fragment_device_add_lc);
        // Registered here, and removed in both finish and onDestroy.
        LCobservable.getInstance().addObserver(stateObserver);

        //检查是否已经登录，如果没有则弹出对话框提示等待登录成功再使用该功能
        if (!UserSession.loggedIn) {
            // When not logged in, a saved re-login starts and a non-cancelable dialog blocks the
            // page. stateObserver dismisses it on the next session message.
            UserSession.reloginSaved();
            showBindingDialog();
        }

        com.uuzuche.lib_zxing.activity.b.a(getBaseContext());
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LC_DeviceAddActivity.this.finish();
            }
        });

        viewPager = (MyViewPager) findViewById(R.id.vp_add_devices);
        stepOne = (StepView) findViewById(R.id.step_1);
        stepTwo = (StepView) findViewById(R.id.step_2);
        stepThree = (StepView) findViewById(R.id.step_3);

        // Pager order is 0 setup, 1 wait, 2 result. The setCurrentItem(1) and setCurrentItem(2)
        // calls elsewhere depend on this order.
        ArrayList<BasePage> views = new ArrayList<>();
        configPage = new SetupStepsPage(this);
        views.add(configPage);
        waitPage = new ConfigWaitPage(this);
        views.add(waitPage);
        resultPage = new FinishStepPage(this);
        views.add(resultPage);

        PagePagerAdapter adapter = new PagePagerAdapter(views);
        viewPager.setAdapter(adapter);

        //配置增加监听
        configPage.getWaitStep().setListener(this);
        // These fields are the wifi step's own edit views, so reading them always gives what the
        // user sees.
        snEdit = configPage.getWifiStep().deviceSnEdit;
        passwordEdit = configPage.getWifiStep().wifiPwdEdit;
        ssidEdit = configPage.getWifiStep().ssidEdit;
        verifyCodeEdit = configPage.getWifiStep().deviceCodeEdit;

        final WifiManager wifiManager = (WifiManager) this
                .getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null){
            // Quotes are stripped, and onTextSet runs only when the resulting name is non-blank.
            ssidEdit.setText(wifiInfo.getSSID().replaceAll("\"", ""));
            if (ssidEdit.getText().toString().trim().length() > 0) {
                ssidEdit.onTextSet();
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Step indicators follow the page. Leaving page 0 stops the setup wait step, and
                // page 2 also stops the config countdown. Indicators are only ever set to checked
                // here.
                if (position == 0) {
                    stepOne.setCheck(true);
                } else if (position == 1) {
                    configPage.getWaitStep().stop();
                    stepTwo.setCheck(true);
                } else if (position == 2) {
                    configPage.getWaitStep().stop();
                    waitPage.stop();
                    stepTwo.setCheck(true);
                    stepThree.setCheck(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the count at 0, a poll reply still in flight does not schedule another retry.
        retryCount = 0;
        LCobservable.getInstance().deleteObserver(stateObserver);
        stopConfigWifi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Exactly one granted result starts config. Anything else, including an empty array, shows
        // the location-permission toast.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startWifiConfig();
        } else {
            showToast(getString(R.string.lc_add_view_location_permission));
        }
    }
}
