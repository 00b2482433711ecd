/*
 * Shows the intelligent switch row, with counts taken from the room device list. Tapping the row
 * opens the switch screen, provided a gateway is connected. Tapping the icon merges the room
 * switches by type into one copy per type and opens a confirmation dialog. The dialog asks to
 * close the switches if any switch has status "02", and to open them otherwise. On confirm,
 * ConfirmClickListener sends one LAN command per merged type, in a fixed order, then dismisses the
 * dialog and plays a sound. The one dialog is created in the constructor and reused, and its OK
 * listener is replaced on every icon tap.
 */
package cn.calvito.lskj.activity.home.item;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.intelligentswitch.IntelligentSwitch;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.List;

public class IntelligentSwitchItem extends HomeListItem {
    private HomeActivity homeActivity;
    private final Dialog confirmDialog;

    public IntelligentSwitchItem(Context context) {
        super(context);
        // The context is cast to HomeActivity, so this item can only be built with a HomeActivity;
        // any other Context throws ClassCastException here.
        homeActivity = (HomeActivity) mContext;
        listBean = new HomeListBean();
        listBean.setDevicesAllNum(MyApplication.instance.roomDeviceList.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline((List) MyApplication.instance.roomDeviceList));
        listBean.setTitle(homeActivity.getString(R.string.intelligent_switch_title));
        setIconResIds(new int[]{
                R.drawable.btn_switch_a,
                R.drawable.btn_switch_b
        });

        // The dialog is built once per item and reused across taps. Only its text and OK listener
        // change later.
        confirmDialog = DialogUtils.createTwoButtonDialogByRes(context, R.string.hint_title, R.string.hint_on_off, R.string.dialog_canlce_txt, R.string.dialog_ok);
    }

    public IntelligentSwitchItem(Context context, String mItemName) {
        this(context);
        setItemName(mItemName);
    }

    /**
     * This private method is separate from HomeListItem's private refreshViews. bindData still
     * calls the base one, and only the icon click calls this one.
     */
    private void refreshViews() {
        DeviceInfo b2Info = null, f0Info = null, b1Info = null, b4Info = null;
        // switches of the same type are merged into one copy whose sn lists all of their sns
        for (DeviceInfo info : MyApplication.getInstance().roomDeviceList) {
            try {
                if ("B1".equals(info.getType())) {
                    if (b1Info == null) {
                        b1Info = (DeviceInfo) info.clone();
                        b1Info.setStatus("01");
                    } else {
                        b1Info.setSn(b1Info.getSn() + "," + info.getSn());
                    }
                } else if ("0F".equals(info.getType())) {
                    if (f0Info == null) {
                        f0Info = (DeviceInfo) info.clone();
                        f0Info.setStatus("01");
                    } else {
                        f0Info.setSn(f0Info.getSn() + "," + info.getSn());
                    }
                } else if ("B2".equals(info.getType())) {
                    if (b2Info == null) {
                        b2Info = (DeviceInfo) info.clone();
                        b2Info.setStatus("01");
                    } else {
                        b2Info.setSn(b2Info.getSn() + "," + info.getSn());
                    }
                } else if ("B4".equals(info.getType())) {
                    if (b4Info == null) {
                        b4Info = (DeviceInfo) info.clone();
                        b4Info.setStatus("01");
                    } else {
                        b4Info.setSn(b4Info.getSn() + "," + info.getSn());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One room device with status "02" is enough to mark every merged copy "02". The dialog
        // text then asks to close the switches instead of open them.
        if (hasOnlineDevice(MyApplication.instance.roomDeviceList)) {
            if (b1Info != null) {
                b1Info.setStatus("02");
            }
            if (f0Info != null) {
                f0Info.setStatus("02");
            }
            if (b2Info != null) {
                b2Info.setStatus("02");
            }
            if (b4Info != null) {
                b4Info.setStatus("02");
            }

            ((TextView)confirmDialog.findViewById(R.id.dialog_two_btn_content)).setText(R.string.hint_txt_sure_to_cloes_switch);
        } else {
            ((TextView)confirmDialog.findViewById(R.id.dialog_two_btn_content)).setText(R.string.hint_txt_sure_to_open_switch);
        }

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        // The listener is set after the dialog is shown, and a new listener replaces the old one
        // on each tap. OK therefore always acts on the copies merged by the latest tap.
        confirmDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new ConfirmClickListener(f0Info, b1Info, b2Info, b4Info));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // Uses the same "02" test as refreshViews: icon 0 if any room device matches, icon 1
        // otherwise.
        if (hasOnlineDevice(MyApplication.instance.roomDeviceList)) {
            viewHolder.iconImg.setImageResource(iconResIds[0]);
        } else {
            viewHolder.iconImg.setImageResource(iconResIds[1]);
        }
        viewHolder.iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty room list, tapping the icon does nothing and no dialog opens.
                if (MyApplication.getInstance().roomDeviceList.size() != 0) {
                    refreshViews();
                }
            }
        });
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // Needs the feature flag, plus either the saved device_intelligent_switch preference or at
        // least one room device.
        return MyApplication.switchEnabled && ((boolean)PreferenceHelper.getInstance().getValue("device_intelligent_switch", "Boolean") || MyApplication.instance.roomDeviceList.size() > 0);
    }

