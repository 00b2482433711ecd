/*
 * Maps devices, areas and scenes to drawable resource IDs. getDeviceIcon branches on the device's
 * type code, then on its status, name or control string, and ends at a digit-indexed button icon
 * or a generic light icon; on/off state comes from DeviceStateUtils. The area and scene methods
 * test a name against keyword string arrays from the app resources, in a fixed order, with a
 * case-insensitive substring check. They return a pair of icons.
 */
package com.calvito.lskj_base.ui;

import android.content.res.Resources;

import com.calvito.lskj_base.R;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

/**
 * 描述：设备、区域、场景的图标
 */
public class DeviceIconUtils {

  /**
   * Picks from two parallel ten-entry tables by index, so num must be 0 to 9. getDeviceIcon passes
   * the name's first digit, so "4Desk" while on gives btn_use_4_a.
   */
  private static  int selectButtonIcon(int num, boolean isOn) {
        int[] image_on = {R.drawable.btn_light, R.drawable.btn_use_1_a, R.drawable.btn_use_2_a, R.drawable.btn_use_3_a, R.drawable.btn_use_4_a, R.drawable.btn_use_5_a, R.drawable.btn_use_6_a, R.drawable.btn_use_7_a, R.drawable.btn_use_8_a, R.drawable.btn_use_9_a};
        int[] image_off = {R.drawable.btn_lightrgb_a, R.drawable.btn_use_1_b, R.drawable.btn_use_2_b, R.drawable.btn_use_3_b, R.drawable.btn_use_4_b, R.drawable.btn_use_5_b, R.drawable.btn_use_6_b, R.drawable.btn_use_7_b, R.drawable.btn_use_8_b, R.drawable.btn_use_9_b};
        if (isOn) {
            return image_on[num];
        } else {
            return image_off[num];
        }
    }
    /**
     * Type-specific branches return early; other types go on to the digit-prefix check and then
     * the final light icon.
     */
    public static int getDeviceIcon(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {

            // A null type is handled first because every branch below calls toUpperCase on it.
            if (deviceInfo.getType() == null) {
                return DeviceStateUtils.isOn(deviceInfo) ? R.drawable.btn_lightrgb_a : R.drawable.btn_lightrgb_a;
            }

            // Type "12" is compared as is, while later types are upper-cased first, so "0e" and
            // "0E" both match the next branch.
            if ("12".equals(deviceInfo.getType())) {
                return DeviceStateUtils.isOn(deviceInfo) ? R.drawable.btn_fanlamp_b : R.drawable.btn_fanlamp_a;
            } else if ("0E".equals(deviceInfo.getType().toUpperCase())) {
                return DeviceStateUtils.isOn(deviceInfo) ? R.drawable.btn_ws_a : R.drawable.btn_ws_b;
            } else if ("0C".equals(deviceInfo.getType().toUpperCase())) {
                return DeviceStateUtils.isOn(deviceInfo) ? R.drawable.btn_security_lights_a : R.drawable.btn_security_lights_b;
            } else if ("C2".equals(deviceInfo.getType().toUpperCase())) {
                // Type C2 always gets the same icon, whatever its state.
                return R.drawable.ic_temp_humsd;
            } else if ("B3".equals(deviceInfo.getType().toUpperCase())) {
                int[] voice_light_img = null;
                // Characters 2 and 3 of the control string pick a two-icon pair, so the string
                // needs at least four characters. Index 0 of the pair is shown when status is
                // "02", index 1 otherwise.
                String mark = deviceInfo.getControlStr32().substring(2, 4);
                if (mark.equals("01")) {
                    // 语音灯
                    voice_light_img = new int[]{R.drawable.ic_light_voice_warn_a, R.drawable.ic_light_voice_warn_b};
                } else if (mark.equals("02")) {
                    // 气阀
                    voice_light_img = new int[]{R.drawable.ic_valve_a, R.drawable.ic_valve_b};
                } else {
                    // 其他
                    voice_light_img = new int[]{R.drawable.ic_other_device_a, R.drawable.ic_other_device_b};
                }

                return "02".equals(deviceInfo.getStatus()) ? voice_light_img[0] : voice_light_img[1];

            } else if ("0F".equals(deviceInfo.getType().toUpperCase()) || "B4".equals(deviceInfo.getType().toUpperCase())) {
                // Types 0F and B4 share one switch pair chosen only by status "02", not by isOn.
                return "02".equals(deviceInfo.getStatus()) ? R.drawable.btn_switch_a : R.drawable.btn_switch_b;
            }else if ("B1".equals(deviceInfo.getType().toUpperCase())) {
                // This default pair is replaced when the name has more than one character and
                // starts with '3' or '1'. For example, "3Porch" with status "02" gives
                // ic_switch_light_on.
                int[] switch_img = {R.drawable.btn_switch_a, R.drawable.btn_switch_b};
                if (deviceInfo.getName() != null && deviceInfo.getName().length() >1) {
                    if (Character.isDigit(deviceInfo.getName().charAt(0))) {
                        //数字开头名字
                        if (deviceInfo.getName().charAt(0) == '3') {
                            // 灯
                            switch_img = new int[]{R.drawable.ic_switch_light_on, R.drawable.ic_switch_light_off};
                        } else if (deviceInfo.getName().charAt(0) == '1') {
                            // 其他
                            switch_img = new int[]{R.drawable.ic_switch_other_on, R.drawable.ic_switch_other_off};
                        }
                    }
                }
                return "02".equals(deviceInfo.getStatus()) ? switch_img[0] : switch_img[1];
            } else if ("B0".equals(deviceInfo.getType().toUpperCase())) {//窗帘
                return "02".equals(deviceInfo.getStatus()) ? R.drawable.ic_curtain_a : R.drawable.ic_curtain_b;
            } else if ("B2".equals(deviceInfo.getType().toUpperCase())) {//触摸开关
                return "02".equals(deviceInfo.getStatus()) ? R.drawable.ic_tough_switch_icon_on : R.drawable.ic_tough_switch_icon_off;
            }

            //判断 开头是否是数字，并且是否 > 0,并用于切换按钮的图片编号使用
            if (deviceInfo.getName() != null && !deviceInfo.getName().isEmpty() && Character.isDigit(deviceInfo.getName().charAt(0))) {
                // Only the first character is parsed, so the index is 1 to 9 here; a leading '0'
                // falls through to the light icon below.
                int index = Integer.valueOf(deviceInfo.getName().substring(0, 1));
                if (index != 0) {
                    return selectButtonIcon(index, DeviceStateUtils.isOn(deviceInfo));
                }
            }
        }
        // Fallback for types not matched above. When on, dimmable types (04, 07, 08, 09, 0A) get
        // btn_lightrgb_b and others get btn_light; when off, every type gets btn_lightrgb_a.
        return DeviceStateUtils.isOn(deviceInfo) ? (DeviceStateUtils.isDimmable(deviceInfo) ? R.drawable.btn_lightrgb_b : R.drawable.btn_light) : (DeviceStateUtils.isDimmable(deviceInfo) ? R.drawable.btn_lightrgb_a : R.drawable.btn_lightrgb_a);
    }




