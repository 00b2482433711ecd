/*
 * Base list adapter for picking devices. It keeps the selection as a set of SN keys and the areas
 * touched as a set of scene numbers. The device list either comes from a subclass or is rebuilt
 * from areas, with selected devices moved first in each area. Every change to the selection
 * updates the optional count listener and, where called, the all-selected flag, then redraws. A
 * saved selection is restored from a string of two-character SNs, which needs the devices to be
 * loaded first.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.detils.scene.select.bean.AreaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备选择适配器基类
 * 提供通用的设备选择、全选等功能
 */
public abstract class BaseSelectAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Scene numbers of areas that hold at least one selected device, used as a set.
     */
    protected HashMap<String, Boolean> selectedSceneNums;  //已经选中场景的场景编号
    /**
     * Selected device SNs used as a set; values are always true, and an SN only counts as selected
     * by being present as a key.
     */
    protected HashMap<String, Boolean> selectedSns; //已经选中的设备SN
    protected List<AreaBean> areas;    //存放区域的集合
    protected List<DeviceInfo> devices; //存放设备的集合
    protected boolean allSelected;        //是否全选
    /**
     * Run of two-character SNs saved earlier; restoreSelection reads it.
     */
    protected String deviceIdsText = "";  //多选的设备ID的字符串
    /**
     * Start row of each area, counting one extra row per area after its devices. For example,
     * areas of 2 and 3 devices give {0, 3} while devices holds 5 entries.
     */
    protected int[] sectionStarts = null;
    private CountListener countListener;
    private AllSelectListener allSelectListener;

    public BaseSelectAdapter(Context context) {
        this.context = context;
        selectedSceneNums = new HashMap<>();
        selectedSns = new HashMap<>();
        areas = new ArrayList<>();
        devices = new ArrayList<>();
    }

    /**
     * 获取选中的设备名称列表
     */
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        for (DeviceInfo device : devices) {
            if (selectedSns.containsKey(device.getSn())) {
                names.add(device.getName());
            }
        }
        return names;
    }

    /**
     * 设置全选监听
     */
    public void setAllSelectListener(AllSelectListener listener) {
        this.allSelectListener = listener;
    }

    /**
     * 是否已全选
     */
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * 获取设备列表
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * 设置设备ID字符串（恢复选择时使用）
     */
    public void setDeviceIds(String ids) {
        // A null or empty string leaves the current selection as it is, since restoring would
        // otherwise clear it.
        if (ids != null && ids.length() > 0) {
            this.deviceIdsText = ids;
            restoreSelection();
        }
    }

    /**
     * 获取选中设备的SN字符串
     */
    public String getSelectedSnsString() {
        // Joins the selected SNs in list order with no separator, for example "0A1B", which is the
        // form setDeviceIds reads back.
        StringBuffer sb = new StringBuffer();
        for (DeviceInfo device : devices) {
            if (selectedSns.containsKey(device.getSn())) {
                sb.append(device.getSn());
            }
        }
        return sb.toString();
    }

    /**
     * 设置计数监听
     */
    public void setCountListener(CountListener listener) {
        this.countListener = listener;
    }

    /**
     * 将各区域中选中的设备排在前面，并重建设备列表
     */
    protected void regroupDevices() {
        // Moves the selected devices of each area in front of the rest while keeping their
        // relative order, then rebuilds the flat list.
        for (AreaBean area : areas) {
            List<DeviceInfo> selectedList = new ArrayList<>();      // 选中的设备
            List<DeviceInfo> allDevices = area.getLightDeviceList();
            List<DeviceInfo> deviceList = new ArrayList<>();        // 未选中的设备
            for (DeviceInfo item : allDevices) {
                if (selectedSns.containsKey(item.getSn())) {
                    selectedList.add(item);
                } else {
                    deviceList.add(item);
                }
            }
            selectedList.addAll(deviceList);  // 选中的设备放在最前面
            area.setLightDeviceList(selectedList);
        }
        rebuildDeviceList();
    }

    /**
     * 重建设备列表
     */
    protected void rebuildDeviceList() {
        // With no areas the flat list is left as it is, so adapters that set devices directly keep
        // their own order.
        if (areas.size() > 0) {
            devices.clear();
            sectionStarts = new int[areas.size()];
            int index = 0;
            for (int i = 0; i < areas.size(); i++) {
                sectionStarts[i] = index;
                AreaBean areaBean = areas.get(i);
                for (int j = 0; j < areaBean.getLightDeviceList().size(); j++) {
                    devices.add(areaBean.getLightDeviceList().get(j));
                    index++;
                }
                index++;
            }
        }
    }

    /**
     * 恢复之前的选择状态
     */
    protected void restoreSelection() {
        if (selectedSns != null) {
            // Only SNs found in the current devices are restored, so devices must be set before
            // this runs; unknown SNs in the string are dropped.
            int deviceCount = deviceIdsText.length() / 2;
            selectedSns.clear();
            for (int i = 0; i < deviceCount; i++) {
                String deviceId = deviceIdsText.substring(i * 2, i * 2 + 2);
                for (DeviceInfo device : devices) {
                    if (device != null) {
                        if (device.getSn().equals(deviceId)) {
                            selectedSns.put(device.getSn(), true);
                        }
                    }
                }
            }
            if (countListener != null) {
                countListener.onCountChanged(selectedSns.size());
            }
            if (selectedSceneNums != null) {
                for (AreaBean item : areas) {
                    if (hasSelectedLight(item)) {
                        // Each area with a selected device is marked again, but areas not marked
                        // before are not cleared from the map here.
                        selectedSceneNums.put(item.getSceneInfo().getNum(), true);
                    }
                }
            }
            updateAllSelected();
            regroupDevices();
            notifyDataSetChanged();
        }
    }

    /**
     * 检查区域下是否有选中的设备
     */
    protected boolean hasSelectedLight(AreaBean areaBean) {
        List<String> deviceIds = areaBean.getLightIdList();
        for (String id : deviceIds) {
            if (selectedSns.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置区域下所有设备的选中状态
     */
    protected void updateAreaSelection(AreaBean areaBean, Boolean isSelected) {
        // Removes only this area's SNs when deselecting, so selections in other areas stay.
        List<String> deviceIds = areaBean.getLightIdList();
        for (String id : deviceIds) {
            if (isSelected) {
                selectedSns.put(id, true);
            } else {
                if (selectedSns.containsKey(id)) {
                    selectedSns.remove(id);
                }
            }
        }
        if (countListener != null) {
            countListener.onCountChanged(selectedSns.size());
        }
    }

    /**
     * 设置全选状态
     */
    public void setAllSelected(Boolean isAllSelected) {
        // This does not call the all-select listener; only updateAllSelected does.
        this.allSelected = isAllSelected;
        if (this.allSelected) {
            for (AreaBean area : areas) {
                selectedSceneNums.put(area.getSceneInfo().getNum(), true);
            }
            for (DeviceInfo device : devices) {
                selectedSns.put(device.getSn(), true);
            }
        } else {
            selectedSceneNums.clear();
            selectedSns.clear();
        }
        if (countListener != null) {
            countListener.onCountChanged(selectedSns.size());
        }
        notifyDataSetChanged();
    }

    /**
     * 选择指定SN的设备
     */
    public void selectSn(String sn) {
        // Unlike a row tap, this also regroups, so the selected device moves to the front of its
        // area.
        selectedSns.put(sn, true);
        if (countListener != null) {
            countListener.onCountChanged(selectedSns.size());
        }
        updateAllSelected();
        regroupDevices();
        notifyDataSetChanged();
    }

    /**
     * 更新全选状态
     */
    protected void updateAllSelected() {
        // Compares counts only, so every SN key counts, including ones that are not in the device
        // list. The listener is told in both cases.
        if (selectedSns.size() == devices.size()) {
            allSelected = true;
            if (allSelectListener != null) {
                allSelectListener.onAllSelectChanged(allSelected);
            }
        } else {
            allSelected = false;
            if (allSelectListener != null) {
                allSelectListener.onAllSelectChanged(allSelected);
            }
        }
    }

    /**
     * 用新数据替换列表中相同的设备
     */
    public void replaceDevices(List<DeviceInfo> newDevices) {
        // Swaps in fresh objects at the same positions by matching them with equals. Devices
        // missing from newDevices keep their old object, and new devices are not added.
        for (int i = 0; i < devices.size(); i++) {
            int index = newDevices.indexOf(devices.get(i));
            if (index != -1) {
                devices.set(i, newDevices.get(index));
            }
        }
        notifyDataSetChanged();
    }

    public void refreshDevices(List<DeviceInfo> newDevices) {
        replaceDevices(newDevices);
    }

    public void updateDevices(List<DeviceInfo> newDevices) {
        replaceDevices(newDevices);
    }

    public List<DeviceInfo> getItems() {
        return getDevices();
    }

    // ==================== 抽象方法 ====================

    /**
     * 创建条目View
     */
    abstract protected View createItemView(int position, View convertView, ViewGroup parent);

    // ==================== 通用实现 ====================

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row comes from the subclass; this base adds no header rows.
        return createItemView(position, convertView, parent);
    }

    /**
     * Item点击监听
     */
    protected class ItemClickListener implements View.OnClickListener {
        private AreaBean area;
        private DeviceInfo device;

        public ItemClickListener(AreaBean itemArea, DeviceInfo deviceInfo) {
            this.area = itemArea;
            this.device = deviceInfo;
        }

        @Override
        public void onClick(View view) {
            if (selectedSns.containsKey(device.getSn())) {
                selectedSns.remove(device.getSn());
            } else {
                selectedSns.put(device.getSn(), true);
            }

            if (countListener != null) {
                countListener.onCountChanged(selectedSns.size());
            }

            if (area != null) {
                if (hasSelectedLight(area)) {
                    if (!selectedSceneNums.containsKey(area.getSceneInfo().getNum())) {
                        selectedSceneNums.put(area.getSceneInfo().getNum(), true);
                    }
                } else {
                    if (selectedSceneNums.containsKey(area.getSceneInfo().getNum())) {
                        selectedSceneNums.remove(area.getSceneInfo().getNum());
                    }
                }
            }
            updateAllSelected();
            notifyDataSetChanged();
        }
    }

    // ==================== 内部接口 ====================

    /**
     * 全选状态变化回调
     */
    public interface AllSelectListener {
        void onAllSelectChanged(Boolean isAllSelect);
    }

    /**
     * 选中数量变化回调
     */
    public interface CountListener {
        void onCountChanged(int count);
    }
}
