/*
 * Acts as the process-wide state holder: on creation it publishes itself through three static
 * fields, starts MainService, allocates empty device, gateway and scene lists and opens its
 * private preferences. Connection code reads and changes this state; for example, TcpConnection
 * sets currentGateway and calls clearDeviceLists on each new connection. Gateways are merged into
 * the lists by equals-based lookup. exitApp stops services by class name before ending the
 * process. Every list method assumes onCreate has already run, because the lists are null until
 * then.
 */
package cn.calvito.le_android_sdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.gateway.GatewayManager;

import java.util.ArrayList;

public class SdkApplication extends MultiDexApplication {
    /**
     * The read loop in TcpConnection sets this back to false whenever a read returns.
     */
    public boolean waitingForResponse = false;
    public String lastMessage = "";
    /**
     * Holds indexes 0 to 64. clearDeviceLists replaces it with a new zero-filled array instead of
     * clearing it in place, so references taken earlier keep the old values.
     */
    public int[] channelStates = new int[65];

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    public static SdkApplication instance;
    /** Other names of instance, used by some callers. */
    public static SdkApplication data, session;
    public SharedPreferences sharedPreferences;
    // The lists are replaced whole on each sync, so other names of them can't be second fields:
    // callers read lightList/lights/lightDevices as deviceList, switchList/switchDevices as
    // roomDeviceList, curtainList/curtainDevices/groupList as groupDeviceList, securityList/
    // securityDevices as onlineDeviceList, areaList/areas as sceneList, scenes as sceneBackupList,
    // and gateway/gatewayInfo as currentGateway.
    public ArrayList<DeviceInfo> deviceList;
    public ArrayList<DeviceInfo> backupDeviceList;
    public ArrayList<DeviceInfo> onlineDeviceList;
    public ArrayList<DeviceInfo> offlineDeviceList;
    public ArrayList<DeviceInfo> roomDeviceList;
    public ArrayList<DeviceInfo> groupDeviceList;
    public ArrayList<DeviceInfo> sensorDeviceList;
    public ArrayList<GatewayInfo> gatewayList;
    public ArrayList<GatewayInfo> localGatewayList;
    public ArrayList<GatewayInfo> remoteGatewayList;
    public GatewayInfo currentGateway;
    public ArrayList<SceneInfo> sceneList;
    public ArrayList<SceneInfo> sceneBackupList;
    /**
     * UdpServer reports channel start errors to its callback only while this is true.
     */
    public static volatile boolean inForeground = false;
    /**
     * Returned by getToken and getAccountKey and written by setAccessToken and setAccountKey; it
     * is null until one of the setters runs.
     */
    private String accountKey;
    /** Use the IOTE cloud API. */
    public static boolean useIoteServer = false;

    public static SdkApplication getInstance() {
        return SdkApplication.instance;
    }

    public String getToken() {
        return getAccountKey();
    }

    public String getAccountKey() {
        return SdkApplication.this.accountKey;
    }

    /**
     * Merges a gateway into gatewayList, matching entries by GatewayInfo.equals. The incoming
     * object replaces the stored one but inherits its right flag. The field is then reassigned to
     * whatever DeviceUtils.sortGatewaysById returns.
     */
    public void saveGateway(GatewayInfo gateway) {
        int i = this.gatewayList.indexOf(gateway);
        if (i != -1) {
            // Differing modes mark the entry as mode 3. Example: stored mode 1 and incoming mode 2
            // store the new object with mode 3, while equal modes keep the incoming mode.
            if (gateway.getMode() != this.gatewayList.get(i).getMode()) {
                gateway.setMode(3);
            }
            gateway.setRight_flag(this.gatewayList.get(i).getRight_flag());
            this.gatewayList.set(i, gateway);
        } else {
            this.gatewayList.add(gateway);
        }
        this.gatewayList = DeviceUtils.sortGatewaysById(this.gatewayList);
    }

    public void setAccessToken(String accessToken) {
        setAccountKey(accessToken);
    }

