/*
 * Extends the Gizwits GizWifiDeviceListener and overrides four callbacks with empty bodies, so an
 * instance ignores events for received data, product updates, hardware info and exiting production
 * testing. Any other callbacks are inherited unchanged.
 */
package com.zalsatec.sdk.lskj.device;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 空的监听类，这些方法里什么也不做。
 */
public class EmptyDeviceListener extends GizWifiDeviceListener {
	@Override
	public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
	}
	@Override
	public void didUpdateProduct(GizWifiErrorCode result, GizWifiDevice device, String productKey) {
	}
	@Override
	public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
	}
	@Override
	public void didExitProductionTesting(GizWifiErrorCode result, GizWifiDevice device) {
	}
}
