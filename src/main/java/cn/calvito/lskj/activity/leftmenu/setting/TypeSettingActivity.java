/*
 * Lets the user choose which device categories are visible, each row toggling a boolean
 * preference. initView sets the layout and takes the PreferenceHelper instance. It then builds one
 * TypeItem per category whose MyApplication flag is on, seeding its selection from the preference
 * of the same key. TypeItemAdapter draws each item, and on a tap flips both the preference and the
 * item, then redraws. The preferences field must be assigned before items are built and before any
 * tap, since both read it.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.adapter.BaseItemAdapter;
import cn.calvito.lskj.adapter.ViewHolder;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class TypeSettingActivity extends AppCompatActivityPresenter<TypeSettingView> {

    @Override
    protected Class<TypeSettingView> getDelegateClass() {
        return TypeSettingView.class;
    }

    /**
     * Row model pairing an icon, a name string resource and a preference key with the current
     * selection.
     */
    class TypeItem {
        private int iconRes;
        private int nameRes;
        private boolean isSelected = false;
        /**
         * Empty until setKey; every item built in initView gets one.
         */
        private String key = "";

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setNameRes(int nameRes) {
            this.nameRes = nameRes;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Built once in initView. Only categories whose flags are on appear, so the list may be empty,
     * and its order is fixed by the code.
     */
    private List<TypeItem> typeItems;

    /**
     * Binds a TypeItem to an item_list_type_setting row and owns the tap behaviour.
     */
    class TypeItemAdapter extends BaseItemAdapter<TypeItem> {
        /**
         * Used to resolve the name string; initView passes the activity itself.
         */
        private Context context4;

        public TypeItemAdapter(Context context4, List<TypeItem> list, int itemLayoutId) {
            super(context4, list, itemLayoutId);
            this.context4 = context4;
        }

        /**
         * Called for each visible row. The click listener is set again on every bind, so it always
         * refers to the row's current item.
         */
        @Override
        public void convert(ViewHolder holder, final TypeItem item) {
            ((ImageView) holder.findView(R.id.item_type_icon)).setBackgroundResource(item.getIconRes());
            ((TextView) holder.findView(R.id.item_type_name)).setText(context4.getString(item.nameRes));
            holder.findView(R.id.item_type_llayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the opposite of the current selection, then flips the item, keeping
                    // preference and item in step: a selected row writes false and becomes
                    // unselected.
                    if (item.isSelected()) {
                        preferences.putValue(item.getKey(), false);
                    } else {
                        preferences.putValue(item.getKey(), true);
                    }
                    item.setSelected(item.isSelected() ? false : true);
                    // Rebinds the rows so the select icon below reflects the new state.
                    notifyDataSetChanged();
                }
            });
            if (item.isSelected()) {
                ((ImageView) holder.findView(R.id.item_type_cb)).setImageResource(R.drawable.ic_device_select);
            } else {
                ((ImageView) holder.findView(R.id.item_type_cb)).setImageResource(R.drawable.ic_device_dis_select);
            }
        }
    }

    private TypeItemAdapter adapter;

    @Override
    protected void initView() {

        viewDelegate.setContentLayout(R.layout.activity_type_setting);
        viewDelegate.initToolbar(getString(R.string.setting_type_visiable));

        // Assigned before the list is built, because each item reads its initial state from it and
        // the adapter's click handler writes through it.
        preferences = PreferenceHelper.getInstance();

        typeItems = new ArrayList<>();
        // Each block follows the same pattern: an icon, a name, a key, and the stored boolean
        // under that key as the initial selection.
        if (MyApplication.btSdkFound) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.btn_music);
            typeItem.setNameRes(R.string.music_light_txt);
            typeItem.setKey("device_music");
            typeItem.setSelected((Boolean) preferences.getValue("device_music", "Boolean"));
            typeItems.add(typeItem);
        }


        if (MyApplication.ykanSdkFound) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.ic_item_yk_icon);
            typeItem.setNameRes(R.string.activity_setting_yk_manage);
            typeItem.setKey("device_yk");

            typeItem.setSelected((Boolean) preferences.getValue("device_yk", "Boolean"));

            typeItems.add(typeItem);
        }

        if (MyApplication.ttLockSdkFound) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.ic_tt_lock_128px);
            typeItem.setNameRes(R.string.tt_lock_txt);
            typeItem.setKey("device_lock");
            typeItem.setSelected((Boolean) preferences.getValue("device_lock", "Boolean"));
            typeItems.add(typeItem);
        }


        if (MyApplication.securityEnabled) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.btn_safe_a);
            typeItem.setNameRes(R.string.safe_txt);
            typeItem.setKey("device_safe");
            typeItem.setSelected((Boolean) preferences.getValue("device_safe", "Boolean"));
            typeItems.add(typeItem);
        }

        if (MyApplication.noPowerSwitchEnabled) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.btn_passive_a);
            typeItem.setNameRes(R.string.no_power_switch_txt);
            typeItem.setKey("device_no_power_switch");
            typeItem.setSelected((Boolean) preferences.getValue("device_no_power_switch", "Boolean"));
            typeItems.add(typeItem);
        }

        if (MyApplication.switchEnabled) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.btn_switch_a);
            typeItem.setNameRes(R.string.intelligent_switch_title);
            typeItem.setKey("device_intelligent_switch");
            typeItem.setSelected((Boolean) preferences.getValue("device_intelligent_switch", "Boolean"));
            typeItems.add(typeItem);
        }

        if (MyApplication.curtainEnabled) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.ic_curtain_a);
            typeItem.setNameRes(R.string.curtain_txt);
            typeItem.setKey("device_curtain");
            typeItem.setSelected((Boolean) preferences.getValue("device_curtain", "Boolean"));
            typeItems.add(typeItem);
        }

        if (MyApplication.sensorEnabled) {
            TypeItem typeItem = new TypeItem();
            typeItem.setIconRes(R.drawable.ic_temp_humsd);
            typeItem.setNameRes(R.string.sensor_txt);
            typeItem.setKey("device_sensor");
            typeItem.setSelected((Boolean) preferences.getValue("device_sensor", "Boolean"));
            typeItems.add(typeItem);
        }


        // The adapter holds this same list, so flipping an item changes what is drawn on the next
        // rebind.
        adapter = new TypeItemAdapter(this, typeItems, R.layout.item_list_type_setting);
        viewDelegate.typeListView.setAdapter(adapter);
    }

    /**
     * Shared with TypeItemAdapter's click handler.
     */
    private PreferenceHelper preferences;
}
