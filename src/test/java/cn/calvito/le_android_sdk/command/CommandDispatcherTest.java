/*
 * Passes one /C002 command text straight to CommandDispatcher and checks that only the device
 * whose sn it names changes. The service field starts the SDK through SdkTestSupport when each
 * test instance is built, and stop() destroys it afterwards. The two devices start out the same,
 * with status "01" and brightness 10, so any change shows. The test expects the text to set device
 * "02" to status "02" and brightness 100, and device "01" keeps its values.
 */
package cn.calvito.le_android_sdk.command;

import static org.junit.Assert.assertEquals;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class CommandDispatcherTest {
    /**
     * Runs at construction, so the SDK and the current gateway are ready before the test method
     * starts.
     */
    private ServiceController<MainService> service = SdkTestSupport.startSdk();

    @After
    public void stop() {
        service.destroy();
    }

    private static DeviceInfo lamp(String sn) {
        DeviceInfo lamp = new DeviceInfo();
        lamp.setSn(sn);
        lamp.setType("03");
        lamp.setStatus("01");
        lamp.setBrightness(10);
        return lamp;
    }

    @Test
    public void c002EchoUpdatesTheNamedDevice() {
        SdkApplication.instance.deviceList.add(lamp("01"));
        SdkApplication.instance.deviceList.add(lamp("02"));

        CommandDispatcher.getInstance().handleCommand("/C002/02-03-020064XXXXXXXXXXXXXXXXXXXXXXXXXX");

        // Index 1 is device "02", given the order of the two adds above.
        DeviceInfo named = SdkApplication.instance.deviceList.get(1);
        assertEquals("02", named.getStatus());
        assertEquals(100, named.getBrightness());
        assertEquals("01", SdkApplication.instance.deviceList.get(0).getStatus());
        assertEquals(10, SdkApplication.instance.deviceList.get(0).getBrightness());
    }
}
