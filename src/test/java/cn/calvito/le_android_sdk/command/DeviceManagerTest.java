/*
 * Feeds gateway list replies to DeviceManager as encrypted packets and checks the lists they leave
 * in SdkApplication. receive seals each text with the current gateway's key from SdkTestSupport,
 * so the data goes through the same decrypt-and-parse path as data from a real gateway. Two /C150
 * and two /C151 texts are sent. The test expects them to give two devices, one group, one backup
 * scene with two lamps and one scene. The "81" entry lands in groupDeviceList, not in deviceList.
 */
package cn.calvito.le_android_sdk.command;

import static org.junit.Assert.assertEquals;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class DeviceManagerTest {
    /**
     * Runs at construction, which sets currentGateway before receive uses its key.
     */
    private ServiceController<MainService> service = SdkTestSupport.startSdk();

    @After
    public void stop() {
        service.destroy();
    }

    private void receive(String text) {
        // AesPacketHelper.buildPacket needs the gateway whose key handleRawData decrypts with, so
        // both use currentGateway.
        DeviceManager.getInstance().handleRawData(
                AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway, text));
    }

    @Test
    public void pagedListsBecomeDeviceAndSceneLists() {
        receive("/C150/1,01-A1B2C3D4-03-1-02006480400000000000000000000000-0000-0000-客厅灯,"
                + "02-A1B2C3D5-08-0-01003280400000000000000000000000-0000-0000-卧室灯");
        receive("/C151/0,81-A1B2C3D6-B0-1-01000000000000000000000000000000-0000-0000-窗帘组");
        receive("/C150/8,01-0102-0000-0000-回家");
        receive("/C151/7,21-01-0700-2200-客厅-7F00");

        SdkApplication app = SdkApplication.instance;
        assertEquals(2, app.deviceList.size());
        assertEquals("客厅灯", app.deviceList.get(0).getName());
        assertEquals("02", app.deviceList.get(0).getStatus());
        assertEquals(100, app.deviceList.get(0).getBrightness());
        assertEquals("卧室灯", app.deviceList.get(1).getName());
        assertEquals(1, app.groupDeviceList.size());
        assertEquals(1, app.sceneBackupList.size());
        assertEquals("回家", app.sceneBackupList.get(0).getName());
        assertEquals(2, app.sceneBackupList.get(0).getLampList().size());
        assertEquals(1, app.sceneList.size());
        assertEquals("0700", app.sceneList.get(0).getOpenTime());
    }
}
