/*
 * Application subclass of SdkApplication. In onCreate it sets up logging, crash reporting, image
 * loading, a DAO session, and network and screen listeners. It also probes optional SDKs with
 * Class.forName, recording each result in a static flag that is false when the lookup or setup
 * call throws. Most app-wide state lives in public static fields that other classes read and write
 * directly. The static helpers act on the shared SdkApplication instance: clearing device and
 * gateway lists, reconnecting or switching the gateway, counting online devices and picking free
 * channel codes from channelStates. Network changes reach the UI only as messages 99 or 100 on
 * networkHandler, and screen on/off events go to listeners registered after onCreate.
 */
package cn.calvito.lskj;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.command.Translator;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.activity.add.gateway.wifi.WifiHelper;
import cn.calvito.lskj.activity.upgrade.c.GatewayUpgradeHelper;
import cn.calvito.lskj.base.Goods;
import cn.calvito.lskj.gen.DaoMaster;
import cn.calvito.lskj.gen.DaoSession;
import cn.calvito.lskj.receiver.ScreenStateWatcher;
import cn.calvito.lskj.utils.AppDefaults;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.WidgetLogger;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.config.AppConfig;
import com.calvito.lskj_base.receiver.NetStatusReceiver;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.SoundPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds app-wide static state. onCreate probes optional SDKs by reflection and sets the *Found
 * flags. Screen on/off events are forwarded to registered visibility listeners.
 */
public class MyApplication extends SdkApplication implements ScreenStateWatcher.ScreenStateListener {

    /**
     * May be null, so every sender checks it first. onConnected sends 99 when the SSID is
     * unchanged and 100 otherwise.
     */
    // HomeActivity's handler; also spelled handler/mainHandler: those callers use this one.
    public static Handler networkHandler;

    public static boolean showGuide = true;

    /**
     * Created in onCreate. Adding or removing a listener before that throws, while the screen
     * callbacks skip a null list.
     */
    private static List<AppVisibilityListener> appListeners;

    /**
     * Opened by initDatabase on the "security-db" file; daoSession is built on top of it.
     */
    private SQLiteDatabase database;

    private DaoSession daoSession;

    /**
     * Class names probed by reflection in onCreate. Only the speech, BT and Lorreno probes use
     * these fields; the other probes name their classes inline.
     */
    private String speechUtilityClass = "com.iflytek.cloud.SpeechUtility";

    private String btwMainActivityClass = "com.btw.jbsmartpro.MainActivity";

    private String lorrenoApiClass = "com.lorreno.opensdk.api.LCOpenSDK_Api";

    private ScreenStateWatcher screenStateWatcher;

    public static List<Goods> cachedGoods;

    public static boolean pageHidden = false;

    /**
     * All seven *Found flags are overwritten in onCreate. btSdkFound and bleMeshSdkFound start out
     * true, so code that reads them before onCreate sees true.
     */
    public static boolean wakeUpServiceFound = false;

    public static boolean btSdkFound = true;

    public static boolean bleMeshSdkFound = true;

    public static boolean lorrenoSdkFound = false;

    public static boolean speechSdkFound = false;

    public static boolean ttLockSdkFound = false;

    public static boolean ykanSdkFound = false;

    public static boolean roomChanged;

    public static boolean soundEnabled = true;

    public static boolean vibrateEnabled = true;

    public static boolean autoRefresh = true;

    public static boolean demoMode = false;

    public static boolean voiceControlEnabled;

    public static boolean openApiEnabled;

    public static boolean inviteApiEnabled;

    public static boolean shareEnabled;

    public static boolean showOfflineDevices = true;

    public static boolean fullScreenMode;

    public static boolean widgetUpdatePending = false;

    public static boolean pushEnabled;

    public static boolean checkUpdateOnStart = true;

    /**
     * Only meaningful when bleMeshSdkFound is true. The three methods are looked up before initSDK
     * runs, so they may be non-null even when initSDK failed.
     */
    public static Method methodGetDeviceNum;

    public static Method methodIsAllLightOpen;

    /**
     * Looked up with the boxed Boolean type as its single parameter.
     */
    public static Method methodToggleLamps;

    public static int currentRoomId;

    public static boolean deviceListLoaded = false;

    /**
     * 切换或重新连接网关时置为true
     */
    public static boolean gatewayConnecting = false;

    public static boolean sceneListLoaded = false;

    public static int deviceTotal = 0;

    /**
     * 在线设备数量
     */
    // also read as onlineCount
    public static int onlineDeviceCount = 0;

