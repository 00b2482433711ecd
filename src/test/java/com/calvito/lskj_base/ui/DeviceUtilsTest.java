/*
 * Checks the device helpers the lists use: moving online devices to the front, building the
 * per-device settings key from the current gateway's id and the sn, and turning a stored name into
 * the name shown, including unnamed devices.
 */
package com.calvito.lskj_base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lists show online devices first; names lose their icon digit; per-device settings are kept
 * under "gateway:sn:".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class DeviceUtilsTest {

    /**
     * Builds a DeviceInfo with just sn, name and online state set.
     */
    private static DeviceInfo device(String sn, String name, int onLine) {
        DeviceInfo info = new DeviceInfo();
        info.setSn(sn);
        info.setName(name);
        info.setOnLine(onLine);
        return info;
    }

    private static List<String> sns(List<DeviceInfo> devices) {
        List<String> sns = new ArrayList<>();
        for (DeviceInfo info : devices) {
            sns.add(info.getSn());
        }
        return sns;
    }

    @Test
    public void onlineDevicesComeFirstInTheirOrder() {
        // Only onLine 1 counts as online: 02 and 04 move to the front, while 01, 03 and 05, with 0
        // or 2, keep their order behind them.
        List<DeviceInfo> devices = Arrays.asList(device("01", "a", 0), device("02", "b", 1),
                device("03", "c", 2), device("04", "d", 1), device("05", "e", 0));
        List<DeviceInfo> sorted = DeviceUtils.sortOnlineFirst(devices);
        assertEquals(Arrays.asList("02", "04", "01", "03", "05"), sns(sorted));
        // A new list is returned and the input keeps its order.
        assertNotSame(devices, sorted);
        assertEquals(Arrays.asList("01", "02", "03", "04", "05"), sns(devices));
        // The other names sort the same way.
        assertEquals(sns(sorted), sns(DeviceListUtils.sortOnlineFirst(devices)));
        assertEquals(sns(sorted), sns(DeviceSortUtils.sortOnlineFirst(devices)));
    }

    @Test
    public void deviceKeyIsGatewayThenSn() {
        GatewayInfo gateway = new GatewayInfo();
        gateway.setId("0123456789ABCDEF");
        // currentGateway is shared on the application instance; the key takes its id, then the sn,
        // each followed by a colon.
        SdkApplication.getInstance().currentGateway = gateway;
        assertEquals("0123456789ABCDEF:0A:", DeviceUtils.getDeviceKey(device("0A", "1灯", 1)));
    }

    @Test
    public void displayNameDropsTheIconDigit() {
        Context context = RuntimeEnvironment.getApplication();
        // A leading digit is dropped; a name without one is unchanged.
        assertEquals("客厅灯", DeviceNameUtils.getDeviceDisplayName(context, device("0A", "3客厅灯", 1)));
        assertEquals("客厅灯", DeviceNameUtils.getDeviceDisplayName(context, device("0A", "客厅灯", 1)));
        // A name of one digit alone stays as it is, and a null name comes back as the text "null".
        assertEquals("3", DeviceNameUtils.getDeviceDisplayName(context, device("0A", "3", 1)));
        assertEquals("null", DeviceNameUtils.getDeviceDisplayName(context, device("0A", null, 1)));
    }

    @Test
    public void unnamedDevicesAreNamedFromTheirSn() {
        Context context = RuntimeEnvironment.getApplication();
        // "?" is unnamed: a one-byte sn gives the unknown-name text and the sn in decimal, a
        // longer sn is the all-lamp device.
        assertEquals("未知名称26", DeviceNameUtils.getDeviceDisplayName(context, device("1A", "0?", 1)));
        assertEquals("全部灯光", DeviceNameUtils.getDeviceDisplayName(context, device("FFFF", "?", 1)));
    }
}
