/*
 * Turns a switch's stored control string into per-key binding codes, and those codes into readable
 * names. getKeyCodes slices the control string into four-character codes. resolveLinkNames maps
 * each code through resolveLinkName, which treats the first two characters as the target kind and
 * the next two as the identifier to look up in the app-wide device or scene lists. Codes that
 * match nothing resolve to an empty string.
 */
package cn.calvito.lskj.activity.add.switch_on.linkage;

import android.app.Activity;
import android.content.Intent;

import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.activity.add.switch_on.ui.key_86.SwitchwKey86Activity;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchLinkUtil
{
    // 通过绑定值，获取绑定设备名字
    private static String resolveLinkName(String code)
    {
        String linkName = "";
        // The code "02FF" resolves to an empty name without any lookup.
        if (code.equals("02FF"))
        {
            return linkName;
        }
        String type = code.substring(0, 2);
        String num = code.substring(2, 4);
        // Example: "0205" has kind "02" and is matched against devices whose getSn() is "05". Any
        // other kind, such as "0105", is matched against scenes numbered "05".
        if (type.equals("02"))
        {
            List<DeviceInfo> devices = new ArrayList<>();
            devices.addAll(SdkApplication.getInstance().deviceList);
            devices.addAll(SdkApplication.getInstance().offlineDeviceList);
            devices.addAll(SdkApplication.getInstance().roomDeviceList);
            devices.addAll(SdkApplication.getInstance().groupDeviceList);
            return findDeviceName(num, devices);
        }
        else
        {
            // 场景
            List<SceneInfo> scenes = new ArrayList<>();
            scenes.addAll(SdkApplication.getInstance().sceneList);
            scenes.addAll(SdkApplication.getInstance().sceneBackupList);
            return findSceneName(num, scenes);
        }
    }

    private static String findDeviceName(String mac, List<DeviceInfo> list)
    {
        String name = "";
        for (int i = 0; i < list.size(); i++)
        {
            DeviceInfo item = list.get(i);
            // The first match wins, and later entries with the same identifier are ignored.
            if (mac.equals(item.getSn()))
            {
                name = DeviceUtils.getDisplayName(item);
                // A "?" placeholder display name is replaced by the unknown-name string followed
                // by the identifier run through DeviceUtils.parseHex.
                if ("?".equals(name))
                {
                    name = SdkApplication.getInstance().getBaseContext().getString(R.string.unkownname) + DeviceUtils.parseHex(mac);
                }
                break;
            }
        }
        return name;
    }

    /**
     * 获取面板各按键的绑定码
     *
     * @param switchInfo 面板设备
     * @param keyCount   按键数目
     * @return 每个按键的绑定码
     */
    public static List<String> getKeyCodes(DeviceInfo switchInfo, int keyCount)
    {
        List<String> keyCodes = new ArrayList<>();
        for (int i = 0; i < keyCount; i++)
        {
            // Skips the first two characters, then takes four per key: key 0 is [2,6) and key 1 is
            // [6,10). Three keys need at least 14 characters.
            keyCodes.add(switchInfo.getControlStr32().substring(i * 4 + 2, (i + 1) * 4 + 2));
        }
        return keyCodes;
    }

    /**
     * 将绑定信息解析为设备和场景名称
     *
     * @param codes 绑定码
     * @return 对应设备和场景名称
     */
    public static List<String> resolveLinkNames(List<String> codes)
    {
        List<String> resolves = new ArrayList<>();
        for (String code : codes)
        {
            resolves.add(resolveLinkName(code));
        }
        return resolves;
    }

    public static void openKeyActivity(DeviceInfo curSwitch, Activity context)
    {

        Intent intent = new Intent(context, SwitchwKey86Activity.class);
        // The device travels as a serializable extra under "deviceInfo", which
        // SwitchwKey86Activity reads back.
        intent.putExtra("deviceInfo", curSwitch);
        context.startActivity(intent);
    }

    private static String findSceneName(String mac, List<SceneInfo> list)
    {
        String name = "";
        for (int i = 0; i < list.size(); i++)
        {
            SceneInfo item = list.get(i);
            if (mac.equals(item.getNum()))
            {
                name = item.getName();
                break;
            }
        }
        return name;
    }
}