    @Override
    public void notifyDataChange() {
        // Recomputes both counts from the current room list. The row shows them on the next
        // getView, which calls bindData.
        listBean.setDevicesAllNum(MyApplication.instance.roomDeviceList.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline((List) MyApplication.instance.roomDeviceList));
    }

    @Override
    public void onItemClick(int position) {
        // Without a current gateway, a toast is shown instead of the switch screen, and no
        // analytics event is sent.
        if (SdkApplication.instance.currentGateway == null) {
            ToastUtils.show(R.string.hint_no_connect_waygate);
        } else {
            FlowerCollector.onEvent(homeActivity, AnalyticsEvents.passiveSwitchEnt);
            Intent intent = new Intent(homeActivity, IntelligentSwitch.class);
            homeActivity.startActivity(intent);
        }
    }

    /**
     * Holds the merged copies from one icon tap and, on confirm, sends one command per copy that
     * is present.
     */
    class ConfirmClickListener implements View.OnClickListener {

        private DeviceInfo b1Info;
        private DeviceInfo f0Info;
        private DeviceInfo b2Info;
        private DeviceInfo b4Info;
        /**
         * Starts true and is reset to false only when there is no 0F copy. This way the first
         * command actually sent never waits, and every later one waits first.
         */
        private boolean packetSent = true;

        public ConfirmClickListener(DeviceInfo f0Info, DeviceInfo b1Info, DeviceInfo b2Info, DeviceInfo b4Info) {

            this.f0Info = f0Info;
            this.b1Info = b1Info;
            this.b2Info = b2Info;
            this.b4Info = b4Info;
        }

        @Override
        public void onClick(View v) {
            // A copy with status "02" gets querySensor and any other status gets queryStatus. The
            // order is always 0F, B1, B2, B4.
            if (f0Info != null) {
                if (f0Info.getStatus().equals("02")) {
                    LanCommander.getInstance().querySensor(f0Info);
                } else {
                    LanCommander.getInstance().queryStatus(f0Info);
                }
            } else {
                packetSent = false;
            }

            if (b1Info != null) {
                if (packetSent) {
                    // SystemClock.sleep blocks the thread running onClick for 200 ms. For example,
                    // with only B2 and B4 present, B2 is sent at once and B4 about 200 ms later.
                    SystemClock.sleep(200);
                }
                if (b1Info.getStatus().equals("02")) {
                    LanCommander.getInstance().querySensor(b1Info);
                } else {
                    LanCommander.getInstance().queryStatus(b1Info);
                }
                packetSent = true;
            }

            if (b2Info != null) {
                if (packetSent) {
                    SystemClock.sleep(200);
                }
                if (b2Info.getStatus().equals("02")) {
                    LanCommander.getInstance().querySensor(b2Info);
                } else {
                    LanCommander.getInstance().queryStatus(b2Info);
                }
                packetSent = true;
            }

            if (b4Info != null) {
                if (packetSent) {
                    SystemClock.sleep(200);
                }
                if (b4Info.getStatus().equals("02")) {
                    LanCommander.getInstance().querySensor(b4Info);
                } else {
                    LanCommander.getInstance().queryStatus(b4Info);
                }
            }

            // The dialog is dismissed and the sound played after every command has been sent, even
            // when no copy was present.
            if (confirmDialog != null) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
            MyApplication.soundPlayer.play();
        }


    }
}
