/*
 * Holds one area or scene entry for a selection screen: its name, the lamp ids and the matching
 * DeviceInfo objects. Built from a SceneInfo, it splits the scene's lamp-number string into
 * two-character ids and resolves each one to a device. Device lists are sorted with online devices
 * first, both here and in the setter. The name comes from the SceneInfo when one is set.
 */
package cn.calvito.lskj.activity.detils.scene.select.bean;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.calvito.lskj_base.ui.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaBean implements Serializable {
    private SceneInfo sceneInfo;
    private String name;
    private int lightsNum;
    private List<DeviceInfo> lightDeviceList;
    private List<String> lightIdList;
    private boolean isSelectAll = false;//该场景的所有灯是否全选

    /**
     * Only the name and the device list are kept. sceneInfo, lightIdList and lightsNum stay unset.
     */
    public AreaBean(String name, List<DeviceInfo> mList) {
        this.name = name;
        lightDeviceList = mList;
    }

    /**
     * Trace: a lamp string "0102" gives lightsNum 2 and ids "01" and "02"; an odd length drops the
     * trailing character because of integer division, so "010" gives 1.
     */
    public AreaBean(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
        lightIdList = new ArrayList<>();
        lightDeviceList = new ArrayList<>();
        String id = sceneInfo.getLampNumS();
        lightsNum = id.length() / 2;
        for (int i = 0; i < lightsNum; i++) {
            String idItem = id.substring(2 * i, 2 * i + 2);
            lightIdList.add(idItem);
            // Ids with no matching device are still kept in lightIdList, so that list can be
            // longer than lightDeviceList.
            DeviceInfo info = DeviceUtils2.findDeviceById(idItem);
            if (info != null) {
                lightDeviceList.add(info);
            }
        }
        //排序
        lightDeviceList = DeviceUtils.sortOnlineFirst(lightDeviceList);
    }


    public List<DeviceInfo> getLightDeviceList() {
        return lightDeviceList;
    }

    public void setLightDeviceList(List<DeviceInfo> mList) {
        // Sorted the same way as in the SceneInfo constructor, so callers always see online
        // devices first.
        lightDeviceList = DeviceUtils.sortOnlineFirst(mList);
    }

    public List<String> getLightIdList() {
        return lightIdList;
    }

    /**
     * lightsNum is not recalculated here; callers that change the id list must set it separately.
     */
    public void setLightIdList(List<String> lightIdList) {
        this.lightIdList = lightIdList;
    }

    public int getLightsNum() {
        return lightsNum;
    }


    public void setLightsNum(int lightsNum) {
        this.lightsNum = lightsNum;
    }


    public String getName() {
        // Once a SceneInfo is present, its name takes precedence over the name given to the
        // two-argument constructor.
        return sceneInfo == null ? name : sceneInfo.getName();
    }

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

}
