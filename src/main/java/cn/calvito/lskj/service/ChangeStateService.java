/*
 * Runs commands from widget and notification taps, splitting on the isNotify extra. Notification
 * buttons go to turnOnTarget, which flips a cached on/off state for the matching stored button and
 * sends a device command over the LAN. Other taps go to turnOnOffScene, which switches a scene on
 * the current widget gateway. With no gateway connected, turnOnTarget keeps the intent, registers
 * notifyDataWatcher and requests the gateway list to reconnect; the watcher restarts the service
 * with that intent once the remembered gateway is back. Static fields hold the reconnect flag and
 * the last scene intent across instances.
 */
package cn.calvito.lskj.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.listener.GatewayListener;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.NotifyWidgetItemBean;
import cn.calvito.lskj.gen.NotifyWidgetItemBeanDao;
import cn.calvito.lskj.utils.ButtonStateCache;
import cn.calvito.lskj.utils.WidgetLogger;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*widget发送命令的服务*/
public class ChangeStateService extends Service {
    /**
     * Set when a reconnect starts; the watcher replays the stored intent only while this is true
     * and then clears it, so each attempt replays at most once.
     */
    private static boolean isReConnection = false;
    private static Intent widgetIntent;
    /**
     * Tap intent kept for replay once the gateway reconnects.
     */
    private Intent notifyIntent;
    private BaseCallback notifyDataWatcher = new BaseCallback() {
        @Override
        public void handleResult(Object result, int cmd) {
            switch (cmd) {
                // Only code 995 is handled. The tap is replayed when the connected gateway's id
                // equals the saved notify_curren_widget id, and the watcher unregisters itself
                // after any 995 result, matching or not.
                case 995:
                    /*判断是否是当前的网关*/
                    String widgetGatewayId = PreferenceHelper.getInstance().getString("notify_curren_widget");
                    String nowGatewayId = SdkApplication.getInstance().currentGateway.getId();
                    if (nowGatewayId
                            .equals(widgetGatewayId)) {
                        if (isReConnection) {
                            isReConnection = false;
                            if (notifyIntent != null) {
                                ChangeStateService.this.startService(notifyIntent);
                            }
                        }
                    }
                    MainServiceHelper.getInstance(SdkApplication.getInstance()).unregisterListener(notifyDataWatcher);
                    break;
            }
        }
    };

