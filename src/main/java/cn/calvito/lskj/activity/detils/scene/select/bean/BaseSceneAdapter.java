/*
 * Base for the row adapters of the scene-selection lists. It holds the context, the device list, a
 * title and a mode. From a non-empty device list it also builds groupInfo, a clone of the first
 * device carrying the group sn, group type, the "all lights" name and the combined types string.
 * Subclasses supply the two layout ids and build the header and row views. updateDevices replaces
 * list entries with fresh objects in place.
 */
package cn.calvito.lskj.activity.detils.scene.select.bean;

import android.content.Context;
import android.view.View;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.utils.DeviceTypeUtils;
import cn.calvito.lskj.activity.device_control.dialog.DeviceDialog;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSceneAdapter {

    /**
     * Stays null until setDevices receives a non-empty list.
     */
    protected DeviceInfo groupInfo;
    protected Context context;
    protected boolean selected;
    protected List<DeviceInfo> devices;
    protected int mode;
    protected int parentLayoutId;
    protected int childLayoutId;
    protected String title;
    protected DeviceDialog commandHandler;

    /**
     * The abstract layout getters run here, before any subclass constructor body, so
     * implementations must not depend on subclass fields. buildGroupInfo returns at once because
     * the new list is empty.
     */
    public BaseSceneAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
        parentLayoutId = getParentLayoutId();
        childLayoutId = getChildLayoutId();
        buildGroupInfo();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list is stored as given, not copied; an empty list keeps the previous groupInfo instead
     * of clearing it.
     */
    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        if (devices.size() > 0) {
            buildGroupInfo();
        }
    }

    private void buildGroupInfo() {
        try {
            if (devices.size() == 0) {
                return;
            }
            groupInfo = (DeviceInfo) devices.get(0).clone();
            groupInfo.setSn(DeviceUtils2.getGroupSn(devices));
            groupInfo.setType(DeviceUtils.getGroupType(devices));
            groupInfo.setName(context.getString(R.string.adatper_all_light));
            groupInfo.setTypesStr(DeviceTypeUtils.getTypesStr(devices));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保持devices的状态正确
     *
     * @param infos
     */
    public void updateDevices(List<DeviceInfo> infos) {
        // Each current entry is matched in infos with indexOf, which uses equals, and replaced by
        // the fresh object. Unmatched entries stay, and nothing is ever added or removed.
        for (int i = 0; i < devices.size(); i++) {
            int index = infos.indexOf(devices.get(i));
            if (index != -1) {
                devices.set(i, infos.get(index));
            }
        }
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public Context getContext() {
        return context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public abstract int getParentLayoutId();

    public abstract int getChildLayoutId();

    public abstract View getChildView(View view, int position);

    public abstract View getView(View convertView, DeviceInfo info, boolean last);


    /**
     * Stops at the first switchable device; an empty list returns false.
     */
    public boolean hasSwitchableDevice() {
        boolean has = false;
        for (int i = 0; i < devices.size(); i++) {
            if (DeviceUtils.isSwitchable(devices.get(i))) {
                has = true;
                break;
            }
        }
        return has;
    }

}