    /**
     * An activity was destroyed while the app is in the background: the gateway connection goes
     * idle (the app side marks that it must reconnect when it is shown again).
     */
    public void onActivityDestroyedInBackground() {
        MainServiceHelper.getInstance(this).sendIdle();
    }

    public void setAccountKey(String userID) {
        // Writes a fixed message at error level on every call.
        LogUtil2.logError("我被设置了");
        this.accountKey = userID;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files as soon as the base context exists, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * currentGateway is left as it is; resetState clears that as well.
     */
    public void clearGatewayLists() {
        this.gatewayList.clear();
        this.localGatewayList.clear();
        this.remoteGatewayList.clear();
    }

    /**
     * Replaces an equal entry in place or appends the gateway, with no mode merge and no sorting
     * as saveGateway does. updateRemoteGateway does the same for the remote list.
     */
    public void updateLocalGateway(GatewayInfo gateway) {
        int i = this.localGatewayList.indexOf(gateway);
        if (i != -1) {
            this.localGatewayList.set(i, gateway);
        } else {
            this.localGatewayList.add(gateway);
        }
    }

    /**
     * Empties the device and scene lists and resets channel states but keeps the gateway lists and
     * currentGateway. TcpConnection calls it on each new connection and when a link is lost.
     */
    public void clearDeviceLists() {
        this.deviceList.clear();
        this.backupDeviceList.clear();
        this.onlineDeviceList.clear();
        this.offlineDeviceList.clear();
        this.roomDeviceList.clear();
        this.groupDeviceList.clear();
        this.sensorDeviceList.clear();
        this.sceneList.clear();
        this.sceneBackupList.clear();
        this.channelStates = new int[65];
    }

    public void updateRemoteGateway(GatewayInfo gateway) {
        int i = this.remoteGatewayList.indexOf(gateway);
        if (i != -1) {
            this.remoteGatewayList.set(i, gateway);
        } else {
            this.remoteGatewayList.add(gateway);
        }
    }

    public void resetState() {
        clearDeviceLists();
        this.currentGateway = null;
        this.gatewayList.clear();
        this.localGatewayList.clear();
        this.remoteGatewayList.clear();
    }

    /**
     * Releases GatewayManager, then asks Android to stop three services looked up by class name.
     * Each lookup has its own try, so a class absent at run time only prints a stack trace and the
     * next service is still stopped.
     */
    public void exitApp() {
        GatewayManager.release();
        try {
            Class yKServiceClass = Class.forName("com.zalsatec.sdk.lskj.service.YKService");
            Intent iKServiceIntent = new Intent(this, yKServiceClass);
            stopService(iKServiceIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class yKServiceClass = Class.forName("com.w_u.sdk.lskj.WakeUpService");
            Intent iKServiceIntent = new Intent(this, yKServiceClass);
            stopService(iKServiceIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class yKServiceClass = Class.forName("cn.calvito.le_android_sdk.LAN.MainService");
            Intent iKServiceIntent = new Intent(this, yKServiceClass);
            stopService(iKServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the process with status 0, so nothing after this call runs.
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the service is started and before the lists below
        // exist.
        instance = data = session = this;

        // startService only queues the request; the service is created after onCreate returns, and
        // by then the lists are allocated.
        Intent startIntent = new Intent(SdkApplication.instance, MainService.class);
        startService(startIntent);
        this.deviceList = new ArrayList<>();
        this.backupDeviceList = new ArrayList<>();
        this.onlineDeviceList = new ArrayList<>();
        this.offlineDeviceList = new ArrayList<>();
        this.roomDeviceList = new ArrayList<>();
        this.groupDeviceList = new ArrayList<>();
        this.sensorDeviceList = new ArrayList<>();
        this.gatewayList = new ArrayList<>();
        this.localGatewayList = new ArrayList<>();
        this.remoteGatewayList = new ArrayList<>();
        this.sceneBackupList = new ArrayList<>();
        this.sceneList = new ArrayList<>();
        this.sharedPreferences = getSharedPreferences("get_share", Context.MODE_PRIVATE);
    }
}
