/*
 * Keeps the shared device, scene and gateway lists on SdkApplication.data in step with a remote
 * service by polling it. Each change is reported to the caller's Handler as a Message whose what
 * is 0 and whose arg1 carries a code. startSync resets the change timestamp, cancels any pending
 * tick and starts a tick chain on syncHandler. Each tick calls syncDevices and reschedules itself
 * while running is set and the current gateway is in mode 2. With SdkApplication.useIoteServer
 * set, each tick reloads devices and scenes outright; otherwise it first asks for gateway status
 * and reloads only when the reported timestamp is newer than lastTimestamp. saveDevices and
 * saveScenes write the replies into the shared lists and post the codes, and stopSync clears
 * running, which ends the chain and silences postResult.
 */
package cn.calvito.le_android_sdk.LAN.thread;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.NET.GatewayApi;
import cn.calvito.le_android_sdk.NET.SensorApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.GatewayStatusInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.entity.SceneInfoNet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.gateway.IoteGatewayApi;
import com.quanofen.service.bean.NetDevice;
import com.quanofen.service.bean.NetSceneBean;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Although this class extends Thread, the polling runs on syncHandler's Looper; run only posts the
 * first tick.
 */
public class DeviceSyncThread extends Thread {
    /**
     * Account token passed to the Iote device request; syncDevices does nothing while it is null
     * or empty.
     */
    private String token;
    /**
     * Gateway polled by syncDevices; startSync replaces it, while fetchScenes uses
     * data.currentGateway instead.
     */
    private String gatewayId;
    /**
     * Receives every result Message; most go through postResult, but the 996 code on gateway
     * removal is sent straight here and skips the running check.
     */
    private Handler resultHandler;

    /**
     * Volatile because stopSync may run on another thread than the handler callbacks that read it;
     * nothing in this class sets it back to true, so a stopped instance stays stopped.
     */
    private volatile boolean running = true;
    private int interval = 100;
    /**
     * Last gateway timestamp seen, in yyyy-MM-dd HH:mm:ss form; each status reply is compared with
     * it to decide whether to reload, and startSync puts back this starting value.
     */
    private String lastTimestamp = "2015-00-04 00:00:24";

    public DeviceSyncThread(String token, String gatewayId, Handler handler) {
        this.token = token;
        this.gatewayId = gatewayId;
        this.resultHandler = handler;
    }

    /**
     * Drops the result once stopSync has run. Each result uses what 0 and carries its code in
     * arg1, so receivers switch on arg1.
     */
    private void postResult(Object obj, int what, int arg1) {
        if (!running) return;
        Message message = resultHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        resultHandler.sendMessage(message);
    }

    /**
     * Merges scenes into the shared lists by hex scene number: above 32 goes to sceneList, 32 or
     * below to sceneBackupList, so num 21 parses to 33 and lands in sceneList while num 20 parses
     * to 32 and lands in sceneBackupList. An entry equal to an existing one replaces it in place,
     * otherwise it is appended, so nothing is ever removed here.
     */
    private void saveScenes(ArrayList<SceneInfoNet> scenes) {
        for (SceneInfoNet scene : scenes) {
            SceneInfo sceneInfo = scene.getSceneInfo();
            if (Integer.parseInt(sceneInfo.getNum(), 16) > 32) {
                int index = SdkApplication.data.sceneList.indexOf(sceneInfo);
                if (index != -1) {
                    SdkApplication.data.sceneList.set(index, sceneInfo);
                } else {
                    SdkApplication.data.sceneList.add(sceneInfo);
                }
            } else {
                int index = SdkApplication.data.sceneBackupList.indexOf(sceneInfo);
                if (index != -1) {
                    SdkApplication.data.sceneBackupList.set(index, sceneInfo);
                } else {
                    SdkApplication.data.sceneBackupList.add(sceneInfo);
                }
            }
            // Marks the channel indexed by the scene number, whichever list got the scene.
            SdkApplication.data.channelStates[Integer.parseInt(sceneInfo.getNum(), 16)] = 1;
        }
        // Posted once after the loop, even when the list was empty.
        postResult(null, 0, 3);
        postResult(null, 0, 4002);
        postResult(null, 0, 4003);
    }