    /**
     * 切换通知栏按钮对应设备的开关状态
     */
    private void openTarget(NotifyWidgetItemBean itemBean) {
        String type = itemBean.getType();
        // Type "00" is sent as "0"; every other type passes through unchanged.
        if (type.equals("00")) {
            type = "0";
        }
        String cmd;
        // The cached state for buttonId chooses the command and is then inverted: cached true
        // sends the first command and becomes false, and false sends the second and becomes true.
        // buttonId also indexes the array, so it must be below the array's length.
        if (ButtonStateCache.buttonStates[itemBean.getButtonId()]) {
            cmd = "01XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
            ButtonStateCache.buttonStates[itemBean.getButtonId()] = false;

        } else {
            cmd = "02XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
            ButtonStateCache.buttonStates[itemBean.getButtonId()] = true;

        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setSn(itemBean.getSn());
        deviceInfo.setType(type);
        // The device is addressed only by the stored sn and type.
        LanCommander.getInstance().sendData(deviceInfo, cmd);
        // Called after the cache flip, so it sees the new state.
        ButtonStateCache.pushWidgetNotification();
    }

    private void turnOnOffScene(Intent intent) {
        if (intent != null) {
            LogUtil2.logError("-------------------情景start--------------------");
            // SenceNum carries the scene id and turnOnOff the scene's current state; a missing
            // boolean extra reads as false, so that tap switches the scene on.
            String sceneId = intent.getStringExtra("SenceNum");
            Boolean turnOnOff = intent.getBooleanExtra("turnOnOff", false);

            if (sceneId != null) {
                LogUtil2.logError("-------情景:" + sceneId + "_" + turnOnOff);

                widgetIntent = intent;
                try {
                    // 通过反射获取当前网关
                    Method method = Class.forName("cn.calvito.lskj.service.WidgetService").getMethod("getCurrenGateway");
                    GatewayInfo gateway = (GatewayInfo) method.invoke(null);
                    if (gateway != null) {
                        //是开着的，准备关闭
                        if (turnOnOff) {
                            LogUtil2.logError("要关：" + sceneId);
                            DeviceController2.getInstance().sendAuthOff(gateway,sceneId);
                        } else { // 是关着的，准备打开
                            LogUtil2.logError("要开：" + sceneId);
                            DeviceController2.getInstance().sendAuthOn(gateway,sceneId);
                        }
                        // The widget's scene state is set to the opposite of the tapped state
                        // right after sending, without waiting for a reply.
                        WidgetLogger.sendSceneUpdate(sceneId,!turnOnOff);
                    } else {
                        ToastUtils.showShort("网关数据错误，请刷新后再试一次");
                        // Without a placed widget it stops after the toast; with one, a refresh
                        // is started.
                        if (!PreferenceHelper.getInstance().getBoolean("notify_widget_enable")) {
                            return;
                        }
                        try{
                            // A missing class or a failed service start is swallowed without
                            // further action.
                            Class myClass = Class.forName("cn.calvito.lskj.service.BroadcastService");
                            Intent i = new Intent(SdkApplication.getInstance(),myClass);
                            i.putExtra("action","action_refresh");
                            SdkApplication.getInstance().startService(i);
                        }catch (Exception ignored){}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void turnOnTarget(final Intent intent) {
        if (intent != null) {
            String targetId = intent.getStringExtra("TargetId");
            if (targetId != null) {
                LogUtil2.logError("你点击了：" + targetId);
                // isHas false means the tapped slot has no stored item, so nothing is sent.
                if (!intent.getBooleanExtra("isHas", false)) {
                    LogUtil2.logError("没有该条目数据，被我忽略了：" + targetId);
                } else {
                    if (SdkApplication.getInstance().currentGateway != null) {
                        // Buttons stored for the current gateway are searched for the one whose
                        // buttonId equals TargetId. A non-numeric TargetId throws in parseInt, and
                        // when nothing matches nothing is sent.
                        List<NotifyWidgetItemBean> list = MyApplication.getInstance2().getDaoSession().getNotifyWidgetItemBeanDao().queryBuilder().where(
                                NotifyWidgetItemBeanDao.Properties.gatewayId.eq(SdkApplication.getInstance().currentGateway.getId())).list();
                        for (int x = 0; x < list.size(); x++) {
                            if (list.get(x).getButtonId() == Integer.parseInt(targetId)) {
                                openTarget(list.get(x));
                                break;
                            }
                        }
                    } else {
                        ToastUtils.showShort("网关已断开,正在尝试重连...");
                        // The intent, the listener and the flag are all in place before the
                        // gateway request, so a connection result that arrives later can replay
                        // the tap.
                        notifyIntent = intent;
                        MainServiceHelper.getInstance(SdkApplication.getInstance()).registerListener(notifyDataWatcher);
                        isReConnection = true;
                        DeviceController2.getInstance().sendMessage(new GatewayListener() {
                            @Override
                            public void onGatewaysLoaded(ArrayList<GatewayInfo> gateways, ArrayList<GatewayInfo> localGateways, ArrayList<GatewayInfo> remoteGateways) {
                                boolean isConnet = false;
                                String widgetGatewayId = PreferenceHelper.getInstance().getString("notify_curren_widget");
                                // A saved id of "unKown" skips the search, and the attempt is then
                                // reported as failed.
                                if (!widgetGatewayId.equals("unKown")) {
                                    for (int x = 0; x < gateways.size(); x++) {
                                        if (gateways.get(x).getId().equals(widgetGatewayId)) {
                                            isConnet = true;
                                            // Only the first gateway with a matching id is
                                            // connected.
                                            MainServiceHelper.getInstance(SdkApplication.getInstance()).connectGateway(gateways.get(x));
                                            break;
                                        }
                                    }
                                }
                                if (!isConnet) {
                                    ToastUtils.showShort("尝试失败，无法找到网关");
                                    // On failure the listener is removed, so no replay follows.
                                    MainServiceHelper.getInstance(SdkApplication.getInstance()).unregisterListener(notifyDataWatcher);
                                }
                            }
                        }, false);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The watcher is removed on destroy, so it cannot replay into a stopped service.
        MainServiceHelper.getInstance(SdkApplication.getInstance()).unregisterListener(notifyDataWatcher);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.logError("ChangeStateService:onStartCommand");
        if (intent != null) {
            // A missing isNotify extra counts as false and goes to the scene path.
            boolean isNotify = intent.getBooleanExtra("isNotify", false);
            LogUtil2.logError("ChangeStateService:onStartCommand:isNotify_" + isNotify);
            if (isNotify) {
                turnOnTarget(intent);
            } else {
                turnOnOffScene(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
