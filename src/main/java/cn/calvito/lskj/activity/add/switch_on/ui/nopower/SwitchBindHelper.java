/*
 * Resolves the stored binding code of a no-power switch key into a display name and writes it into
 * a TextView. The four-character code is split into a two-character type prefix and a
 * two-character address. The prefix picks either a search of the caller's device list or a search
 * of one of the application's two scene lists. The boolean result lets the switch screens decide
 * whether to style the key as bound.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;

import java.util.ArrayList;

public class SwitchBindHelper {

    // Shows the name of the device ("02..") or scene ("01..") a switch key is bound to; false if unbound or not found
    public static boolean showBoundName(TextView bindText, String device, ArrayList<DeviceInfo> allDevices){
        SceneInfo sceneInfo;
        int index;
        // "02FF" returns false before any parsing; a code shorter than four characters would throw
        // at substring, and a null code throws at equals.
        if (!device.equals("02FF")) {
            String deviceType = device.substring(0,2);
            String deviceAddr = device.substring(2,4);
            if (deviceType.equals("02")) {
                for (DeviceInfo deviceInfo : allDevices) {
                    // Matches the address against each device's sn in list order, so the first
                    // device with that sn wins and later duplicates are never shown.
                    if (deviceAddr.equals(deviceInfo.getSn())) {
                        String name = DeviceUtils.getDisplayName(deviceInfo);
                        bindText.setText(name);
                        return true;
                    }
                }
                return false;
            } else {
                if (deviceType.equals("01")) {
                    sceneInfo = new SceneInfo();
                    sceneInfo.setNum(deviceAddr);
                    // The address is parsed as hex and the scene list is chosen by it, e.g. "21"
                    // gives 33 and searches sceneList, "20" gives 32 and searches sceneBackupList;
                    // a non-hex address throws NumberFormatException.
                    if (Integer.parseInt(deviceAddr, 16) > 32) {
                        // indexOf compares with equals, so the probe built above finds a scene
                        // only as far as SceneInfo equality looks at the number alone.
                        index = SdkApplication.instance.sceneList.indexOf(sceneInfo);
                        if (index != -1) {
                            sceneInfo = SdkApplication.instance.sceneList.get(index);
                            String name = sceneInfo.getName();
                            bindText.setText(name);
                            return true;
                        }
                    } else {
                        index = SdkApplication.instance.sceneBackupList.indexOf(sceneInfo);
                        if (index != -1) {
                            sceneInfo = SdkApplication.instance.sceneBackupList.get(index);
                            String name = sceneInfo.getName();
                            bindText.setText(name);
                            return true;
                        }
                    }
                    return false;
                }else return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Delegates unchanged to showBoundName, so both names give the same result and side effects.
     */
    public static boolean bindName(TextView bindText, String device, ArrayList<DeviceInfo> allDevices) {
        return showBoundName(bindText, device, allDevices);
    }
}
