/*
 * Binds and unbinds a gateway for the current account and reports the outcome to a UI Handler by
 * message code. When SdkApplication.useIoteServer is set, binding polls IoteGatewayApi and
 * unbinding calls it directly; otherwise each operation sends one HTTP GET on a new thread.
 * Successful outcomes update the shared GatewayInfo, the gatewayList and localGatewayList held by
 * MyApplication.instance, and currentGateway when it equals the gateway. bindInProgress and
 * unbindInProgress are reset to false on completion but never set to true here, and retryCountdown
 * is shared between the polling thread and its callbacks. Codes are 100/101 for bind
 * success/failure, 5/6 for unbind success/failure and 0 after a list update; failures carry their
 * text under "errorStr".
 */
package cn.calvito.lskj.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.gateway.GatewayManager;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.Error;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.GatewayKeyDao;
import cn.calvito.sdk.MyAES.HttpUtil;

import com.google.gson.Gson;
import com.iflytek.sunflower.FlowerCollector;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.gateway.IoteGatewayApi;

/**
 * 绑定/删除网关的操作统一类
 */
public class GatewayBinder {
    /**
     * Set to true by callers, not here; each bind completion path that sends a message resets it
     * to false.
     */
    public static boolean bindInProgress = false;
    public static boolean unbindInProgress = false;
    /**
     * Written by the polling thread and read by its callbacks; bindGatewayByPolling resets it to
     * 10 before looping, so the initial 60 is replaced on the first poll.
     */
    static int retryCountdown = 60;


