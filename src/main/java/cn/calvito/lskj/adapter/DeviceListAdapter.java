/*
 * Adapter for the device page that shows one row per device category. The constructor builds every
 * category item in a fixed order in allItems and keeps those whose isShowInDevicePage() is true in
 * visibleItems. refreshItems later inserts newly shown items at their place in that order, drops
 * those asking for removal, and rebuilds the name set and the view-type table. Each row's view is
 * delegated to its item, and its view type is derived from the item's layout id.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.home.item.AllLightItem;
import cn.calvito.lskj.activity.home.item.BleMeshItem;
import cn.calvito.lskj.activity.home.item.CurtainItem;
import cn.calvito.lskj.activity.home.item.IntelligentSwitchItem;
import cn.calvito.lskj.activity.home.item.MusicLightItem;
import cn.calvito.lskj.activity.home.item.NoPowerSwitchItem;
import cn.calvito.lskj.activity.home.item.SecurityItem;
import cn.calvito.lskj.activity.home.item.SensorItem;
import cn.calvito.lskj.activity.home.item.TTLockItem;
import cn.calvito.lskj.activity.home.item.YkItem;
import cn.calvito.lskj.base.adapter.BaseDeviceTypeItem;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备列表页
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * Subset of allItems currently shown, kept in allItems order.
     */
    private List<BaseDeviceTypeItem> visibleItems;
    private List<BaseDeviceTypeItem> allItems;
    private Context context;

    private BleMeshItem bleMeshItem = null;
    private MusicLightItem musicItem;
    private IntelligentSwitchItem intelligentSwitchItem;
    private final YkItem manageItem;
    private NoPowerSwitchItem powerSwitchItem;
    private final SensorItem sensorItem;
    private SecurityItem securityItem;
    private TTLockItem lockItem;
    private CurtainItem curtainItem;

    /**
     * Maps each layout id to a view type numbered from 0 in order of first appearance. Example:
     * layouts A, B, A give A→0 and B→1, and a type count of 2.
     */
    private SparseArray<Integer> viewTypeByLayout = new SparseArray<>();
    /**
     * Names of the items in visibleItems; refreshItems treats a name missing here as an item not
     * yet shown.
     */
    private HashMap<String, Boolean> knownItemNames = new HashMap<>();


    public DeviceListAdapter(Context context) {
        this.context = context;
        visibleItems = new ArrayList<>();
        allItems = new ArrayList<>();
        musicItem = new MusicLightItem(context, context.getString(R.string.music_light_txt));
        if (MyApplication.bleMeshSdkFound) {
            bleMeshItem = new BleMeshItem(context, context.getString(R.string.ble_mesh_light));
        }

        manageItem = new YkItem(context, this.context.getString(R.string.activity_setting_yk_manage));
        lockItem = new TTLockItem(context, context.getString(R.string.lock_title));
        securityItem = new SecurityItem(context, context.getString(R.string.security_title));

        sensorItem = new SensorItem(context, context.getString(R.string.sensor_txt));
        powerSwitchItem = new NoPowerSwitchItem(context, context.getString(R.string.no_power_switch_txt));

        intelligentSwitchItem = new IntelligentSwitchItem(context, context.getString(R.string.intelligent_switch_title));

        curtainItem = new CurtainItem(context, context.getString(R.string.curtain_txt));

        allItems.add(new AllLightItem(context, context.getString(R.string.light_txt)));
        allItems.add(intelligentSwitchItem);
        // bleMeshItem is created only when the SDK was found, so it is added under that same flag.
        if (MyApplication.bleMeshSdkFound && musicItem != null)
            allItems.add(bleMeshItem);
        allItems.add(manageItem);
        allItems.add(lockItem);
        allItems.add(musicItem);
        allItems.add(securityItem);
        allItems.add(sensorItem);
        allItems.add(curtainItem);
        allItems.add(powerSwitchItem);


        for (BaseDeviceTypeItem item : allItems) {
            if (item.isShowInDevicePage()) {
                visibleItems.add(item);
            }
        }
        for (BaseDeviceTypeItem item : visibleItems) {
            knownItemNames.put(item.getItemName(), true);
            if (viewTypeByLayout.get(item.getViewLayoutId()) == null) {
                viewTypeByLayout.put(item.getViewLayoutId(), viewTypeByLayout.size());
            }
        }
    }

    /**
     * Position indexes visibleItems, not allItems.
     */
    public BaseDeviceTypeItem getVisibleItem(int position) {
        return visibleItems.get(position);
    }


    //是否在刷新数据
    private boolean refreshing = false;

    public void refresh() {
        refreshItems();
    }

    public void refreshItems() {
        // Stops recursion: refreshItems calls notifyDataSetChanged, which this class overrides to
        // call refreshItems again; the nested call returns here and only the base notification
        // runs.
        if (refreshing) {
            return;
        }
        refreshing = true;
        for (BaseDeviceTypeItem visibleItem : allItems) {
            // An item not shown before is inserted if it now wants to be shown. The index is
            // the number of visible items that precede it in allItems.
            if (!knownItemNames.containsKey(visibleItem.getItemName())) {
                if (visibleItem.isShowInDevicePage()) {
                    // Example: allItems A, B, C with A and C shown; only A precedes B, so B goes
                    // in at index 1, giving A, B, C.
                    int indexOf = 0;
                    for (BaseDeviceTypeItem shown : visibleItems) {
                        if (allItems.indexOf(shown) < allItems.indexOf(visibleItem)) {
                            indexOf++;
                        }
                    }
                    if (indexOf < visibleItems.size()) {
                        visibleItems.add(indexOf, visibleItem);
                    } else {
                        visibleItems.add(visibleItem);
                    }
                }
            } else {
                // Only an item currently known as shown can be removed here; remove has no effect
                // if the item is already absent.
                if (visibleItem.isShouldRemoveFromPage()) {
                    visibleItems.remove(visibleItem);
                }
            }
        }
        // Rebuilt from scratch so removed items leave no name or view type behind and the type
        // numbers stay dense.
        knownItemNames.clear();
        viewTypeByLayout.clear();

        for (BaseDeviceTypeItem item : visibleItems) {
            // Each shown item refreshes its own data before the list redraws.
            item.notifyDataChange();
            knownItemNames.put(item.getItemName(), true);
            if (viewTypeByLayout.get(item.getViewLayoutId()) == null) {
                viewTypeByLayout.put(item.getViewLayoutId(), viewTypeByLayout.size());
            }
        }
        this.notifyDataSetChanged();
        refreshing = false;
    }


    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getVisibleItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the stored type; every visible item's layout was entered in the table when the
        // list was last built.
        return viewTypeByLayout.get(visibleItems.get(position).getViewLayoutId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return visibleItems.get(position).getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeByLayout.size();
    }


    /**
     * Any outside notification first reconciles visibleItems with the items' current flags.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshItems();
        super.notifyDataSetChanged();
    }
}
