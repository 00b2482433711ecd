/*
 * Runs the launch screen: it points the server settings at a saved or default address, starts the
 * background service on each resume, and on the first resume asks for storage permission and then
 * starts navigation. navigate starts a thread that begins an auto-login and then waits two
 * seconds; the login callbacks and that thread share the volatile flags notLoggedIn and
 * delayElapsed, so whichever finishes second picks the next screen. goHome and goLoginOrGuide are
 * synchronized and guarded by navigated and stopped, so at most one next screen is started. onStop
 * holds navigation back and onRestart completes it.
 */
package cn.calvito.lskj.activity.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Window;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.JsonParser;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.guide.GuideActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.ActivityPresenter;
import cn.calvito.lskj.utils.AccountUtils;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.ShortcutUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.net.Md5Util;
import com.quanofen.net.NetUtils;
import com.quanofen.service.bean.UserBean;
import com.quanofen.service.user.UserService;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.Map;

public class SplashActivity extends ActivityPresenter<SplashView> {

    private PreferenceHelper preferences;
    /**
     * Starts true and is cleared only by a successful login callback; the timer thread and
     * onRestart read it to choose between the home screen and the login or guide screen.
     */
    private volatile boolean notLoggedIn = true;

    /**
     * What code of the one message the handler acts on; login callbacks post it so that goHome
     * runs on the handler's thread rather than the network callback's thread.
     */
    private final int msgGoHome = 7;
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgGoHome:
                    // Before the two-second delay the message is dropped on purpose; the timer
                    // thread then sees notLoggedIn as false when it wakes and calls goHome itself.
                    if (delayElapsed)
                        goHome();
                    break;
            }
        }
    };

    /**
     * Set in onStop and cleared in onRestart; while it is true both navigation methods do nothing,
     * so a backgrounded splash screen never opens the next screen.
     */
    private volatile boolean stopped = false;
    private volatile boolean delayElapsed = false;
    /**
     * Set inside the synchronized navigation methods before startActivity, so a second caller,
     * from a callback, the timer or onRestart, finds it true and returns.
     */
    private volatile boolean navigated = false;
    /**
     * Marks that the permission settings dialog was shown, so that returning from the settings
     * screen through onRestart starts navigation again.
     */
    private boolean needPermissionSettings = false;
    private boolean firstResume = true;

    /**
     * Receives the results forwarded from onRequestPermissionsResult; code 100 is the storage
     * request from onResume and code 200 is the shortcut request from createShortcutIfNeeded.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 100) {
                navigate();
            } else if (requestCode == 200) {
                ShortcutUtils.createShortcut(SplashActivity.this, R.mipmap.ic_launcher, com.ttlock.bl.sdk.R.string.app_name);
                PreferenceHelper.getInstance().putValue("ISCREATESHORTCUT", true);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                // For a permanently denied permission, a dialog leading to the system settings is
                // shown under code 300; its negative button navigates at once, otherwise onRestart
                // navigates once the user comes back.
                if (AndPermission.hasAlwaysDeniedPermission(SplashActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(SplashActivity.this, 300)
                            .setTitle("存储权限申请失败")
                            .setMessage("存储权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigate();
                                }
                            })
                            .show();
                    needPermissionSettings = true;
                } else {
                    ToastUtils.showToast("权限被拒绝，部分功能将无法正常使用");
                    navigate();
                }
            } else if (requestCode == 200) {
                ToastUtils.showToast("权限被拒绝，无法创建快捷方式");
            }

        }
    };

    /**
     * Logs in with a stored third-party open id; autoLogin passes type 1 for QQ and 2 for WeChat,
     * which become loginMode 3 and 4. If the call throws, the exception is only printed,
     * notLoggedIn stays true, and the timer thread sends the user to login or guide.
     */
    private void loginThirdParty(String openId, final int type) {
        try {
            AccountUtils.authorizeByOpenId(openId, type, new HttpCallback2() {
                @Override
                public void onSuccess(String error) {
                    if (ErrorUtils.toError(error).isOk()) {
                        Map<String, Object> map = JsonParser.parse(error);
                        final String accessToken = (String) map.get("access_token");
                        MyApplication.instance.setAccountKey(accessToken);
                        // 获取当前账号所下载的密钥信息
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AesPacketHelper.downloadKeys(MyApplication.instance, accessToken);
                            }
                        }).start();
                        DeviceUtils.loadUserProfile();
                        String user_icon_url = (String) preferences.getValue("user_icon_url", "String");
                        // "unKown" is compared as the value meaning no icon is stored, in which
                        // case the profile icon is left unchanged.
                        if (!user_icon_url.equals("unKown"))
                            UserInfo.getInstance().setIcon_url(user_icon_url);
                        if (type == 1)
                            MyApplication.loginMode = 3;
                        else
                            MyApplication.loginMode = 4;

                        // The home message is sent before notLoggedIn is cleared; the handler
                        // still drops it until delayElapsed is set.
                        handler.sendEmptyMessage(msgGoHome);
                        notLoggedIn = false;
                    } else {
                        // A rejected login moves on at once only if the delay is over; otherwise
                        // the timer thread does it, since notLoggedIn is still true.
                        if (delayElapsed)
                            goLoginOrGuide();
                    }
                }

                @Override
                public void onFailure(AppException exception) {
                    if (delayElapsed)
                        goLoginOrGuide();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries the saved token first and, if verifyEmail fails, logs in again with the saved account
     * and password, storing the new uid and token. When the saved token equals "unKown" no request
     * is made, so the timer thread chooses login or guide.
     */
    private void loginWithCredentials(final String account, final String password) {
        final String token = preferences.getString("login_token");
        if (!token.equals("unKown")) {
            UserService.verifyEmail(token, new HttpCallback2() {
                @Override
                public void onSuccess(String error) {
                    MyApplication.instance.setAccountKey(token);
                    MyApplication.instance.lastMessage = preferences.getString("key_login_user_uid");
                    MyApplication.loginMode = 1;

                    UserInfo userInfo = UserInfo.getInstance();
                    userInfo.setName(account);
                    userInfo.setLoginame(account);

                    handler.sendEmptyMessage(msgGoHome);
                    notLoggedIn = false;
                }

                @Override
                public void onFailure(AppException exception) {
                    UserService.loginByEmail(account, password, new HttpCallback2() {
                        @Override
                        public void onSuccess(String error) {
                            Gson gson = new Gson();
                            ResponseMessage message = gson.fromJson(error, ResponseMessage.class);
                            // An unsuccessful response changes nothing here, so navigation is left
                            // to the timer thread.
                            if (message.isSuccess()) {
                                UserBean userBean = gson.fromJson(message.getResult().toString(), UserBean.class);
                                MyApplication.instance.setAccountKey(userBean.getToken());
                                MyApplication.instance.lastMessage = userBean.getUid();
                                preferences.putValue("key_login_user_uid", userBean.getUid());
                                preferences.putValue("login_token", userBean.getToken());
                                UserInfo userInfo = UserInfo.getInstance();
                                userInfo.setName(account);
                                userInfo.setLoginame(account);

                                preferences.putValue("login_token", userBean.getToken());
                                MyApplication.loginMode = 1;
                                handler.sendEmptyMessage(msgGoHome);
                                notLoggedIn = false;
                            }
                        }

                        @Override
                        public void onFailure(AppException exception) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Phone login against the UserApi back end; on an OK response it saves the access token as
     * login_token and starts the key download, which marks the user as logged in for the timer and
     * handler.
     */
    private void loginWithPhone(final String account, final String password) {
        UserApi userLeService = new UserApi();
        userLeService.loginWithUserInfo(account, password, new HttpCallback2() {
            @Override
            public void onSuccess(String error) {
                if (ErrorUtils.toError(error).isOk()) {
                    AccountUtils.reportPhoneLog(account);  // 上报手机登录数据
                    Map<String, Object> map = JsonParser.parse(error);
                    final String accessToken = (String) map.get("access_token");

                    MyApplication.instance.setAccountKey(accessToken);
                    FlowerCollector.onEvent(SplashActivity.this, AnalyticsEvents.phoneLogin);
                    //读取用户数据
                    DeviceUtils.loadUserProfile();
                    // 获取当前账号所下载的密钥信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AesPacketHelper.downloadKeys(MyApplication.instance, accessToken);
                        }
                    }).start();
                    MyApplication.instance.setAccountKey(accessToken);
                    preferences.putValue("login_token", accessToken);
                    MyApplication.loginMode = 1;
                    handler.sendEmptyMessage(msgGoHome);
                    notLoggedIn = false;
                } else {
                    if (delayElapsed)
                        goLoginOrGuide();
                }
            }

            @Override
            public void onFailure(AppException exception) {
                if (delayElapsed)
                    goLoginOrGuide();
            }
        });
    }


    @Override
    public void initParams() {
        LogUtil2.logError("app start");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = PreferenceHelper.getInstance();
        initDefaultSettings();
        String serverUrlHead = preferences.getString("SERVER_URL_HEAD").replaceFirst("/*$", "/");
        // The saved server is used only when SERVER_STATE is true and the value starts with
        // "http"; otherwise the fixed address is used.
        ServerConfig.baseUrl = preferences.getBoolean("SERVER_STATE") && serverUrlHead.startsWith("http") ? serverUrlHead : "http://203.0.113.10:8080/";
        ServerConfig.apiUrl = ServerConfig.baseUrl + "IOTServer";
        ServerConfig.fileBaseUrl = ServerConfig.baseUrl;
        // The broadcast address is overridden only when the key exists in preferences; otherwise
        // the current ServerConfig value is kept.
        ServerConfig.broadcastAddress = preferences.contains("BROADCAST_ADDRESS") ? preferences.getString("BROADCAST_ADDRESS") : ServerConfig.broadcastAddress;
        ServerUrls.apiHost = android.net.Uri.parse(ServerConfig.baseUrl).getHost();
        ServerUrls.baseUrl = ServerConfig.baseUrl;
        LogUtil2.logError("===== " + NetUtils.getLocalIp());
        LogUtil2.logError("===== " + NetUtils.getMacAddress());
        LogUtil2.logError("===== " + NetUtils.getDeviceId());
        LogUtil2.logError("===== " + NetUtils.getImei());
        LogUtil2.logError("===== " + Md5Util.md5(NetUtils.getSignature()));
    }

    @Override
    protected Class<SplashView> getDelegateClass() {
        return SplashView.class;
    }

    @Override
    protected void initData() {

    }
    private void createShortcutIfNeeded() {
        // The ISCREATESHORTCUT flag ensures the shortcut is created once; without the permission,
        // request 200 is sent and the listener creates the shortcut when it is granted.
        Boolean firstShortcut = (Boolean) PreferenceHelper.getInstance().getValue("ISCREATESHORTCUT", "Boolean");
        if (!firstShortcut) {
            if (AndPermission.hasPermission(this, "com.android.launcher.permission.INSTALL_SHORTCUT")) {
                ShortcutUtils.createShortcut(this, R.mipmap.ic_launcher, com.ttlock.bl.sdk.R.string.app_name);
                PreferenceHelper.getInstance().putValue("ISCREATESHORTCUT", true);
            } else {
                AndPermission.with(this)
                        .requestCode(200)
                        .permission("com.android.launcher.permission.INSTALL_SHORTCUT")
                        .send();
            }
        }
    }

    /**
     * Dispatches on the stored login_auto_type; for PHONE, SdkApplication.useIoteServer decides
     * between the email-token back end and the UserApi back end. With auto login off or an unknown
     * type, nothing is requested and navigation falls to the timer, or happens here if the delay
     * is already over.
     */
    private void autoLogin() {
        if ((boolean) preferences.getValue("auto_login", "Boolean")) {
            String autoType = (String) preferences.getValue("login_auto_type", "String");
            if (autoType.equals("PHONE")) {
                String name = (String) preferences.getValue("login_user_name", "String");
                String password = (String) preferences.getValue("login_password", "String");
                if (SdkApplication.useIoteServer)
                    loginWithCredentials(name, password);
                else
                    loginWithPhone(name, password);
            } else if (autoType.equals("QQ")) {
                String qqOpenId = (String) preferences.getValue("login_qq_openid", "String");
                loginThirdParty(qqOpenId, 1);
            } else if (autoType.equals("WECHAT")) {
                String wechatOpenId = (String) preferences.getValue("login_wechat_openid", "String");
                loginThirdParty(wechatOpenId, 2);
            } else {
                if (delayElapsed)
                    goLoginOrGuide();
            }
        } else {
            if (delayElapsed)
                goLoginOrGuide();
        }
    }

    /**
     * Can run more than once, from onResume, the permission dialog or onRestart, each time
     * starting a fresh timer thread; the navigated flag still limits the result to one navigation.
     */
    private void navigate() {
        scheduleNavigation();
    }
    private synchronized void goHome() {
        if (!navigated && !stopped) {
            navigated = true;
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * autoLogin runs on this worker thread and only starts asynchronous requests, so the
     * two-second wait is counted from when those requests are sent, not from when they finish.
     */
    private void scheduleNavigation() {
        // 启动一条线程,开始计时。并初始化登录事件。
        new Thread() {
            @Override
            public void run() {
                autoLogin();
                SystemClock.sleep(2000);
                // Set before the check, so that an onRestart in between still navigates.
                delayElapsed = true;
                // When stopped, nothing happens here; because delayElapsed is already true,
                // onRestart finishes the navigation when the activity comes back.
                if (!stopped) {
                    if (notLoggedIn)
                        goLoginOrGuide();
                    else
                        goHome();
                }
            }
        }.start();
    }

    /**
     * Shows the guide the first time (first_enter still false) and records first_enter as true; on
     * any later launch it opens the login screen.
     */
    private synchronized void goLoginOrGuide() {
        if (!navigated && !stopped) {
            navigated = true;
            if (!(Boolean) preferences.getValue("first_enter", "Boolean")) {
                preferences.putValue("first_enter", true);
                startActivity(new Intent(this, GuideActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    // 设置默认的全局设置。
    public void initDefaultSettings() {
        // first_enter is set only in goLoginOrGuide, so these defaults are rewritten on every
        // launch until the guide has been shown once.
        boolean firstTimeRun = (boolean) preferences.getValue("first_enter", "Boolean");
        if (!firstTimeRun) {
            preferences.putValue("device_safe", true);
            preferences.putValue("device_no_power_switch", false);
            preferences.putValue("device_intelligent_switch", true);
            preferences.putValue("device_curtain", true);
            preferences.putValue("device_lock", true);
            // 语音速度
            PreferenceHelper.getInstance().putValue("VOICE_SPEAK_SPEED", 50);
            // 语音音量
            PreferenceHelper.getInstance().putValue("VOICE_SPEAK_VOLUME", 80);
            // 悬浮球
            PreferenceHelper.getInstance().putValue("floatball_state", 1);
            PreferenceHelper.getInstance().putValue("floatball_state", 0);
            // 唤醒关闭
            PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", false);
            // 自动连播开启
            PreferenceHelper.getInstance().putValue("VOICE_IS_AUTO_NEXT", true);
            PreferenceHelper.getInstance().putValue("VD_TYPE", 1);
            PreferenceHelper.getInstance().putValue("switch_door", true);
            PreferenceHelper.getInstance().putValue("switch_infrared", true);
            PreferenceHelper.getInstance().putValue("switch_water", true);
            PreferenceHelper.getInstance().putValue("switch_smoke", true);
            PreferenceHelper.getInstance().putValue("switch_gas", true);
        }
        // 摄像头用户类型
        PreferenceHelper.getInstance().putValue("le_camera_user_type", 20);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the timer thread, the handler and the login callbacks from starting a new screen
        // while the activity is not visible.
        stopped = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Either restarts navigation after a return from the permission settings screen, or completes
     * a navigation that the timer skipped while the activity was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        if (needPermissionSettings) {
            needPermissionSettings = false;
            navigate();
        } else if (delayElapsed) {
            if (notLoggedIn)
                goLoginOrGuide();
            else
                goHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        DeviceController2.getInstance().sendMessage(null, false);
        // 启动服务
        Intent intent = new Intent(this, MainService.class);
        intent.putExtra("CMD", "BIN");
        intent.putExtra("appName", getString(R.string.app_name_en));
        intent.putExtra("type", "M20");
        startService(intent);

        Intent intent2 = new Intent(this, MainService.class);
        intent2.putExtra("CMD", "BIN");
        intent2.putExtra("appName", getString(R.string.app_name_en));
        intent2.putExtra("type", "M21");
        startService(intent2);

        // The permission check and navigation run only on the first resume of this instance; later
        // resumes only restart the service and analytics.
        if (firstResume) {
            firstResume = false;
            // From API 23 on, storage access needs a runtime grant; below that it is granted at
            // install, so navigation starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createShortcutIfNeeded();
                if (AndPermission.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    navigate();
                } else {
                    AndPermission.with(this)
                            .requestCode(100)
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .send();
                }
            } else {
                createShortcutIfNeeded();
                navigate();
            }
        }
    }
}
