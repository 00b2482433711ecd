/*
 * Builds the recommended scene presets. Each entry pairs a title and description from string
 * arrays with an icon, a banner image and a preset device state. Entries are matched by index
 * across all the arrays, and the same index selects the preset in applySceneSettings.
 * getDefaultRecomScenes builds two of these entries the same way, from indexes 1 and 11.
 */
package cn.calvito.lskj.utils;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.base.SceneRecomBean;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class SceneRecomProvider {

    /**
     * Builds a fresh DeviceInfo for the preset type and sets the bean's music and time flags. The
     * status starts at "02" and is changed only for type 4. Brightness and CCT are not written
     * where a case leaves them out. A type outside 0–12 keeps only the default status and colour
     * and leaves the bean's flags untouched.
     */
    private static SceneRecomBean applySceneSettings(SceneRecomBean bean, int type) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setStatus("02");
        // The preset leaves the colour as it is (sendDate writes the RGB text into the command).
        deviceInfo.setRGB("XXXXXX");
        switch (type) {
            case 0: // 电影
                deviceInfo.setBrightness(50);
                bean.setTimeType(0);
                bean.setHasMusic(false);
                break;
            case 1: // 回家
                deviceInfo.setBrightness(700);
                deviceInfo.setCCT(4700);
                bean.setHasMusic(false);
                bean.setTimeType(1);
                break;
            case 2: // 浪漫
                deviceInfo.setBrightness(200);
                bean.setHasMusic(false);
                bean.setTimeType(0);
                break;
            case 3: // 招客
                deviceInfo.setBrightness(700);
                deviceInfo.setCCT(4700);
                bean.setHasMusic(false);
                bean.setTimeType(0);
                break;
            case 4: // 离家
                // Type 4 writes no brightness or CCT, only the status "01".
                deviceInfo.setStatus("01");
                bean.setHasMusic(false);
                bean.setTimeType(1);
                break;
            case 5: // 生日
                deviceInfo.setBrightness(700);
                bean.setHasMusic(true);
                bean.setTimeType(0);
                break;
            case 6: // 起夜
                deviceInfo.setBrightness(5);
                deviceInfo.setCCT(3400);
                bean.setHasMusic(false);
                bean.setTimeType(3);
                break;
            case 7: // 哺乳
                deviceInfo.setBrightness(300);
                deviceInfo.setCCT(3400);
                bean.setHasMusic(false);
                bean.setTimeType(3);
                break;
            case 8: // 聚会
                deviceInfo.setBrightness(300);
                bean.setHasMusic(false);
                bean.setTimeType(0);
                break;
            case 9: // 旅行
                deviceInfo.setBrightness(700);
                deviceInfo.setCCT(4700);
                bean.setHasMusic(false);
                bean.setTimeType(3);
                break;
            case 10: // 读书
                deviceInfo.setBrightness(1000);
                deviceInfo.setCCT(5000);
                // Type 10 is the only preset that sets hasLight.
                bean.setHasLight(true);
                bean.setHasMusic(false);
                bean.setTimeType(3);
                break;
            // getDefaultRecomScenes uses this type for its second entry.
            case 11:
                deviceInfo.setBrightness(500);
                deviceInfo.setCCT(4700);
                bean.setHasMusic(true);
                bean.setTimeType(3);
                break;
            case 12: // 睡眠
                deviceInfo.setBrightness(100);
                deviceInfo.setCCT(3400);
                bean.setHasMusic(true);
                bean.setTimeType(3);
                break;
        }
        bean.setDeviceInfo(deviceInfo);
        return bean;
    }

    public static List<SceneRecomBean> getRecomScenes() {
        // Icons follow the preset type numbers; position i must match type i in
        // applySceneSettings.
        int[] resId = new int[]{
                R.drawable.btn_movie_a,
                R.drawable.btn_home_a,
                R.drawable.btn_romantic_a,
                R.drawable.btn_receive_a,
                R.drawable.btn_leave_a,
                R.drawable.btn_birthday_a,
                R.drawable.btn_small_a,
                R.drawable.btn_suckle_a,
                R.drawable.btn_party_a,
                R.drawable.btn_journey_a,
                R.drawable.btn_read_a,
                R.drawable.btn_gm_a,
                R.drawable.btn_sleep_a
        };

        // Banners use the same index as the icons above.
        int[] bannerId = new int[]{
                R.drawable.banner_movie,
                R.drawable.banner_home,
                R.drawable.banner_romantic,
                R.drawable.banner_receive,
                R.drawable.banner_leave,
                R.drawable.banner_birthday,
                R.drawable.banner_small,
                R.drawable.banner_suckle,
                R.drawable.banner_party,
                R.drawable.banner_safe,
                R.drawable.banner_read,
                R.drawable.banner_gm,
                R.drawable.banner_sleep
        };

        // The length of recom_title sets the loop count, so recom_content needs at least as many
        // entries, and recom_title may hold at most the 13 entries the image arrays have.
        String[] strTitle = SdkApplication.getInstance().getResources().getStringArray(R.array.recom_title);
        String[] strContent = SdkApplication.getInstance().getResources().getStringArray(R.array.recom_content);

        List<SceneRecomBean> recommendScenes = new ArrayList();
        for (int i = 0; i < strTitle.length; i++) {
            SceneRecomBean sceneRecomBean = new SceneRecomBean();
            sceneRecomBean.setTitle(strTitle[i]);
            sceneRecomBean.setContent(strContent[i]);
            sceneRecomBean.setIconResId(resId[i]);
            sceneRecomBean.setRecomImgResId(bannerId[i]);

            // i is both the array position and the preset type, so reordering any single array
            // changes which preset, icon or banner a title gets.
            recommendScenes.add(applySceneSettings(sceneRecomBean, i));
        }
        return recommendScenes;
    }

    /**
     * Returns two fresh presets equal to positions 1 and 11 of getRecomScenes without building the
     * others; the string arrays must hold at least 12 entries.
     */
    public static List<SceneRecomBean> getDefaultRecomScenes() {
        int[] resId = new int[]{
                R.drawable.btn_home_a,
                R.drawable.btn_gm_a
        };

        int[] bannerId = new int[]{
                R.drawable.banner_home,
                R.drawable.banner_gm
        };

        String[] strTitle = SdkApplication.getInstance().getResources().getStringArray(R.array.recom_title);
        String[] strContent = SdkApplication.getInstance().getResources().getStringArray(R.array.recom_content);

        List<SceneRecomBean> recommendScenes = new ArrayList();
        SceneRecomBean sceneRecomBean = new SceneRecomBean();
        // Index 1 of the string arrays goes with the btn_home_a icon and preset type 1, as in the
        // full list.
        sceneRecomBean.setTitle(strTitle[1]);
        sceneRecomBean.setContent(strContent[1]);
        sceneRecomBean.setIconResId(resId[0]);
        sceneRecomBean.setRecomImgResId(bannerId[0]);
        recommendScenes.add(applySceneSettings(sceneRecomBean, 1));

        SceneRecomBean sceneRecomBean2 = new SceneRecomBean();
        // Index 11 pairs with the btn_gm_a icon and preset type 11, again as in the full list.
        sceneRecomBean2.setTitle(strTitle[11]);
        sceneRecomBean2.setContent(strContent[11]);
        sceneRecomBean2.setIconResId(resId[1]);
        sceneRecomBean2.setRecomImgResId(bannerId[1]);
        recommendScenes.add(applySceneSettings(sceneRecomBean2, 11));
        return recommendScenes;
    }
}
