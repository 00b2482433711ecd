package cn.calvito.lskj.activity.sensor;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.security.StandInHome;

/** The gateway's temperature/humidity sensor 87 as the tests have it report. */
public class SensorTestData {
    /**
     * Sensor 87 reports this temperature (0x1905: 25.5 °C), humidity 0x3C.05 (60.5 %), thresholds
     * 30 °C and 70 %, no links, spacers 0; the test waits until the phone has it.
     */
    public static void report(StandInHome home, String temperature) {
        home.gateway().report("87", "01" + temperature + "3C05" + "0000" + "1E46" + "FFFF" + "FFFF" + "00");
        assertTrue(waitFor(() -> temperature(temperature)));
    }

    private static boolean temperature(String field) {
        for (DeviceInfo d : SdkApplication.instance.sensorDeviceList) {
            if (d.getSn().equals("87")) {
                return d.getControlStr32().substring(2, 6).equals(field);
            }
        }
        return false;
    }
}