    /**
     * @param gateway 需要绑定的对象
     * @param handler ui的handler 如果成功，会向handler发送100，如果失败，向handler发送101，
     */
    public static void bindGateway(final Context context, final GatewayInfo gateway, final Handler handler) {
        if (SdkApplication.useIoteServer) {
            //使用轮询的方式，而不是http
            bindGatewayByPolling(context, gateway, handler);
        } else {
            //使用以往调接口的方式。
            new Thread() {
                @Override
                public void run() {
                    String userName = MyApplication.instance.getAccountKey();
                    final String request = ServerUrls.baseUrl + "IOTServer/devices/add?token=" + userName + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + gateway.getId();
                    try {
                        // HttpUtil.get returns its response directly, which is why the request
                        // runs on its own thread. Any exception, including a failed parse in
                        // toError, lands in the catch and is reported as 101 with the exception
                        // message.
                        Error error = ErrorUtils.toError(HttpUtil.get(request));
                        if (error.isOk()) {
                            // The gateway is marked bound (mode 3, isBind true, right flag "0")
                            // before the key fetch, so these fields stay set even if
                            // fetchGatewayKey returns null.
                            gateway.setMode(3);
                            gateway.isBind = true;
                            gateway.setRight_flag("0");
                            SystemClock.sleep(800);
                            final GatewayInfo info = AesPacketHelper.fetchGatewayKey(MyApplication.instance, gateway, userName);
                            // A null key result sends 101 but does not return: the analytics
                            // event, the list update and message 0 still follow, so the handler
                            // can receive 101 and then 0.
                            if (info != null) {
                                handler.sendEmptyMessage(100);
                                // The match uses equals, so currentGateway can be a separate
                                // instance; its flags and new key and IV are copied onto it
                                // explicitly.
                                if (MyApplication.instance.currentGateway != null && MyApplication.instance.currentGateway.equals(gateway)) {
                                    MyApplication.instance.currentGateway.isBind = true;
                                    MyApplication.instance.currentGateway.setRight_flag("0");
                                    MyApplication.instance.currentGateway.setNewIv(info.getNewIv());
                                    MyApplication.instance.currentGateway.setNewKey(info.getNewKey());
                                }
                                gateway.setNewIv(info.getNewIv());
                                gateway.setNewKey(info.getNewKey());
                            } else {
                                handler.sendEmptyMessage(101);
                            }
                            FlowerCollector.onEvent(context, AnalyticsEvents.bindingUnbinding);
                            bindInProgress = false;
                            // An equal entry already in gatewayList is replaced by this updated
                            // instance; otherwise saveGateway records it. Either way the gateway
                            // is removed from localGatewayList.
                            int index = MyApplication.instance.gatewayList.indexOf(gateway);
                            if (index != -1) {
                                MyApplication.instance.gatewayList.set(index, gateway);
                                MyApplication.instance.localGatewayList.remove(gateway);
                            } else {
                                MyApplication.instance.saveGateway(gateway);
                            }
                            MyApplication.instance.localGatewayList.remove(gateway);
                            handler.sendEmptyMessage(0);
                        } else {
                            bindInProgress = false;
                            Message message = Message.obtain();
                            message.what = 101;
                            Bundle bundle = new Bundle();
                            // On this path the server's error code, not a message, goes under
                            // "errorStr".
                            bundle.putString("errorStr", error.getErrorCode());
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindInProgress = false;
                        Message message = Message.obtain();
                        message.what = 101;
                        Bundle bundle = new Bundle();
                        bundle.putString("errorStr", e.getMessage());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
    }

    /**
     * Routes on useIoteServer like bindGateway; the HTTP branch runs on a new thread and sends 5
     * and then 0 on success, or 6 with "errorStr" on failure.
     */
    public static void unbindGateway(final Context context, final GatewayInfo gateway, final Handler handler) {

        if (SdkApplication.useIoteServer) {
            unbindGatewayOnline(context, gateway, handler);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String userName = MyApplication.instance.getAccountKey();
                        final String request = ServerUrls.baseUrl + "IOTServer/devices/del?token=" + userName + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + gateway.getId();
                        Error error = ErrorUtils.toError(HttpUtil.get(request));
                        if (error.isOk()) {
                            // A mode 2 gateway is simply removed from gatewayList. Any other mode
                            // is set to mode 1; if its right flag is not "0" it is also removed
                            // and passed to updateLocalGateway. A null right flag throws and is
                            // reported as 6.
                            if (gateway.getMode() == 2) {
                                MyApplication.instance.gatewayList.remove(gateway);
                            } else {
                                if (!gateway.getRight_flag().equals("0")) {
                                    MyApplication.instance.gatewayList.remove(gateway);
                                    MyApplication.instance.updateLocalGateway(gateway);
                                }
                                gateway.setMode(1);
                            }


                            gateway.setRight_flag("-1");
                            gateway.isBind = false;
                            // substring(8) keys the stored record by the id from its ninth
                            // character on; an id shorter than 8 characters throws and is reported
                            // as 6. When deleteById2 returns 1000, no analytics event and no 5 are
                            // sent, although the state changes above and message 0 below still
                            // happen.
                            if (GatewayKeyDao.getInstance(MyApplication.instance).deleteById2(gateway.getId().substring(8)) != 1000) {
                                FlowerCollector.onEvent(context, AnalyticsEvents.bindingUnbinding);
                                // Both branches send 5; the equality check only decides whether
                                // currentGateway's own right flag and isBind are cleared too.
                                if (MyApplication.instance.currentGateway != null && gateway.equals(MyApplication.instance.currentGateway)) {
                                    MyApplication.instance.currentGateway.setRight_flag("-1");
                                    MyApplication.instance.currentGateway.isBind = false;
                                    handler.sendEmptyMessage(5);
                                } else {
                                    handler.sendEmptyMessage(5);
                                }
                            }
                            unbindInProgress = false;
                            // The updated instance is written back only if it is still listed, so
                            // a gateway removed above stays removed.
                            int index = MyApplication.instance.gatewayList.indexOf(gateway);
                            if (index != -1) {
                                MyApplication.instance.gatewayList.set(index, gateway);
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            unbindInProgress = false;
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("errorStr", error.getErrorCode());
                            message.setData(bundle);
                            message.what = 6;
                            handler.sendMessage(message);
                        }
                        unbindInProgress = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        unbindInProgress = false;
                        Message message = Message.obtain();
                        message.what = 6;
                        Bundle bundle = new Bundle();
                        bundle.putString("errorStr", e.getMessage());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
    }

    /**
     * sendScene with the SDK's last message runs first, on the caller's thread; a worker thread
     * then asks the server up to 10 times, 1.5 s apart, whether the gateway is bound to the
     * account.
     */
    public static void bindGatewayByPolling(final Context context, final GatewayInfo gateway, final Handler handler) {
        DeviceController2.getInstance().sendScene(gateway, SdkApplication.getInstance().lastMessage);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Reset on each call; with 10 polls and 1500 ms sleeps, the loop spans about
                    // 15 seconds when no callback stops it.
                    retryCountdown = 10;
                    while (retryCountdown > 0) {
                        // Captures this poll's countdown value, since retryCountdown keeps
                        // changing while callbacks are pending; only the poll started at value 1
                        // reports the final failure.
                        final int attempt = retryCountdown;
                        IoteGatewayApi.checkGatewayBind(gateway.getId(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil2.logError("checkGateWayBindState:" + result);
                                ResponseMessage response = new Gson().fromJson(result, ResponseMessage.class);
                                // A successful response whose result is true ends polling by
                                // zeroing retryCountdown: after the current sleep the loop
                                // decrements it to -1 and exits.
                                if (response.isSuccess() && response.getResult().getAsBoolean()) {
                                    retryCountdown = 0;
                                    gateway.setMode(3);
                                    gateway.isBind = true;
                                    gateway.setRight_flag("0");
                                    bindInProgress = false;
                                    GatewayManager.getInstance().refreshGateways();
                                    // List handling matches the HTTP bind path, but here 100
                                    // follows it and no 0 is sent.
                                    int index = MyApplication.instance.gatewayList.indexOf(gateway);
                                    if (index != -1) {
                                        MyApplication.instance.gatewayList.set(index, gateway);
                                        MyApplication.instance.localGatewayList.remove(gateway);
                                    } else {
                                        MyApplication.instance.saveGateway(gateway);
                                    }
                                    MyApplication.instance.localGatewayList.remove(gateway);
                                    handler.sendEmptyMessage(100);
                                } else {
                                    // Negative answers on earlier polls are ignored; the failure
                                    // is reported once, with the server's error message, on the
                                    // poll whose captured value was 1.
                                    if (attempt <= 1) {
                                        bindInProgress = false;
                                        Message message = Message.obtain();
                                        message.what = 101;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("errorStr", response.getErrorMsg());
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                }
                            }

                            @Override
                            public void onError(AppException e) {
                                LogUtil2.logError(e.getMessage());
                                // A transport error stops polling at once and sends 101 without
                                // waiting for the remaining attempts.
                                retryCountdown = 0;
                                bindInProgress = false;
                                Message message = Message.obtain();
                                message.what = 101;
                                Bundle bundle = new Bundle();
                                bundle.putString("errorStr", e.getMessage());
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        });
                        sleep(1500);
                        retryCountdown--;
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep ends polling without resetting bindInProgress or
                    // sending any message.
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Performs the same list and flag changes as the HTTP unbind, inside the IoteGatewayApi
     * callback. The key delete uses the full id, and when currentGateway is the unbound gateway
     * and is in mode 2, MainServiceHelper.sendIdle is called before 5 is sent.
     */
    public static void unbindGatewayOnline(final Context context, final GatewayInfo gateway, final Handler handler) {
        IoteGatewayApi.removeGateway(gateway.getId(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
            @Override
            public void onSuccess(String result) {
                LogUtil2.logError("unBindGateWay 1：" + result);
                ResponseMessage response = new Gson().fromJson(result, ResponseMessage.class);
                if (response.isSuccess()) {
                    if (gateway.getMode() == 2) {
                        MyApplication.instance.gatewayList.remove(gateway);
                    } else {
                        if (!gateway.getRight_flag().equals("0")) {
                            MyApplication.instance.gatewayList.remove(gateway);
                            MyApplication.instance.updateLocalGateway(gateway);
                        }
                        gateway.setMode(1);
                    }


                    gateway.setRight_flag("-1");
                    gateway.isBind = false;
                    if (GatewayKeyDao.getInstance(MyApplication.instance).deleteById2(gateway.getId()) != 1000) {
                        FlowerCollector.onEvent(context, AnalyticsEvents.bindingUnbinding);
                        if (MyApplication.instance.currentGateway != null && gateway.equals(MyApplication.instance.currentGateway)) {
                            MyApplication.instance.currentGateway.setRight_flag("-1");
                            MyApplication.instance.currentGateway.isBind = false;
                            if (MyApplication.instance.currentGateway.getMode() == 2) {
                                MainServiceHelper.getInstance(context).sendIdle();
                            }
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                    unbindInProgress = false;
                    int index = MyApplication.instance.gatewayList.indexOf(gateway);
                    if (index != -1) {
                        MyApplication.instance.gatewayList.set(index, gateway);
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    unbindInProgress = false;
                    Message message1 = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorStr", response.getErrorCode());
                    message1.setData(bundle);
                    message1.what = 6;
                    handler.sendMessage(message1);
                }
            }

            @Override
            public void onError(AppException e) {
                // Transport errors send 6 with the exception message under "errorStr".
                LogUtil2.logError("unBindGateWay 2：" + e.getMessage());
                unbindInProgress = false;
                Message message = Message.obtain();
                message.what = 6;
                Bundle bundle = new Bundle();
                bundle.putString("errorStr", e.getMessage());
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });

    }


}