    /**
     * Rebuilds the device lists from scratch: each call replaces all seven shared lists, so a
     * device missing from this reply disappears from its list.
     */
    private void saveDevices(List<DeviceInfo> devices) {
        //list
        List<DeviceInfo> deviceList = new ArrayList<>();
        List<DeviceInfo> backupDeviceList = new ArrayList<>();
        List<DeviceInfo> sensorDeviceList = new ArrayList<>();
        List<DeviceInfo> sensorBackupDeviceList = new ArrayList<>();
        List<DeviceInfo> roomDeviceList = new ArrayList<>();
        List<DeviceInfo> otherDeviceList = new ArrayList<>();
        List<DeviceInfo> groupDeviceList = new ArrayList<>();

        //tag
        boolean devicenGot = false;
        boolean backupDeviceListGot = false;
        boolean onlineDeviceListGot = false;
        boolean offlineDeviceListGot = false;
        boolean roomDeviceListGot = false;
        boolean groupDeviceListGot = false;
        boolean otherDeviceListGot = false;

        // sort the devices by type
        for (DeviceInfo device : devices) {
            // Each device is parsed from its own value string before its type is read, since the
            // Iote path supplies only the value.
            device.parse(device.getValue());
            if (device.getType().equals("C1")) {
                backupDeviceList.add(device);
                backupDeviceListGot = true;
            } else if (device.getType().equals("C0")) {
                sensorDeviceList.add(device);
                onlineDeviceListGot = true;
                // Checked against the list from the previous sync, because onlineDeviceList is
                // only replaced further down; a C0 device seen before posts 8000 with itself.
                if (SdkApplication.data.onlineDeviceList.contains(device)) {
                    postResult(device, 0, 8000);
                } else {
                    // A new C0 device whose 32-character control string lacks 01 at positions
                    // 18-19 is sent data built from its status, repeatX(16), 01 and repeatX(12),
                    // in that order.
                    if (device.getControlStr32() != null && device.getControlStr32().length() == 32 && !device.getControlStr32().substring(18, 20).equals("01")) {
                        String data = device.getStatus() + DeviceUtils.repeatX(16) + "01" + DeviceUtils.repeatX(12);
                        LanCommander.getInstance().sendData(device, data);
                    }
                }
            } else if (device.getType().equals("0C")) {
                // A 0C device posts 110 with itself when parseStatusBits returns 1, and joins the
                // B3 devices in the same list either way.
                int isTrigger = DeviceUtils.parseStatusBits(device.getControlStr32());
                if (isTrigger == 1) {
                    postResult(device, 0, 110);
                }
                sensorBackupDeviceList.add(device);
                offlineDeviceListGot = true;
            } else if (device.getType().equals("0F") || device.getType().equals("B1") || device.getType().equals("B2") || device.getType().equals("B4")) {
                roomDeviceList.add(device);
                roomDeviceListGot = true;
            } else if (device.getType().equals("B0")) {
                groupDeviceList.add(device);
                groupDeviceListGot = true;
            } else if (device.getType().equals("B3")) {
                sensorBackupDeviceList.add(device);
                offlineDeviceListGot = true;
            } else if (device.getType().equals("C2")) {
                otherDeviceList.add(device);
                otherDeviceListGot = true;
            } else {
                // Any other type is kept only if its hex sn is below 128: 7F (127) is kept and 80
                // (128) is dropped with no notice; a non-hex sn throws NumberFormatException.
                if (Integer.valueOf(device.getSn(), 16) < 128) {
                    deviceList.add(device);
                    devicenGot = true;
                }
            }
        }

        // C0 devices go to onlineDeviceList and C2 devices to sensorDeviceList. The casts hold
        // because every list above was created as an ArrayList.
        SdkApplication.data.deviceList = (ArrayList<DeviceInfo>) deviceList;
        SdkApplication.data.backupDeviceList = (ArrayList<DeviceInfo>) backupDeviceList;
        SdkApplication.data.onlineDeviceList = (ArrayList<DeviceInfo>) sensorDeviceList;
        SdkApplication.data.offlineDeviceList = (ArrayList<DeviceInfo>) sensorBackupDeviceList;
        SdkApplication.data.roomDeviceList = (ArrayList<DeviceInfo>) roomDeviceList;
        SdkApplication.data.groupDeviceList = (ArrayList<DeviceInfo>) groupDeviceList;
        SdkApplication.data.sensorDeviceList = (ArrayList<DeviceInfo>) otherDeviceList;
        // Codes are posted only for categories that got at least one device, so a category that
        // becomes empty is cleared without any notice.
        if (backupDeviceListGot) {
            postResult(null, 0, 9);
        }
        if (devicenGot) {
            postResult(null, 0, 1);
            postResult(null, 0, 4001);
        }
        if (offlineDeviceListGot || onlineDeviceListGot) {
            postResult(null, 0, 116);
        }
        if (roomDeviceListGot) {
            postResult(null, 0, 200);
            postResult(null, 0, 4004);
        }
        if (groupDeviceListGot) {
            postResult(null, 0, 117);
            postResult(null, 0, 4006);
        }
        if (otherDeviceListGot) {
            postResult(null, 0, 118);
        }
    }

