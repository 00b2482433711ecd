/*
 * Maps devices, scene names and area names to drawable resource ids. For a device,
 * getDeviceIconRes tests its type code and attached object in a fixed order. Some types read
 * on/off through DeviceUtils.isDeviceOn and others read the raw status, and a device that matches
 * no case gets an icon chosen by on state and dimmability. Scene and area names are matched by
 * substring against keyword arrays from string resources; the first matching category in a fixed
 * order wins, and the result is an IconBase holding a normal and a pressed resource id.
 */
package cn.calvito.lskj.utils;

import android.content.Context;
import android.content.res.Resources;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.base.IconBase;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.yk.YkConstants;
import com.calvito.lskj_base.yk.scene.YKinfo;

/**
 * 图标资源解析工具类
 * 负责根据设备信息、场景名称等返回对应的图标资源
 */
public class IconResolver {

    /**
     * 根据设备信息获取对应的图标资源ID
     *
     * @param device 设备信息
     * @return 图标资源ID
     */
    public static int getDeviceIconRes(DeviceInfo device) {
        // 默认图标（未知状态）
        int iconRes = R.drawable.btn_lightrgb_a;

        if (device != null) {
            // 未知类型设备
            if (device.getType() == null) {
                // A device with no type code gets the off dimmable-light icon at once, without any
                // further checks.
                return R.drawable.btn_lightrgb_a;
            }

            // 风扇灯
            if (device.getType().equals("12")) {
                // Fan lamp icons follow isDeviceOn, which for this type reads only the status
                // code.
                return DeviceUtils.isDeviceOn(device) ? R.drawable.btn_fanlamp_b : R.drawable.btn_fanlamp_a;
            }
            // 0E设备
            else if (device.getType().toUpperCase().equals("0E")) {
                // Here the on state picks btn_ws_a and off picks btn_ws_b, the reverse of the a/b
                // order used for the fan lamp.
                return DeviceUtils.isDeviceOn(device) ? R.drawable.btn_ws_a : R.drawable.btn_ws_b;
            }
            // 安防灯
            else if (device.getType().toUpperCase().equals("0C")) {
                // The security light follows isDeviceOn the same way, with _a for on and _b for
                // off.
                return DeviceUtils.isDeviceOn(device)
                        ? R.drawable.btn_security_lights_a
                        : R.drawable.btn_security_lights_b;
            }
            // 0F设备
            else if (device.getType().toUpperCase().equals("0F")) {
                // This type and the switch-like types below skip isDeviceOn. A status of exactly
                // "02" selects the first icon, any other status selects the second, and a null
                // status throws.
                return device.getStatus().equals("02") ? R.drawable.btn_switch_a : R.drawable.btn_switch_b;
            }
            // 开关面板类设备
            else if (device.getType().toUpperCase().equals("B1") || device.getType().toUpperCase().equals("B4")) {
                int[] switchIcons = {R.drawable.btn_switch_a, R.drawable.btn_switch_b};

                // 根据名称首字符选择特定图标
                if (device.getName() != null && device.getName().length() > 1 && Character.isDigit(device.getName().charAt(0))) {
                    if (device.getName().charAt(0) == '3') {
                        switchIcons = new int[]{R.drawable.ic_switch_light_on, R.drawable.ic_switch_light_off};
                    } else if (device.getName().charAt(0) == '1') {
                        switchIcons = new int[]{R.drawable.ic_switch_other_on, R.drawable.ic_switch_other_off};
                    }
                }
                return device.getStatus().equals("02") ? switchIcons[0] : switchIcons[1];
            }
            // 窗帘
            else if (device.getType().toUpperCase().equals("B0")) {
                return device.getStatus().equals("02") ? R.drawable.ic_curtain_a : R.drawable.ic_curtain_b;
            }
            // B2开关
            else if (device.getType().toUpperCase().equals("B2")) {
                return device.getStatus().equals("02")
                        ? R.drawable.ic_tough_switch_icon_on
                        : R.drawable.ic_tough_switch_icon_off;
            }
            // 遥控设备
            else if (device.getObject() != null && device.getObject() instanceof YKinfo) {
                // Reached only for type codes not handled above, so the attached object decides
                // the icon: TYPE_AIR and TYPE_TV get their own drawables, and any other YKinfo
                // type gets yk_other_app.
                YKinfo ykInfo = (YKinfo) device.getObject();
                if (ykInfo.getType() == YkConstants.TYPE_AIR) {
                    return R.drawable.yk_air_app;
                } else if (ykInfo.getType() == YkConstants.TYPE_TV) {
                    return R.drawable.yk_tv_app;
                } else {
                    return R.drawable.yk_other_app;
                }
            }
            // 根据设备名首字符数字选择图标
            else if (device.getName() != null && !device.getName().isEmpty()
                    && Character.isDigit(device.getName().charAt(0))) {
                // Only the first character is parsed. Digit 0 skips this branch and falls through
                // to the default choice below; digits 1 to 9 go to getDigitIconRes, so a name "5
                // Lamp" that is on gives btn_use_5_a.
                int digit = Integer.valueOf(device.getName().substring(0, 1));
                if (digit != 0) {
                    return getDigitIconRes(digit, DeviceUtils.isDeviceOn(device));
                }
            }
        }

        // 根据开关状态和可调光性决定图标
        if (DeviceUtils.isDeviceOn(device)) {
            iconRes = DeviceUtils.isDimmable(device) ? R.drawable.btn_lightrgb_b : R.drawable.btn_light;
        } else if (DeviceUtils.isDimmable(device)) {
            iconRes = R.drawable.btn_lightrgb_a;
        }

        return iconRes;
    }

