package cn.calvito.le_android_sdk.listener;

import cn.calvito.le_android_sdk.entity.GatewayInfo;

import java.util.ArrayList;

/**
 * Told when a gateway search ends: the known gateways, those found only on the LAN, and the
 * remote (M3) ones.
 */
public interface GatewayListener {
    void onGatewaysLoaded(ArrayList<GatewayInfo> gateways, ArrayList<GatewayInfo> localGateways,
                          ArrayList<GatewayInfo> remoteGateways);
}