    public static boolean gatewayLoggedIn = false;

    public static boolean remoteMode = false;

    public static boolean lanSearchEnabled = true;

    public static int selectedTab = 0;

    public static boolean upgradeInProgress = false;

    public static int pageIndex = 1;

    private boolean firstResume = true;

    /**
     * 记录的当前wifi名称，当前只记录wifi
     */
    private String wifiSsid = "";

    // The tap feedback: callers of ioManager/ioThreadPool/clickFeedback.<any>() play it: soundPlayer.play().
    public static SoundPlayer soundPlayer;

    /** The application context (this app), set in onCreate. */
    public static Context appContext;

    /** The app-wide data holder (this app) under its other names, set in onCreate. Its members are
     * the SdkApplication fields: lamps deviceList, switches roomDeviceList, curtains/groups
     * groupDeviceList, security onlineDeviceList, areas sceneList, scenes sceneBackupList, the
     * gateway currentGateway, the token getAccountKey(). */
    public static SdkApplication dataManager, deviceData, deviceStore, appData, dataCenter, sdk;

    /** How the user is signed in: 0 none, 1 account, 2 guest (no account), 3 QQ, 4 WeChat. Written
     * and read under this one name (also spelled loginType, loginState, bindActivityFlag). */
    public static int loginMode;

    /** 1 = phone-number account screens, 2 = e-mail account screens. */
    public static int versionCode = 1;

    /** Set to 1 when Home was opened by the Bluetooth app (intent extra "BleConnect"); read as bleMode. */
    public static int bleConnect;

    /** Flags that AppDefaults.resetFlags sets at start. */
    public static boolean flagR, flagX, flagY, flagZ, flagAa, flagAc, flagAd;

    public static boolean flagS;

    public static boolean flagAf;

    /** Home shows the lamp list row (header 272dp) instead of the type cards (also spelled flagW). */
    public static boolean lightListMode = false;

    /** Which device kinds this build offers (type settings, home rows, area/scene pickers). Also
     * spelled: safeDeviceEnabled/supportSecurity = securityEnabled; intelligentSwitchEnabled/
     * supportIntelligentSwitch = switchEnabled; curtainSupported = curtainEnabled; supportNoPowerSwitch
     * = noPowerSwitchEnabled; supportSensor = sensorEnabled. The SDK-backed kinds read the probe
     * flags: supportYk/infraredRemoteEnabled = ykanSdkFound, supportTTLock/lockEnabled =
     * ttLockSdkFound, cameraEnabled = lorrenoSdkFound. */
    public static boolean securityEnabled = true, switchEnabled = true, curtainEnabled = true,
            noPowerSwitchEnabled = true, sensorEnabled = true;

    /** QQ/WeChat sign-in and binding entries are shown (also spelled showThirdPartyLogin,
     * thirdPartyLoginVisible, showThirdPartyBind). */
    public static boolean showOtherLogin = true;

    public static boolean phoneWarnEnabled = true, safeCenterEnabled = true, serveEnabled = false,
            showRightText = true, hideDeviceTypeSetting = false, hideVoiceSetting = false,
            showXiaobai = true, useDefaultScenes = false, hideRecommend = false, areaModeDisabled = false,
            ignoreSecurityEvents = false, testMode = false, liteMode = false;

    /** Gateway link state kept by Home (also spelled gatewayConnected). */
    public static boolean gatewayLinked = false;

    public static boolean hasConnectedOnce = false, needReconnect = false, screenWasOff = false,
            noVoiceModule = false, inMusicMode = false, needRefreshUserInfo = false;

    public static int voiceNotifyCountBeforePay;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the shared instance typed as SdkApplication, with no cast, unlike getApp.
     */
    public static SdkApplication getDataManager() {
        return instance;
    }

    /**
     * This and the next two accessors all delegate to getApp, so they share its cast.
     */
    public static MyApplication getInstance2() {
        return getApp();
    }

    public static MyApplication getMyApplication() {
        return getApp();
    }

    public static MyApplication getAppInstance() {
        return getApp();
    }

    /**
     * Alias of resetSdk.
     */
    public static void clearDeviceLists2() {
        resetSdk();
    }

    /** The connection went idle in the background, so Home reconnects when it is restarted. */
    @Override
    public void onActivityDestroyedInBackground() {
        super.onActivityDestroyedInBackground();
        needReconnect = true;
    }


    /**
     * Called from the screen callbacks: onAppVisible on screen on, onAppHidden on screen off.
     */
    public interface AppVisibilityListener {
        void onAppHidden();

