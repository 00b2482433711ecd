/*
 * Shows a fixed-width dialog where the user ticks devices, areas and scenes to share, then reports
 * the choices to a listener. The constructor builds three ShareItem lists from the SDK
 * application's device, scene and backup-scene lists. A single ListView adapter is swapped between
 * these lists when a tab is tapped. Check state lives in the ShareItem objects themselves, so
 * ticks survive tab switches. The confirm button collects checked ids from all three lists, not
 * just the visible one, passes them to the listener and closes the dialog.
 */
package cn.calvito.lskj.activity.detils.share.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.adapter.BaseItemAdapter;
import cn.calvito.lskj.adapter.ViewHolder;
import cn.calvito.lskj.base.MyBaseDialog;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.DeviceIconUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectDialog extends MyBaseDialog implements View.OnClickListener {

    private Button btn_select;

    private TextView deviceTv;
    private TextView areaTv;
    private TextView sceneTv;
    private LinearLayout selectAllLlayout;
    private ListView contentLv;

    private ShareItemAdapter shareItemAdapter;
    /**
     * Item lists behind the three tabs. Only initData fills them, once from the constructor, so
     * the dialog shows the SDK lists as they were when it was created.
     */
    private List<ShareItem> shareItems;
    private List<ShareItem> areaItems;
    private List<ShareItem> sceneItems;
    /**
     * Receiver of the confirm result; while it is null, the confirm button does nothing and the
     * dialog stays open.
     */
    private OnShareSelectedListener mListener;

    public ShareSelectDialog(Context context) {
        super(context, R.style.BaseCustomDialog);
        setContentView(R.layout.dialog_select_share_content);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Fixes the window width at 320 dp, converted to pixels for the screen density; the height
        // follows the content.
        attributes.width = DensityUtils.dpToPx(context, 320.0F);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        // The content view must be set before initView looks up its children, and initView must
        // run before initData, because initData attaches the adapter to the ListView found there.
        initView();
        initData();
    }

    /**
     * Builds one tab's result by appending the id of each checked item in list order, with no
     * separator. For example, checked ids A1 and B2 give A1B2. Returns an empty string when
     * nothing is checked or the list is empty.
     */
    private String initShareDevices(List<ShareItem> items) {
        String selsectItems = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                selsectItems += items.get(i).getId();
            }
        }
        return selsectItems;
    }

    private void initData() {
        shareItems = new ArrayList<>();
        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
            DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
            // Every device row uses the same drawable; the stored id is the device serial number.
            ShareItem shareItem = new ShareItem(R.drawable.btn_lightyw_b, DeviceUtils2.getDisplayName(getContext(), deviceInfo), deviceInfo.getSn(), false);
            shareItems.add(shareItem);
        }

        areaItems = new ArrayList<>();
        for (int i = 0; i < SdkApplication.getInstance().sceneList.size(); i++) {
            SceneInfo deviceInfo = SdkApplication.getInstance().sceneList.get(i);
            // Area rows come from sceneList and take the first icon matched to the area name; the
            // id is the scene number.
            ShareItem shareItem = new ShareItem(DeviceIconUtils.getAreaIcons(deviceInfo.getName())[0], deviceInfo.getName(), deviceInfo.getNum(), false);
            areaItems.add(shareItem);
        }
        sceneItems = new ArrayList<>();
        for (int i = 0; i < SdkApplication.getInstance().sceneBackupList.size(); i++) {
            SceneInfo deviceInfo = SdkApplication.getInstance().sceneBackupList.get(i);
            // Scene rows come from sceneBackupList with the first icon matched to the scene name;
            // the id is again the scene number.
            ShareItem shareItem = new ShareItem(DeviceIconUtils.getSceneIcons(deviceInfo.getName())[0], deviceInfo.getName(), deviceInfo.getNum(), false);
            sceneItems.add(shareItem);
        }
        // The device list is shown first; the tab handlers later swap the adapter's items.
        shareItemAdapter = new ShareItemAdapter(getContext(), shareItems);
        contentLv.setAdapter(shareItemAdapter);
    }

    /**
     * 设置事件的监听
     */
    public interface OnShareSelectedListener {
        /**
         * Receives the concatenated checked ids of devices, areas and scenes; each is an empty
         * string when nothing in that group is checked.
         */
        void onConfirm(String shareDevices, String shareAreas, String shareScenes);
    }


    private void initView() {
        deviceTv = (TextView) findViewById(R.id.tv_select_share_device);
        areaTv = (TextView) findViewById(R.id.tv_select_share_area);
        sceneTv = (TextView) findViewById(R.id.tv_select_share_scene);
        selectAllLlayout = (LinearLayout) findViewById(R.id.llayout_select_share_all);
        contentLv = (ListView) findViewById(R.id.lv_select_share_content);
        btn_select = (Button) findViewById(R.id.btn_select_share_device);

        deviceTv.setOnClickListener(this);
        areaTv.setOnClickListener(this);
        sceneTv.setOnClickListener(this);
        selectAllLlayout.setOnClickListener(this);
        btn_select.setOnClickListener(this);

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    // Toggles an item in whichever list the adapter currently holds, so a tap only
                    // affects the active tab; the redraw updates the tick image.
                    shareItemAdapter.getItem(position).setChecked(!shareItemAdapter.getItem(position).checked);
                    shareItemAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Resets all three tabs to the unselected look; each tab handler calls this first and then
     * highlights its own tab.
     */
    private void initTabColor() {
        deviceTv.setTextColor(getContext().getResources().getColor(R.color.txt666));
        areaTv.setTextColor(getContext().getResources().getColor(R.color.txt666));
        sceneTv.setTextColor(getContext().getResources().getColor(R.color.txt666));

        deviceTv.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        areaTv.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        sceneTv.setBackgroundColor(getContext().getResources().getColor(R.color.white));
    }


    public void setOnShareSelectedListener(OnShareSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        boolean isAllSelected = false;
        switch (v.getId()) {
            case R.id.tv_select_share_device:
                initTabColor();
                // Swapping in the stored list keeps earlier ticks, because the check flags belong
                // to the items and not to the adapter.
                shareItemAdapter.setItems(shareItems);
                deviceTv.setTextColor(getContext().getResources().getColor(R.color.white));
                deviceTv.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.tv_select_share_area:
                initTabColor();
                shareItemAdapter.setItems(areaItems);
                areaTv.setTextColor(getContext().getResources().getColor(R.color.white));
                areaTv.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.tv_select_share_scene:
                initTabColor();
                shareItemAdapter.setItems(sceneItems);
                sceneTv.setTextColor(getContext().getResources().getColor(R.color.white));
                sceneTv.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.llayout_select_share_all:
                // Works as a toggle for the visible tab: if any item is unchecked, every item gets
                // checked; otherwise all are cleared. With three items and one unchecked, the flag
                // becomes true and all three end up checked. With all three checked, the flag
                // stays false and all are cleared. An empty list changes nothing.
                for (int i = 0; i < shareItemAdapter.getCount(); i++) {
                    if (!shareItemAdapter.getItem(i).checked) {
                        isAllSelected = true;
                        break;
                    }
                }
                for (int i = 0; i < shareItemAdapter.getCount(); i++) {
                    shareItemAdapter.getItem(i).setChecked(isAllSelected);
                }
                shareItemAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_select_share_device:
                if (mListener != null) {
                    // Reads all three lists, including tabs never opened, whose items are still
                    // unchecked.
                    mListener.onConfirm(initShareDevices(shareItems), initShareDevices(areaItems), initShareDevices(sceneItems));
                    dismiss();
                }

                break;
            default:
                break;
        }
    }


    /**
     * Binds one ShareItem per row: its icon, its name, and a selected or unselected state image
     * chosen from the item's check flag.
     */
    private class ShareItemAdapter extends BaseItemAdapter<ShareItem> {

        public ShareItemAdapter(Context context, List<ShareItem> items) {
            super(context, items, R.layout.item_share_content);

        }

        @Override
        public void convert(ViewHolder viewHolder, ShareItem item) {
            viewHolder.findImageView(R.id.iv_select_icon).setImageResource(item.getIconRes());
            viewHolder.findTextView(R.id.tv_select_name).setText(item.getName());
            viewHolder.findImageView(R.id.iv_select_state).setImageResource(item.checked ? R.drawable.ic_device_select : R.drawable.ic_device_dis_select);
        }
    }

    /**
     * One selectable row. Its id is what ends up in the confirm strings. The adapter and click
     * handlers read checked directly as well as through isChecked.
     */
    class ShareItem {
        int iconRes;
        String name;
        boolean checked;
        String id;

        public ShareItem(int iconRes, String name, String id, boolean checked) {
            this.iconRes = iconRes;
            this.name = name;
            this.id = id;
            this.checked = checked;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public boolean isChecked() {
            return checked;
        }

    }
}