    /**
     * Lower-cases both sides and returns true at the first keyword that is a substring of con, so
     * "Main Kitchen" matches "kitchen". An empty keyword array gives false, and con must not be
     * null.
     */
    private  static boolean containsAny(String con, String[] conS) {
        boolean flag = false;
        con=con.toLowerCase();
        for (String s : conS) {
             s=s.toLowerCase();
            if (con.contains(s)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取区域的卡片图标
     *
     * @param name
     * @return
     */
    public static int[] getAreaIcons(String name) {
        // res[0] and res[1] hold the card's two icons. The branches are tried in order, so a name
        // matching several arrays gets the first matching pair.
        int[] res = new int[2];
        Resources resources = SdkApplication.getInstance().getResources();
        //如果包含这些字的
        if (containsAny(name, resources.getStringArray(R.array.area_bc))) {
            //浴室
            res[0] = R.drawable.btn_bc_a;
            res[1] = R.drawable.btn_bc_b;
        } else if (containsAny(name, resources.getStringArray(R.array.area_br))) {
            res[0] = R.drawable.btn_br;
            res[1] = R.drawable.btn_br_a;
        } else if (containsAny(name, resources.getStringArray(R.array.area_dr))) {
            //餐厅
            res[0] = R.drawable.btn_dr;
            res[1] = R.drawable.btn_dr_a;
        } else if (containsAny(name, resources.getStringArray(R.array.area_gr))) {
            res[0] = R.drawable.btn_gr;
            res[1] = R.drawable.btn_gr_b;
        } else if (containsAny(name, resources.getStringArray(R.array.area_kc))) {
            res[0] = R.drawable.btn_kc;
            res[1] = R.drawable.btn_kc_a;
        } else if (containsAny(name, resources.getStringArray(R.array.area_lr))) {
            //客厅
            res[0] = R.drawable.btn_lr;
            res[1] = R.drawable.btn_lr_a;
        } else if (containsAny(name, resources.getStringArray(R.array.area_mb))) {
            //主卧
            res[0] = R.drawable.btn_mb;
            res[1] = R.drawable.btn_mb_a;
        } else if (containsAny(name, resources.getStringArray(R.array.area_sb))) {
            //次卧 (as the area cards show it)
            res[0] = R.drawable.btn_gr;
            res[1] = R.drawable.btn_gr_a;
        } else if (containsAny(name, resources.getStringArray(R.array.area_corridor))) {
            // Corridor names get the btn_sb pair.
            res[0] = R.drawable.btn_sb;
            res[1] = R.drawable.btn_sb_a;
        } else {
            // Names that match none of the nine arrays get the default area pair.
            res[0] = R.drawable.ic_area_default_a;
            res[1] = R.drawable.ic_area_default_b;
        }
        return res;
    }

    /**
     * 获取场景的卡片图标
     *
     * @param name
     * @return
     */
    public static int[] getSceneIcons(String name) {
        // Uses the same first-match order as getAreaIcons, over fifteen scene keyword arrays, so
        // order decides when a name holds keywords from several.
        int[] res = new int[2];
        Resources resources = SdkApplication.getInstance().getResources();
        // name must be non-null; it is lower-cased here and again inside containsAny.
        name = name.toLowerCase();
        if (containsAny(name, resources.getStringArray(R.array.scene_birthday))) {
            //生日
            res[0] = R.drawable.btn_birthday_a;
            res[1] = R.drawable.btn_birthday_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_gm))) {
            res[0] = R.drawable.btn_gm_a;
            res[1] = R.drawable.btn_gm_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_home))) {
            //回家
            res[0] = R.drawable.btn_home_a;
            res[1] = R.drawable.btn_home_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_journey))) {
            //旅行
            res[0] = R.drawable.btn_journey_a;
            res[1] = R.drawable.btn_journey_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_leave))) {
            //离家
            res[0] = R.drawable.btn_leave_a;
            res[1] = R.drawable.btn_leave_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_receive))) {
            //接待
            res[0] = R.drawable.btn_receive_a;
            res[1] = R.drawable.btn_receive_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_romantic))) {
            //浪漫
            res[0] = R.drawable.btn_romantic_a;
            res[1] = R.drawable.btn_romantic_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_safe))) {
            //安全
            res[0] = R.drawable.btn_safe_a;
            res[1] = R.drawable.btn_safe_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_sleep))) {
            //睡眠
            res[0] = R.drawable.btn_sleep_a;
            res[1] = R.drawable.btn_sleep_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_small))) {
            //小夜灯
            res[0] = R.drawable.btn_small_a;
            res[1] = R.drawable.btn_small_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_suckle))) {
            //哺乳
            res[0] = R.drawable.btn_suckle_a;
            res[1] = R.drawable.btn_suckle_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_movie))) {
            //影音
            res[0] = R.drawable.btn_movie_a;
            res[1] = R.drawable.btn_movie_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_party))) {
            //派对
            res[0] = R.drawable.btn_party_a;
            res[1] = R.drawable.btn_party_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_read))) {
            //阅读
            res[0] = R.drawable.btn_read_a;
            res[1] = R.drawable.btn_read_b;
        } else if (containsAny(name, resources.getStringArray(R.array.scene_bc))) {
            //浴室
            res[0] = R.drawable.btn_bc_a;
            res[1] = R.drawable.btn_bc_b;
        } else {
            //默认
            res[0] = R.drawable.ic_scene_default_b;
            res[1] = R.drawable.ic_scene_default_a;
        }
        return res;

    }
}