        void onAppVisible();
    }

    /**
     * Clears the device lists first. With a current gateway, it then sets gatewayConnecting and
     * restarts the link. Mode 2 sends a heartbeat through MainServiceHelper. Any other mode runs a
     * version check and a LAN notify to the gateway's IP, both skipped when the IP is null.
     * Without a current gateway, only the lists are cleared.
     */
    public static void reconnectGateway(Context context) {
        MyApplication.resetSdk();
        if (MyApplication.instance.currentGateway != null) {
            gatewayConnecting = true;
            if (MyApplication.instance.currentGateway.getMode() == 2) {
                MainServiceHelper.getInstance(SdkApplication.instance).sendHeartbeat(SdkApplication.instance.currentGateway);
            } else {
                if (MyApplication.instance.currentGateway.getIp() != null) {
                    GatewayUpgradeHelper.getInstance().checkGatewayVersion(MyApplication.instance.currentGateway, context);
                    LanCommander.getInstance().notifyGateway(MyApplication.instance.currentGateway.getIp());
                }
            }
        }
    }


    /**
     * Records gateInfo's id as OldGatewayID, then picks a connection path. Mode 2, or any TCP
     * gateway, empties the device and scene lists, zeroes onlineDeviceCount, turns off LAN search
     * and sends a heartbeat. Other gateways get a version check only if the preference named by
     * the version's last three characters plus "bin" is true; otherwise a toast is shown.
     */
    public static void switchGateway(Context context, GatewayInfo gateInfo) {
        if (gateInfo != null) {
            SdkApplication.instance.sharedPreferences.edit().putString("OldGatewayID", gateInfo.getId()).apply();
        }
        // Mode 2 and above also record the id for the widget. A mode 3 gateway that is not TCP
        // gets this step and then takes the version-check branch.
        if (gateInfo.getMode() >= 2) {
            PreferenceHelper.getInstance().putValue("widget_old_gateway_id", (Object) gateInfo.getId());
            WidgetLogger.updateWidgetIfPresent("changeGateWay");
        }
        if (gateInfo.getMode() == 2 || gateInfo.isTCP()) {
            onlineDeviceCount = 0;
            MyApplication.instance.deviceList.clear();
            MyApplication.instance.sceneList.clear();
            MyApplication.instance.sceneBackupList.clear();
            gatewayConnecting = true;
            lanSearchEnabled = false;
            MainServiceHelper.getInstance(context).sendHeartbeat(gateInfo);
        } else {
            String gatewayVer = gateInfo.getVer();
            // Example: version "1.0.123" gives the key "123" and the preference "123bin".
            String key = gatewayVer.substring(gatewayVer.length() - 3);
            if (!SdkApplication.instance.sharedPreferences.getBoolean(key + "bin", false)) {
                Toast.makeText(context, MyApplication.instance.getString(R.string.hint_waygate_error), Toast.LENGTH_SHORT).show();
            } else {
                GatewayUpgradeHelper.getInstance().checkGatewayVersion(gateInfo, context);
            }
        }
    }


    /**
     * Casts the shared instance; a ClassCastException follows if it is not a MyApplication.
     */
    public static MyApplication getApp() {
        return (MyApplication) instance;
    }


