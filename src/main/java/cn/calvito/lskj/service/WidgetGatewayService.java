/*
 * Background service that, when started with the action extra "action_gateway", asks
 * WidgetDataUtils to fetch the gateway list and then shows a system-level gateway picker over
 * whatever is on screen. The picker reads WidgetService.netGatewayList and
 * WidgetService.currenPos. A choice writes back currenPos, stores the gateway id in preferences
 * and asks WidgetDataUtils to reload that gateway's scenes. Before showing anything it checks
 * overlay permission with OverlayPermissionChecker and shows a toast instead when permission is
 * missing.
 */
package cn.calvito.lskj.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.lskj.utils.WidgetDataUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

public class WidgetGatewayService extends Service {

    /**
     * Only one picker is kept; a new request dismisses the one still showing.
     */
    private AlertDialog gatewayDialog;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        LogUtil2.logError("-WidgetGatewayService- BroadcastService 启动了");
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (action != null && action.equals("action_gateway")) {
                WidgetDataUtils.fetchGatewayList(new HttpCallback2() {
                    @Override
                    public void onSuccess(String string) {
                        LogUtil2.logError("获取网关成功");
                        showGatewayDialog();
                    }
                    @Override
                    public void onFailure(AppException e) {
                        // Failure still shows the dialog, which then reflects whatever list
                        // WidgetService already holds, or the no-gateway message when that list is
                        // empty.
                        if (e != null) {
                            LogUtil2.logError("获取网关失败:" + e.getMessage());
                        }
                        showGatewayDialog();
                    }
                });

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showGatewayDialog() {
        LogUtil2.logError("showGateWayDialog");
        boolean havePermission = new OverlayPermissionChecker().canDrawOverlays(this);
        if (!havePermission) {
            ToastUtils.showToast("App无权限显示对话框...\n请在系统设置中\n允许App可出现在其他应用之上");
        } else {
            if (gatewayDialog != null && gatewayDialog.isShowing()) {
                gatewayDialog.dismiss();
            }
            if (WidgetService.netGatewayList == null || WidgetService.netGatewayList.size() == 0) {
                gatewayDialog = new AlertDialog.Builder(this)
                        .setTitle("无网关")
                        .setMessage("请确认\n1.是否登录帐号了\n2.帐号有没有绑定网关\n3.点击刷新试试")
                        .create();

            } else {
                // Titles are copied in list order, so the index the user picks matches positions
                // in netGatewayList.
                String[] titles = new String[WidgetService.netGatewayList.size()];
                for (int i = 0; i < WidgetService.netGatewayList.size(); i++) {
                    titles[i] = WidgetService.netGatewayList.get(i).getTitle();
                }
                // The preselected row is currenPos; at -1 no row starts checked.
                gatewayDialog = new AlertDialog.Builder(this)
                        .setTitle("选择网关")
                        .setIcon(R.drawable.icon_add_gw)
                        .setSingleChoiceItems(titles, WidgetService.currenPos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil2.logError("你选了第" + which);
                                // The list is a shared static field that may have changed while
                                // the dialog was open, so the index is checked against its current
                                // size before use.
                                if (which < WidgetService.netGatewayList.size()) {
                                    WidgetService.currenPos = which;
                                    // The id saved under this key is what
                                    // WidgetService.getOldWidgetGateway reads back to restore the
                                    // selection.
                                    PreferenceHelper.getInstance().putValue("widget_old_gateway_id", (Object) WidgetService.netGatewayList.get(which).getId());
                                    WidgetDataUtils.refreshGatewayScenes(WidgetService.netGatewayList.get(which));
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();

            }
            // A dialog started from a Service has no activity window token, so it needs an overlay
            // window type, set before show(): TYPE_APPLICATION_OVERLAY from API 26 and
            // TYPE_SYSTEM_ALERT below that.
            gatewayDialog.getWindow().setType(android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            gatewayDialog.show();
        }
    }
}