    /**
     * Loads scenes for data.currentGateway with the account key from SdkApplication, not the token
     * and gatewayId fields; nothing waits for it, and the reply merges into the scene lists by the
     * same rules as saveScenes.
     */
    private void fetchScenes() {

        IoteGatewayApi.listScenes(SdkApplication.data.currentGateway.getId(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
            @Override
            public void onError(AppException e) {
                LogUtil2.logError("获取情景失败：" + e.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                LogUtil2.logError("获取情景成功：" + s);
                try {
                    Gson gson = new Gson();
                    ResponseMessage responseMessage = gson.fromJson(s, ResponseMessage.class);
                    if (responseMessage.isSuccess()) {
                        Type type = new TypeToken<ArrayList<NetSceneBean.ResultBean>>() {
                        }.getType();
                        // The result is turned back into JSON text with toString and parsed again
                        // as a list of scene beans.
                        ArrayList<NetSceneBean.ResultBean> list = gson.fromJson(responseMessage.getResult().toString(), type);
                        SceneInfo sceneInfo;
                        for (NetSceneBean.ResultBean sceneBean : list) {
                            LogUtil2.logError("情景：" + sceneBean.getData());
                            sceneInfo = new SceneInfo();
                            // Each data string holds dash-separated fields: number, lamp numbers,
                            // open time, close time, name and an optional week flag. With fewer
                            // than five parts the index error lands in the catch below and the
                            // remaining scenes are skipped.
                            String[] params = sceneBean.getData().split("-");
                            sceneInfo.setNum(params[0]);
                            sceneInfo.setLampNumS(params[1]);
                            sceneInfo.setOpenTime(params[2]);
                            sceneInfo.setCloseTime(params[3]);
                            sceneInfo.setName(params[4]);
                            if (params.length >= 6) {
                                sceneInfo.setWeekFlag(params[5]);
                            }
                            sceneInfo.setLampList(DeviceUtils.parseDeviceList(sceneInfo.getLampNumS()));
                            if (Integer.parseInt(sceneInfo.getNum(), 16) > 32) {
                                int index = SdkApplication.data.sceneList.indexOf(sceneInfo);
                                if (index != -1) {
                                    SdkApplication.data.sceneList.set(index, sceneInfo);
                                } else {
                                    SdkApplication.data.sceneList.add(sceneInfo);
                                }
                            } else {
                                int index = SdkApplication.data.sceneBackupList.indexOf(sceneInfo);
                                if (index != -1) {
                                    SdkApplication.data.sceneBackupList.set(index, sceneInfo);
                                } else {
                                    SdkApplication.data.sceneBackupList.add(sceneInfo);
                                }
                            }
                            SdkApplication.data.channelStates[Integer.parseInt(sceneInfo.getNum(), 16)] = 1;
                            // Unlike saveScenes, the three codes are posted once per scene here,
                            // and not at all for an empty list.
                            postResult(null, 0, 3);
                            postResult(null, 0, 4002);
                            postResult(null, 0, 4003);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs this object; every tick and request below starts there rather than on this
     * Thread.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil2.logError("net-he");
            // Each tick needs running, a current gateway and gateway mode 2; the next tick is 6
            // seconds away on the Iote server and 2 seconds otherwise.
            if (running && (SdkApplication.data.currentGateway != null) && (SdkApplication.data.currentGateway.getMode() == 2)) {
                syncDevices();
                if (SdkApplication.useIoteServer) {
                    syncHandler.sendEmptyMessageDelayed(0, 6000);
                } else {
                    syncHandler.sendEmptyMessageDelayed(0, 2000);
                }
            } else {
                // Clearing pending ticks ends the chain; only requestSync or startSync starts it
                // again.
                removeMessages(0);
            }
        }
    };


    /**
     * Ends the poll chain and drops the results still on their way, for a service that is going.
     */
    public void stopSync() {
        // Also makes postResult drop results from callbacks still in flight.
        running = false;
        syncHandler.removeCallbacksAndMessages(null);
    }

    public void requestSync() {
        // Runs a tick at once without clearing ticks already scheduled.
        syncHandler.sendEmptyMessage(0);
    }

    /**
     * Points the poll at a new gateway and starts the chain over.
     */
    public void startSync(String gatewayId) {
        //重设时间戳
        lastTimestamp = "2015-00-04 00:00:24";
        this.gatewayId = gatewayId;
        // Removing pending ticks first keeps a single chain when one is already scheduled.
        syncHandler.removeMessages(0);
        syncHandler.sendEmptyMessage(0);

        //获取情景列表的
        GatewayApi.getSceneList(gatewayId, new JsonCallback<ArrayList<SceneInfoNet>>() {
            @Override
            public void onError(AppException e) {

            }

            @Override
            public void onSuccess(ArrayList<SceneInfoNet> result) {
                ArrayList<SceneInfo> sceneInfoList = new ArrayList<>();
                for (SceneInfoNet sceneInfoNet : result) {
                    sceneInfoList.add(sceneInfoNet.getSceneInfo());
                }
                postResult(sceneInfoList, 0, 3);
            }
        });
    }

    /**
     * Starts the requests for one poll and returns at once; results arrive in the callbacks. The
     * token check covers both branches even though only the Iote request sends the token.
     */
    public void syncDevices() {
        if (token == null || token.equals("")) {
            LogUtil2.logError("token 未设置");
            return;
        }

        if (SdkApplication.useIoteServer) {
            try {
                IoteGatewayApi.listGatewayDevices(gatewayId, token, new HttpCallback2() {
                    @Override
                    public void onError(AppException e) {
                        LogUtil2.logError("获取到数据 getDevicesList：" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtil2.logError("获取到数据 getDevicesList");
                        try {
                            Gson gson = new Gson();
                            ResponseMessage responseMessage = gson.fromJson(s, ResponseMessage.class);
                            if (responseMessage.isSuccess()) {
                                Type type = new TypeToken<ArrayList<NetDevice>>() {
                                }.getType();
                                ArrayList<NetDevice> devices = gson.fromJson(responseMessage.getResult().toString(), type);

                                ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
                                for (NetDevice netDevice : devices) {
                                    LogUtil2.logError(netDevice.toString());
                                    DeviceInfo deviceInfo = new DeviceInfo();
                                    // Flattens each NetDevice into the dash-separated value string
                                    // that saveDevices parses; timer supplies three four-character
                                    // pieces at 0-4, 4-8 and 8-12, so a timer shorter than 12
                                    // characters throws and the catch drops the whole batch
                                    // unsaved.
                                    deviceInfo.setValue(netDevice.getNo() + "-" + netDevice.getMac() + "-" + netDevice.getType() + "-" + netDevice.getIsOnline() + "-" + netDevice.getData() + "-" + netDevice.getTimer().substring(0, 4) + "-" + netDevice.getTimer().substring(4, 8) + "-" + netDevice.getName() + "-" + netDevice.getTimer().substring(8, 12));
                                    deviceInfos.add(deviceInfo);
                                }
                                saveDevices(deviceInfos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Called right after the device request starts, not after its reply, so the two
                // replies may come back in either order.
                fetchScenes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                GatewayApi.getGatewayStatus(gatewayId, new JsonCallback<GatewayStatusInfo>() {
                    @Override
                    public void onError(AppException e) {
                    }

                    @Override
                    public void onSuccess(final GatewayStatusInfo result) {
                        // A null reply or one with an error code ends polling. When the reply text
                        // contains 20000, the gateway is also removed from gatewayList, found by a
                        // GatewayInfo holding only its id, and 996 is sent.
                        if (result == null || result.getErrorCode() != null) {
                            if (result != null && result.toString().contains("20000")) {
                                GatewayInfo gatewayInfo = new GatewayInfo();
                                gatewayInfo.setId(gatewayId);
                                int index = SdkApplication.data.gatewayList.indexOf(gatewayInfo);
                                if (index != -1) {
                                    SdkApplication.data.gatewayList.remove(index);
                                }
                                LogUtil2.logError("no power net");
                                resultHandler.sendEmptyMessage(996);
                            }
                            // This callback runs after handleMessage has already scheduled the
                            // next tick, so removing it here is what ends the chain.
                            syncHandler.removeMessages(0);
                            return;
                        }
                        String timestamp = result.getTimestamp();

                        if (timestamp != null) {
                            // Both formatters use the same pattern; creating them per call keeps
                            // SimpleDateFormat, which is not thread-safe, local to this callback.
                            SimpleDateFormat oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            SimpleDateFormat newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            try {
                                Date lastDate = oldDate.parse(timestamp);
                                Date localDate = newDate.parse(lastTimestamp);
                                // only reload devices and scenes when the gateway reports a newer timestamp
                                boolean isDeviceChanged = localDate.before(lastDate);
                                // Stored whether or not a reload follows, but only after both
                                // parses succeed: if the stored value is 10:00:00 and the gateway
                                // reports 10:00:05 on the same day a reload runs, and a repeat of
                                // 10:00:05 on the next tick does nothing. A ParseException leaves
                                // lastTimestamp unchanged.
                                lastTimestamp = timestamp;
                                if (isDeviceChanged) {
                                    SensorApi.getSensorList(gatewayId, new JsonCallback<List<DeviceInfo>>() {
                                        @Override
                                        public void onError(AppException e) {
                                        }

                                        @Override
                                        public void onSuccess(List<DeviceInfo> result) {
                                            // Scenes are requested only after the devices are
                                            // saved, so the scene codes follow the device codes.
                                            saveDevices(result);
                                            GatewayApi.getSceneList(gatewayId, new JsonCallback<ArrayList<SceneInfoNet>>() {
                                                @Override
                                                public void onError(AppException e) {

                                                }

                                                @Override
                                                public void onSuccess(ArrayList<SceneInfoNet> result) {
                                                    saveScenes(result);
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void run() {
        // With no Runnable target super.run does nothing, and requestSync only posts to
        // syncHandler, so this thread ends at once while polling goes on through the handler's
        // Looper.
        super.run();
        if (running) {
            requestSync();
        }
    }
}
