/*
 * Builds and shows the drop-down popup windows used on the home screen: an edit menu for one
 * scene, a gateway switcher and an add menu. The gateway and add popups are kept in static fields
 * so that later calls can dismiss them, while the scene menu is only returned to its caller. Every
 * option of the add menu goes through one AddPopupClickListener. It checks gateway connection,
 * Wi-Fi, login and camera permission before starting the matching activity, and it closes the
 * popup after each click. Sizes and offsets are written in dp and converted to pixels with
 * DensityUtils.
 */
package cn.calvito.lskj.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.device.AddDeviceActivity;
import cn.calvito.lskj.activity.add.device.AddLeDevicesActivity;
import cn.calvito.lskj.activity.add.gateway.AddGatewayStepOneActivity;
import cn.calvito.lskj.activity.detils.area.AddAreaActivity;
import cn.calvito.lskj.activity.detils.scene.AddSceneActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.adapter.PopupGatewayAdapter;
import cn.calvito.lskj.constants.AnalyticsEvents;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.yanzhenjie.permission.AndPermission;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class PopupManager {

    /**
     * Only the latest popup of each kind is kept; showing a new one overwrites the field, and
     * dismissGatewayPopup and dismissAll read these fields to close them.
     */
    public static PopupWindow addPopup, gatewayPopup;

    /**
     * Shows a 90 dp wide menu anchored at view. Delete shows the caller's dialogDelete, and edit
     * opens AddSceneActivity with the scene under the extra "Scene"; both close the popup
     * afterwards. The popup is returned and not stored, so dismissing it later is up to the
     * caller.
     */
    public static PopupWindow showSceneEditPopup(View view, final Context context, final SceneInfo sceneInfo, final Dialog dialogDelete) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_edit_scene_bg, null);
        final PopupWindow popupWindow = new PopupWindow(inflate, DensityUtils.dpToPx(context, 90), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 响应删除
        inflate.findViewById(R.id.pop_edit_scene_delete_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelete.show();
                popupWindow.dismiss();
            }
        });
        // 响应编辑
        inflate.findViewById(R.id.pop_edit_scene_edit_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddSceneActivity.class);
                intent.putExtra("Scene", sceneInfo);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling; the
                // interceptor consumes nothing.
                return false;
            }
        });

        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_pop_edit_bg));

        // Offsets the menu 15 dp to the right and 140 dp up from the anchor's lower-left corner.
        popupWindow.showAsDropDown(view, DensityUtils.dpToPx(context, 15), -DensityUtils.dpToPx(context, 140));
        return popupWindow;
    }

    /**
     * 销毁网关切换的popup
     */
    public static void dismissGatewayPopup() {
        if (gatewayPopup != null && gatewayPopup.isShowing()) {
            gatewayPopup.dismiss();
        }
    }

    /**
     * 展示切换网关的popup
     */
    public static void showGatewayPopup(View view, final Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_gateway_bg, null);
        // 获得POP唯一性
        if (gatewayPopup != null && gatewayPopup.isShowing()) {
            gatewayPopup.dismiss();
        }

        // Counts gatewayList and localGatewayList together; this total chooses the popup height
        // below.
        int allGatewaysSize = MyApplication.instance.gatewayList.size() + MyApplication.instance.localGatewayList.size();

        if (allGatewaysSize <= 1) { // 网关已经少于等于1个 popup 高度为72dp
            gatewayPopup = new PopupWindow(inflate, DensityUtils.dpToPx(context, 170), DensityUtils.dpToPx(context, 72), true);

        } else if (allGatewaysSize <= 4) { // 网关已经少于等于4个 popup 动态高度
            // Each gateway row adds 40 dp to a 32 dp base. For example, 2 gateways give 112 dp and
            // 3 give 152 dp; a single gateway's 72 dp matches one row.
            gatewayPopup = new PopupWindow(inflate, DensityUtils.dpToPx(context, 170), DensityUtils.dpToPx(context, 32 + 40 * (allGatewaysSize)), true);

        } else { // 网关多于四个 高度为180dp 可滑动
            // Five or more gateways get a fixed 180 dp, and the ListView scrolls inside it.
            gatewayPopup = new PopupWindow(inflate, DensityUtils.dpToPx(context, 170), DensityUtils.dpToPx(context, 180), true);
        }

        gatewayPopup.setTouchable(true);
        gatewayPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        gatewayPopup.setFocusable(true);

        gatewayPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_pop_gateway_bg));

        // The list is looked up through the popup's content view, which is the layout inflated
        // above.
        ListView listView = (ListView) gatewayPopup.getContentView().findViewById(R.id.pop_gateway_lv);
        // 把所有网关加入adapter
        ArrayList<GatewayInfo> gateways = new ArrayList<>();
        gateways.addAll(MyApplication.instance.gatewayList);
        gateways.addAll(MyApplication.instance.localGatewayList);
        // The adapter also receives the popup, with gatewayList entries first and localGatewayList
        // entries after them.
        listView.setAdapter(new PopupGatewayAdapter(context, gateways, R.layout.item_pop_gateway, gatewayPopup));

        // Shifts the popup right by half the screen width minus 80 dp; on a 360 dp wide screen
        // that is 180 − 80 = 100 dp.
        gatewayPopup.showAsDropDown(view, DensityUtils.dpToPx(context, (DensityUtils.getScreenWidthDp(context) / 2f - 80)), 0);
    }

    /**
     * 显示添加popup
     */
    public static void showAddPopup(View view, final Context context, boolean isCameraFound) {
        // When isCameraFound is true, nothing is built or shown and addPopup keeps its previous
        // value.
        if (!isCameraFound) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.pop_add_bg, null);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the menu takes the size of its content
            // in both directions.
            addPopup = new PopupWindow(inflate, -2, -2, true);
            // One listener serves every option; a new one is made on each call, so its dialogs are
            // created again each time the menu is shown.
            AddPopupClickListener Listener = new AddPopupClickListener(context, addPopup);

            inflate.findViewById(R.id.pop_add_devcies_txt).setOnClickListener(Listener);
            inflate.findViewById(R.id.pop_add_all_devcies_txt).setOnClickListener(Listener);
            inflate.findViewById(R.id.pop_add_gateway_txt).setOnClickListener(Listener);
            inflate.findViewById(R.id.pop_add_right_txt).setOnClickListener(Listener);
            inflate.findViewById(R.id.pop_add_area_txt).setOnClickListener(Listener);

            TextView cameraText = (TextView) inflate.findViewById(R.id.pop_add_camera_txt);
            // The camera option is shown and wired only when MyApplication.lorrenoSdkFound is set;
            // otherwise it is GONE and has no listener.
            if (MyApplication.lorrenoSdkFound) { // 摄像头库已经找到
                cameraText.setVisibility(View.VISIBLE);
                cameraText.setOnClickListener(Listener);
            } else {
                cameraText.setVisibility(View.GONE);
            }

            addPopup.setTouchable(true);
            addPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            addPopup.setFocusable(true);

            addPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_pop_add_bg));

            // Pushes the menu toward the right edge; on a 360 dp wide screen the offset is 360 −
            // 140 = 220 dp.
            addPopup.showAsDropDown(view, DensityUtils.dpToPx(context, (DensityUtils.getScreenWidthDp(context) - 140)), 0);
        }
    }

    /**
     * Handles every option of the add menu, starting screens and showing hints through the
     * HomeActivity, and closes the given popup after each click.
     */
    static class AddPopupClickListener implements View.OnClickListener {
        private HomeActivity homeActivity;
        private Dialog noConnectDialog;
        private TextView hintText;
        private Dialog noRightDialog;
        private PopupWindow popupWindow;

        public AddPopupClickListener(Context context, PopupWindow popupWindow) {
            // The context is cast to HomeActivity, so showAddPopup must receive a HomeActivity or
            // this throws ClassCastException.
            this.homeActivity = (HomeActivity) context;
            noConnectDialog = DialogUtils.createHintDialog(context, context.getString(R.string.dialog_hint_no_connect));
            noRightDialog = DialogUtils.createHintDialog(context, context.getString(R.string.hint_no_right_to_use_camera));
            // hintText sits in noConnectDialog and onClick rewrites it before each show, so one
            // dialog serves both the no-gateway and the no-Wi-Fi messages.
            hintText = noConnectDialog.findViewById(R.id.dialog_hint_txt);
            this.popupWindow = popupWindow;
        }

        /**
         * Resolves the camera add screen by class name at run time, so this code builds without
         * that library. If loading or starting the class throws, the stack trace is printed and a
         * toast is shown. The result comes back to HomeActivity under request code 20000.
         */
        private void openCamera() {
            try {
                @SuppressWarnings("rawtypes")
                Class cls = Class.forName("com.lorreno.demo.manager.LC_DeviceAddActivity");
                Intent intent = new Intent(homeActivity, cls);
                homeActivity.startActivityForResult(intent, 20000);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("摄像头初始化异常(0x5643)");
            }
        }

        /**
         * 网关是否连接
         *
         * @return 是否连接网关
         */
        private boolean isGatewayConnected() {
            // A gateway counts as connected whenever MyApplication.instance.currentGateway is
            // non-null.
            return !(MyApplication.instance.currentGateway == null);
        }

        @Override
        public void onClick(View v) {
            // The same analytics event is logged for every option before the switch, whichever
            // option was clicked.
            FlowerCollector.onEvent(homeActivity, AnalyticsEvents.addDeviceEnt);
            switch (v.getId()) {
                // 点击添加灯选项
                case R.id.pop_add_devcies_txt:
                    if (!isGatewayConnected()) { // 设备未连接
                        hintText.setText(homeActivity.getString(R.string.dialog_hint_no_connect));
                        noConnectDialog.show();
                    } else {
                        Intent intent = new Intent(this.homeActivity, AddDeviceActivity.class);
                        this.homeActivity.startActivity(intent);
                    }
                    break;
                // 点击添加分区选项
                case R.id.pop_add_area_txt:
                    if (!isGatewayConnected()) { // 设备未连接
                        hintText.setText(homeActivity.getString(R.string.dialog_hint_no_connect));
                        noConnectDialog.show();
                    } else {
                        // 网关中有灯
                        if (DeviceUtils.hasDevices()) {
                            // 网关有可用的分区
                            if (DeviceUtils.hasFreeHighSlot()) {
                                // The checks run in order: devices exist, then a free high slot,
                                // then a free address. The first check that fails chooses the hint
                                // shown. An empty string from findFreeAddress means no free
                                // address is left, so AddAreaActivity is not opened.
                                if (DeviceUtils2.findFreeAddress().equals("")) {
                                    homeActivity.showHint(homeActivity.getString(R.string.hint_all_light_has_dipath));
                                } else {
                                    Intent intent = new Intent(this.homeActivity, AddAreaActivity.class);
                                    this.homeActivity.startActivity(intent);
                                }
                            } else { // 没有可用的高速分区
                                homeActivity.showHint(homeActivity.getString(R.string.hint_cannot_add_area));
                            }
                        } else { // 网关中没有一盏设备
                            homeActivity.showHint(homeActivity.getString(R.string.hint_no_light_add_light_plz2));
                        }
                    }
                    break;
                // 点击添加灯(全部可用通道)
                case R.id.pop_add_all_devcies_txt:
                    // Unlike the single-device option, this option opens AddLeDevicesActivity
                    // without checking for a connected gateway.
                    Intent intent = new Intent(this.homeActivity, AddLeDevicesActivity.class);
                    this.homeActivity.startActivity(intent);
                    break;
                // 点击添加网关选项
                case R.id.pop_add_gateway_txt:
                    // Any network type other than 1 is handled as no Wi-Fi, and the shared hint
                    // dialog shows the Wi-Fi message.
                    if (NetworkUtils.getNetworkType(homeActivity) != 1) { // 未连接到WIFI
                        hintText.setText(homeActivity.getString(R.string.pop_hint_no_wifi));
                        noConnectDialog.show();
                    } else {
                        Intent intent2 = new Intent(homeActivity, AddGatewayStepOneActivity.class);
                        homeActivity.startActivity(intent2);
                    }
                    break;
                // 打开二维码扫描
                case R.id.pop_add_right_txt:
                    // 判断是否登陆账号
                    if (MyApplication.instance.getAccountKey() == null || MyApplication.instance.getAccountKey()
                            .equals("")) {
                        // A null or empty account key sends the user to log in instead of
                        // scanning.
                        homeActivity.goToLogin();
                    } else {
                        // On API 23 and above the camera permission is checked at run time; below
                        // that, the scanner opens directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (AndPermission.hasPermission(homeActivity, Manifest.permission.CAMERA)) {
                                Intent intent1 = new Intent(this.homeActivity, CaptureActivity.class);
                                intent1.putExtra("token", MyApplication.instance.getAccountKey());
                                intent1.putExtra("baseurl", ServerConfig.baseUrl);
                                // The scanner receives the account key as "token" and the server
                                // base URL as "baseurl", and it reports back under request code
                                // 1006.
                                this.homeActivity.startActivityForResult(intent1, 1006);
                            } else {
                                // The permission is requested with code 4000;
                                // pendingPermissionAction 100 records that the scanner was the
                                // action waiting for it.
                                AndPermission.with(homeActivity).requestCode(4000).permission(Manifest.permission.CAMERA).send();
                                HomeActivity.pendingPermissionAction = 100;
                            }
                        } else {
                            Intent intent1 = new Intent(this.homeActivity, CaptureActivity.class);
                            intent1.putExtra("token", MyApplication.instance.getAccountKey());
                            intent1.putExtra("baseurl", ServerConfig.baseUrl);
                            this.homeActivity.startActivityForResult(intent1, 1006);
                        }
                    }
                    break;

                case R.id.pop_add_camera_txt: // 摄像头
                    // 首先判断WiFi是否连接
                    if (NetworkUtils.getNetworkType(homeActivity) != 1) { // 未连接到WIFI
                        hintText.setText(homeActivity.getString(R.string.pop_hint_no_wifi_to_add_camera));
                        noConnectDialog.show();
                    } else {
                        // Wi-Fi is checked before login here, so a logged-out user without Wi-Fi
                        // sees the Wi-Fi hint rather than the login screen.
                        if (MyApplication.instance.getAccountKey() == null || MyApplication.instance.getAccountKey()
                                .equals("")) {
                            homeActivity.goToLogin();
                        } else {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (AndPermission.hasPermission(homeActivity, Manifest.permission.CAMERA)) {
                                    openCamera();
                                } else {
                                    AndPermission.with(homeActivity).requestCode(4000).permission(Manifest.permission.CAMERA).send();
                                    // This shares request code 4000 with the scanner option, so
                                    // the value 200 is what tells the two pending requests apart.
                                    HomeActivity.pendingPermissionAction = 200;
                                }
                            } else { // 6.0以下系统直接打开添加摄像头界面
                                openCamera();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs after every branch, including those that only show a hint, a dialog or the
            // login screen, so the menu closes on any click.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }


    }

    /** Closes both of Home's popups: the gateway list and the add menu. */
    public static void dismissAll() {
        dismissGatewayPopup();
        if (addPopup != null && addPopup.isShowing()) {
            addPopup.dismiss();
        }
    }
}