    /**
     * 根据数字获取使用图标
     *
     * @param digit 数字1-9
     * @param isOn  是否开启状态
     * @return 图标资源ID
     */
    private static int getDigitIconRes(int digit, boolean isOn) {
        // Both arrays are indexed directly by digit, so valid input is 0 to 9. Index 0 holds the
        // plain light icons, which getDeviceIconRes never requests because it skips digit 0.
        int[] onIcons = {
                R.drawable.btn_light,
                R.drawable.btn_use_1_a,
                R.drawable.btn_use_2_a,
                R.drawable.btn_use_3_a,
                R.drawable.btn_use_4_a,
                R.drawable.btn_use_5_a,
                R.drawable.btn_use_6_a,
                R.drawable.btn_use_7_a,
                R.drawable.btn_use_8_a,
                R.drawable.btn_use_9_a
        };
        int[] offIcons = {
                R.drawable.btn_lightrgb_a,
                R.drawable.btn_use_1_b,
                R.drawable.btn_use_2_b,
                R.drawable.btn_use_3_b,
                R.drawable.btn_use_4_b,
                R.drawable.btn_use_5_b,
                R.drawable.btn_use_6_b,
                R.drawable.btn_use_7_b,
                R.drawable.btn_use_8_b,
                R.drawable.btn_use_9_b
        };
        return isOn ? onIcons[digit] : offIcons[digit];
    }

