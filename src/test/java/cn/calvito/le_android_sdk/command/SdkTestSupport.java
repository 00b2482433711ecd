package cn.calvito.le_android_sdk.command;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.HexUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the SDK as the app does: SdkApplication, then MainService, which gives every SDK
 * singleton its Handler (under Robolectric startService creates no service). The current gateway
 * is a bound one with its own key and no TCP link, so the SDK's own sends are dropped.
 */
class SdkTestSupport {

    static ServiceController<MainService> startSdk() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        GatewayInfo gateway = new GatewayInfo();
        gateway.setId("0123456789ABCDEF");
        gateway.setIp("127.0.0.1");
        gateway.setNewKey(HexUtil.hexToBytes("00112233445566778899AABBCCDDEEFF"));
        gateway.setNewIv(HexUtil.hexToBytes("0F0E0D0C0B0A09080706050403020100"));
        gateway.setBind(true);
        SdkApplication.instance.currentGateway = gateway;
        return service;
    }
}