    /***
     * 统计在线设备数量
     */
    public static void countOnlineDevices() {
        // The count is rebuilt from zero, and only devices with getOnLine() == 1 are counted. With
        // a null list it stays 0.
        onlineDeviceCount = 0;
        if (MyApplication.instance.deviceList != null) {
            for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
                if (MyApplication.instance.deviceList.get(i).getOnLine() == 1) {
                    onlineDeviceCount++;
                }
            }
        }
    }

    /***
     * 返回33~64中第一个空闲编号的两位大写十六进制，全部占用时返回40
     * @return
     */
    public static String nextFreeSceneCode() {
        // Returns the first index in 33..64 whose channelStates entry is 0, as two uppercase hex
        // digits: 33 gives "21", 42 gives "2A". The fallback "40" is 64 in hex, so it is returned
        // both when 64 is the first free slot and when every slot is taken.
        for (int i = 33; i < 65; i++) {
            if (MyApplication.instance.channelStates[i] == 0) {
                String hex = Integer.toHexString(i);
                String code = hex.length() == 1 ? "0" + hex : hex;
                return code.toUpperCase();
            }
        }
        return Integer.toHexString(64).toUpperCase();
    }

    /***
     * 返回1~32中第一个空闲编号的两位大写十六进制，全部占用时返回20
     * @return
     */
    public static String nextFreeDeviceCode() {
        // Scans 1..32; the zero padding matters only for 1..15, so 1 gives "01" and 10 gives "0A".
        // The fallback "20" is 32, returned both when 32 is the first free slot and when all are
        // taken.
        for (int i = 1; i < 33; i++) {
            if (MyApplication.instance.channelStates[i] == 0) {
                String hex = Integer.toHexString(i);
                String code = hex.length() == 1 ? "0" + hex : hex;
                return code.toUpperCase();
            }
        }
        return Integer.toHexString(32).toUpperCase();
    }

    /**
     * Clears SdkApplication's device lists; reconnectGateway and clearDeviceLists2 both go through
     * this method.
     */
    public static void resetSdk() {
        SdkApplication.getInstance().clearDeviceLists();
    }


    /**
     * Empties all three gateway lists and zeroes the online count; currentGateway itself is left
     * as it is.
     */
    public static void clearGateways() {
        onlineDeviceCount = 0;
        MyApplication.instance.gatewayList.clear();
        MyApplication.instance.localGatewayList.clear();
        MyApplication.instance.remoteGatewayList.clear();
    }

    /**
     * Both methods act on the list created in onCreate. A listener added twice is called twice,
     * and remove drops only one occurrence.
     */
    public void addAppVisibilityListener(AppVisibilityListener appVisibilityListener) {
        appListeners.add(appVisibilityListener);
    }

    public void removeAppVisibilityListener(AppVisibilityListener appVisibilityListener) {
        appListeners.remove(appVisibilityListener);
    }

    /**
     * On API 17 and later, an SSID wrapped in double quotes, such as "Home", has the quotes
     * stripped and becomes Home. Otherwise the SSID is returned as given.
     */
    private String readWifiSsid() {
        WifiHelper wifiHelper = new WifiHelper(getBaseContext());
        if (wifiHelper != null) {
            String ssid = wifiHelper.getSsid();
            if (Build.VERSION.SDK_INT >= 17 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                return ssid.replaceAll("^\"|\"$", "");
            }
            if (ssid != null) {
                return ssid;
            }
        }
        return "";
    }

    private void initDatabase() {
        // Runs once during onCreate; getDaoSession returns null until then.
        database = new DaoMaster.DropAllOpenHelper(this, "security-db", null).getWritableDatabase();
        daoSession = new DaoMaster(database).createSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onScreenOn() {
        // Each screen-on event calls onAppVisible on every registered listener in order;
        // screen-off calls onAppHidden the same way.
        if (appListeners != null && appListeners.size() > 0) {
            for (AppVisibilityListener listener : appListeners) {
                listener.onAppVisible();
            }
        }
    }

    @Override
    public void onScreenOff() {
        if (appListeners != null && appListeners.size() > 0) {
            for (AppVisibilityListener listener : appListeners) {
                listener.onAppHidden();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, before any static alias is set.
        super.onCreate();
        appContext = this;
        // All six aliases point at this same instance.
        dataManager = deviceData = deviceStore = appData = dataCenter = sdk = this;
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        LogUtil2.enabled = false;
        Translator.translationEnabled = true;
        // PreferenceHelper is given its context here, before putValue is called on it later in
        // this method.
        PreferenceHelper.setContext(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        FlowerCollector.setDebugMode(false);
        ImageLoader.getInstance()
                .init(new ImageLoaderConfiguration.Builder(this).build());
        // 各可选SDK通过反射检测是否已集成
        try {
            // Any failure, including the class being absent, leaves speechSdkFound false.
            Class.forName(this.speechUtilityClass).getMethod("createUtility", Context.class, String.class).invoke(null, instance, "appid=YOUR_IFLYTEK_APP_ID");
            speechSdkFound = true;
        } catch (Exception e) {
            speechSdkFound = false;
        }
        ZXingLibrary.initDisplayOpinion(this);
        Fresco.initialize(this);
        soundPlayer = new SoundPlayer(getInstance());
        // Each network callback becomes a bare message on networkHandler, and each send is skipped
        // while networkHandler is null.
        NetStatusReceiver.setListener(new NetStatusReceiver.NetStatusListener() {
            @Override
            public void onDisabled() {
                if (MyApplication.networkHandler != null) {
                    LogUtil2.logError("onDisabled");
                    MyApplication.networkHandler.sendEmptyMessage(100);
                }
            }

            @Override
            public void onConnected() {
                // Compares the current SSID with wifiSsid, which changes only when the two differ.
                // Example: with "Home" stored, connecting to "Office" stores "Office" and sends
                // 100; connecting to "Office" again then sends 99. A null SSID sends 100 and keeps
                // the stored value.
                WifiHelper wifiHelper = new WifiHelper(MyApplication.this.getBaseContext());
                if (wifiHelper != null) {
                    String ssid = wifiHelper.getSsid();
                    if (Build.VERSION.SDK_INT >= 17 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.replaceAll("^\"|\"$", "");
                    }
                    LogUtil2.logError(MyApplication.this.wifiSsid + "=" + ssid);
                    if (ssid == null) {
                        if (MyApplication.networkHandler != null) {
                            MyApplication.networkHandler.sendEmptyMessage(100);
                        }
                    } else if (MyApplication.this.wifiSsid.equals(ssid)) {
                        if (MyApplication.networkHandler != null) {
                            MyApplication.networkHandler.sendEmptyMessage(99);
                        }
                    } else {
                        MyApplication.this.wifiSsid = ssid;
                        if (MyApplication.networkHandler != null) {
                            MyApplication.networkHandler.sendEmptyMessage(100);
                        }
                    }
                } else if (MyApplication.networkHandler != null) {
                    LogUtil2.logError("onDisabled2");
                    MyApplication.networkHandler.sendEmptyMessage(100);
                }
            }

            // Mobile data connections send no message.
            @Override
            public void onMobileConnected() {
            }
        });
        AppDefaults.resetFlags();
        PreferenceHelper.getInstance().putValue("ICON_RES_ID", R.mipmap.ic_launcher);

        try {
            // btSdkFound is set to true as soon as the class is found, before the native library
            // is loaded.
            Class.forName(this.btwMainActivityClass);
            btSdkFound = true;
            System.loadLibrary("BTEncryptions");
        } catch (Exception e2) {
            btSdkFound = false;
        }
        try {
            // lorrenoSdkFound becomes true only if the class exists and its static setHost call
            // returns.
            Class.forName(this.lorrenoApiClass).getMethod("setHost", String.class).invoke(null, "openapi.lorreno.cn:443");
            lorrenoSdkFound = true;
        } catch (Exception e3) {
            lorrenoSdkFound = false;
        }

        try {
            // initSDK is invoked as a static method with no arguments, and the flag is set only
            // after it returns.
            Class<?> bleMeshSdkClass = Class.forName("cn.calvito.bluetooth.BleMeshSdk");
            Method method = bleMeshSdkClass.getMethod("initSDK", new Class[0]);
            methodGetDeviceNum = bleMeshSdkClass.getMethod("getDeviceNum", new Class[0]);
            methodIsAllLightOpen = bleMeshSdkClass.getMethod("isAllLightOpen", new Class[0]);
            methodToggleLamps = bleMeshSdkClass.getMethod("toggleLamps", Boolean.class);
            method.invoke(null, new Object[0]);
            bleMeshSdkFound = true;
        } catch (Exception e4) {
            bleMeshSdkFound = false;
        }

        try {
            // The TTLock, wake-up and YK probes only check that the class is present; nothing is
            // initialised for them.
            Class.forName("cn.calvito.ttlock.TTLockSDKManger");
            ttLockSdkFound = true;
        } catch (Exception e5) {
            ttLockSdkFound = false;
        }
        try {
            Class.forName("com.w_u.sdk.lskj.WakeUpService");
            wakeUpServiceFound = true;
        } catch (Exception e6) {
            wakeUpServiceFound = false;
        }
        try {
            Class.forName("com.zalsatec.sdk.lskj.service.YKService");
            ykanSdkFound = true;
        } catch (Exception e7) {
            ykanSdkFound = false;
        }
        // The listener list is created here, after the probes, so registrations must come after
        // onCreate. The screen watcher is then registered with this instance as its listener.
        initDatabase();
        appListeners = new ArrayList();
        screenStateWatcher = new ScreenStateWatcher(this);
        screenStateWatcher.register(this);
        // The first SSID is stored here so that the first onConnected can send 99 when the network
        // has not changed.
        wifiSsid = readWifiSsid();
        LogUtil2.logError("first wifi: " + wifiSsid);
        // Traditional Chinese is only ever switched on here, for country code TW or HK; no branch
        // in this method sets it to false.
        if (DeviceUtils.getCountryCode().equals("TW") || DeviceUtils.getCountryCode().equals("HK")) {
            AppConfig.traditionalChinese = true;
        }
    }

    @Override
    public void onUserPresent() {
    }
}