    /**
     * 根据场景名称获取对应的图标
     *
     * @param context   上下文
     * @param sceneName 场景名称（会转为小写匹配）
     * @return 图标信息对象，包含普通状态和按下状态的资源ID
     */
    public static IconBase getSceneIconRes(Context context, String sceneName) {
        IconBase iconBase = new IconBase();
        // A null sceneName throws at toLowerCase. Only the name is lower-cased, so a resource
        // keyword containing upper-case letters can never match.
        Resources res = context.getResources();

        // 转为小写以便不区分大小写匹配
        String nameLower = sceneName.toLowerCase();

        // 生日场景
        if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_birthday))) {
            // Categories are tested top to bottom and the first hit wins, so a name containing
            // both a birthday and a home keyword gets the birthday icons.
            iconBase.setResId_normol(R.drawable.btn_birthday_a);
            iconBase.setResId_press(R.drawable.btn_birthday_b);
        }
        // 起床场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_gm))) {
            iconBase.setResId_normol(R.drawable.btn_gm_a);
            iconBase.setResId_press(R.drawable.btn_gm_b);
        }
        // 回家场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_home))) {
            iconBase.setResId_normol(R.drawable.btn_home_a);
            iconBase.setResId_press(R.drawable.btn_home_b);
        }
        // 旅程场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_journey))) {
            iconBase.setResId_normol(R.drawable.btn_journey_a);
            iconBase.setResId_press(R.drawable.btn_journey_b);
        }
        // 离开场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_leave))) {
            iconBase.setResId_normol(R.drawable.btn_leave_a);
            iconBase.setResId_press(R.drawable.btn_leave_b);
        }
        // 接收场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_receive))) {
            iconBase.setResId_normol(R.drawable.btn_receive_a);
            iconBase.setResId_press(R.drawable.btn_receive_b);
        }
        // 浪漫场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_romantic))) {
            iconBase.setResId_normol(R.drawable.btn_romantic_a);
            iconBase.setResId_press(R.drawable.btn_romantic_b);
        }
        // 安全场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_safe))) {
            iconBase.setResId_normol(R.drawable.btn_safe_a);
            iconBase.setResId_press(R.drawable.btn_safe_b);
        }
        // 睡眠场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_sleep))) {
            iconBase.setResId_normol(R.drawable.btn_sleep_a);
            iconBase.setResId_press(R.drawable.btn_sleep_b);
        }
        // small 场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_small))) {
            iconBase.setResId_normol(R.drawable.btn_small_a);
            iconBase.setResId_press(R.drawable.btn_small_b);
        }
        // 哺乳场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_suckle))) {
            iconBase.setResId_normol(R.drawable.btn_suckle_a);
            iconBase.setResId_press(R.drawable.btn_suckle_b);
        }
        // 电影场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_movie))) {
            iconBase.setResId_normol(R.drawable.btn_movie_a);
            iconBase.setResId_press(R.drawable.btn_movie_b);
        }
        // 派对场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_party))) {
            iconBase.setResId_normol(R.drawable.btn_party_a);
            iconBase.setResId_press(R.drawable.btn_party_b);
        }
        // 阅读场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_read))) {
            iconBase.setResId_normol(R.drawable.btn_read_a);
            iconBase.setResId_press(R.drawable.btn_read_b);
        }
        // bc 场景
        else if (containsAnyKeyword(nameLower, res.getStringArray(R.array.scene_bc))) {
            iconBase.setResId_normol(R.drawable.btn_bc_a);
            iconBase.setResId_press(R.drawable.btn_bc_b);
        }
        // 默认场景图标
        else {
            // Unlike the categories above, the default uses the _b drawable as normal and the _a
            // drawable as pressed.
            iconBase.setResId_normol(R.drawable.ic_scene_default_b);
            iconBase.setResId_press(R.drawable.ic_scene_default_a);
        }

        return iconBase;
    }

    /**
     * 检查字符串是否包含关键词数组中的任意一个关键字
     */
    private static boolean containsAnyKeyword(String text, String[] keywords) {
        // Tests each keyword in turn as a plain substring and stops at the first hit; an empty
        // keyword array gives false. If an array held "party", the name "my party" would match on
        // it.
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据分区/房间名称获取对应的图标
     *
     * @param context 上下文
     * @param areaName 分区名称（按原样匹配，不转换大小写）
     * @return 图标信息对象，包含普通状态和按下状态的资源ID
     */
    public static IconBase getAreaIconRes(Context context, String areaName) {
        IconBase iconBase = new IconBase();
        // Unlike scene names, areaName is matched case-sensitively as given, and a null name
        // throws once a keyword is tested.
        Resources res = context.getResources();

        // bc 区域
        if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_bc))) {
            // As with scenes, order decides: the first array with a hit sets both ids, so a name
            // matching bc and kc keywords gets the bc pair.
            iconBase.setResId_normol(R.drawable.btn_bc_a);
            iconBase.setResId_press(R.drawable.btn_bc_b);
        }
        // br 区域
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_br))) {
            iconBase.setResId_normol(R.drawable.btn_br);
            iconBase.setResId_press(R.drawable.btn_br_a);
        }
        // dr 区域
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_dr))) {
            iconBase.setResId_normol(R.drawable.btn_dr);
            iconBase.setResId_press(R.drawable.btn_dr_a);
        }
        // gr 区域
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_gr))) {
            iconBase.setResId_normol(R.drawable.btn_gr);
            iconBase.setResId_press(R.drawable.btn_gr_b);
        }
        // kc 区域
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_kc))) {
            iconBase.setResId_normol(R.drawable.btn_kc);
            iconBase.setResId_press(R.drawable.btn_kc_a);
        }
        // lr 区域
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_lr))) {
            iconBase.setResId_normol(R.drawable.btn_lr);
            iconBase.setResId_press(R.drawable.btn_lr_a);
        }
        // mb 区域
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_mb))) {
            iconBase.setResId_normol(R.drawable.btn_mb);
            iconBase.setResId_press(R.drawable.btn_mb_a);
        }
        // sb 区域（使用 gr 图标）
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_sb))) {
            // The sb category reuses the btn_gr normal drawable but pairs it with btn_gr_a as
            // pressed, while gr itself uses btn_gr_b.
            iconBase.setResId_normol(R.drawable.btn_gr);
            iconBase.setResId_press(R.drawable.btn_gr_a);
        }
        // 走廊（使用 sb 图标）
        else if (containsAnyKeyword(areaName, res.getStringArray(R.array.area_corridor))) {
            // Corridor names take the btn_sb pair.
            iconBase.setResId_normol(R.drawable.btn_sb);
            iconBase.setResId_press(R.drawable.btn_sb_a);
        }
        // 默认图标
        else {
            // The area default keeps the a-then-b order, the opposite of the scene default.
            iconBase.setResId_normol(R.drawable.ic_area_default_a);
            iconBase.setResId_press(R.drawable.ic_area_default_b);
        }

        return iconBase;
    }

}
