/*
 * Handles widget button taps that arrive as start intents carrying an "action" extra.
 * action_refresh reloads scenes for the selected gateway, loading gateways first when the shared
 * list is empty. If that load fails, it logs in again with the saved credentials to renew the
 * token. action_change_next reloads the gateway list and, whether the load succeeds or fails,
 * moves the shared currenPos to the next gateway, saves that gateway's id and loads its scenes.
 * The shared state is the static list and index in WidgetService.
 */
package cn.calvito.lskj.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.JsonUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.GatewayDataUtils;
import cn.calvito.lskj.utils.WidgetLogger;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

/*
 * WIDGET 按钮动作的处理服务
 */
public class BroadcastService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil2.logError("- onDestroy:BroadcastService");
        super.onDestroy();
    }

    /**
     * 处理widget按钮传来的动作
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil2.logError("-BroadcastService- BroadcastService 启动了");
        // A null intent, a missing action or any other action value leads to nothing beyond
        // logging.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (action != null) {
                if (action.equals("action_refresh")) {
                    refreshSceneData();

                } else if (action.equals("action_change_next")) {
                    // The list is reloaded before switching; changeNextGateway runs from both
                    // callbacks, so a failed load still cycles through whatever list is already
                    // held.
                    GatewayDataUtils.loadNetGateways(new HttpCallback2() {

                        @Override
                        public void onError(AppException e) {
                            if (e != null) {
                                LogUtil2.logError("获取网关失败:" + e.getMessage());
                            }
                            changeNextGateway();
                        }

                        @Override
                        public void onSuccess(String content) {
                            LogUtil2.logError("获取网关成功");
                            changeNextGateway();
                        }
                    });
                }
            }
        } else {
            LogUtil2.logError("intent 为空");
        }
    }

    /**
     * 切换下个网关
     */
    private void changeNextGateway() {
        if (WidgetService.netGatewayList != null && WidgetService.netGatewayList.size() != 0) {
            //切换到下一个
            if (WidgetService.currenPos + 1 < WidgetService.netGatewayList.size()) {
                WidgetService.currenPos += 1;
            } else {//回到第一个
                WidgetService.currenPos = 0;
            }
            // The new gateway's id is persisted under widget_old_gateway_id before its scenes are
            // requested.
            PreferenceHelper.getInstance().putValue("widget_old_gateway_id", WidgetService.netGatewayList.get(WidgetService.currenPos).getId());
            GatewayDataUtils.loadNetScenes(WidgetService.netGatewayList.get(WidgetService.currenPos));
        } else {
            // With no gateways, a null, empty or "unKown" account key is reported as not logged
            // in, and any other key as no gateways; either way the widget is asked to update.
            if (SdkApplication.getInstance().getAccountKey() == null
                    || SdkApplication.getInstance().getAccountKey().equals("")
                    || SdkApplication.getInstance().getAccountKey().equals("unKown")) {
                ToastUtils.showShort("未登录");
            } else {
                ToastUtils.showShort("无网关");
            }
            WidgetLogger.updateWidgetIfPresent("changeNextGateway");
        }

    }

    /**
     * 刷新当前网关下的数据
     */
    private void refreshSceneData() {
        LogUtil2.logError("refreshSceneData");
        if (WidgetService.netGatewayList != null && WidgetService.netGatewayList.size() != 0) {
            selectGateway();
        } else {
            //获取网关，成功后选择网关并刷新场景，失败则刷新token
            GatewayDataUtils.loadNetGateways(new HttpCallback2() {
                @Override
                public void onError(AppException e) {
                    // A failed gateway load leads to a fresh login with the saved name and
                    // password; this path does not repeat the refresh afterwards.
                    String username = (String) PreferenceHelper.getInstance().getValue("login_user_name", "String");
                    String password = (String) PreferenceHelper.getInstance().getValue("login_password", "String");
                    refreshToken(username, password);
                }

                @Override
                public void onSuccess(String content) {
                    LogUtil2.logError("获取网关成功");
                    selectGateway();
                }
            });
        }
    }

    /**
     * 重新登录以刷新token
     */
    private void refreshToken(String user_name, String password) {
        UserApi userApi = new UserApi();
        userApi.loginWithUserInfo(user_name, password, new HttpCallback2() {
            @Override
            public void onError(AppException e) {
                ToastUtils.show("刷新失败：" + e.getMessage());
            }

            @Override
            public void onSuccess(String content) {
                // The response is checked through ErrorUtils first, and only a success has its
                // access_token stored as both the live account key and login_token.
                cn.calvito.lskj.base.Error error = ErrorUtils.toError(content);

                if (error.isOk()) {
                    LogUtil2.logError("重新刷新token成功");
                    String token = (String) JsonUtils.parse(content).get("access_token");
                    MyApplication.instance.setAccountKey(token);
                    PreferenceHelper.getInstance().putValue("login_token", token);
                } else {
                    ToastUtils.show("刷新失败：" + error.getMsg());
                }
            }
        });
    }

    private void selectGateway() {
        // Requires a non-empty netGatewayList; -1 or a position past a shorter list restores the
        // saved gateway and falls back to index 0.
        if (WidgetService.currenPos != -1 && WidgetService.currenPos < WidgetService.netGatewayList.size()) {//刷新场景
            GatewayDataUtils.loadNetScenes(WidgetService.netGatewayList.get(WidgetService.currenPos), true);
        } else {
            WidgetService.currenPos = WidgetService.getOldWidgetGateway();
            if (WidgetService.currenPos == -1) {
                WidgetService.currenPos = 0;
            }
            GatewayDataUtils.loadNetScenes(WidgetService.netGatewayList.get(WidgetService.currenPos), true);
        }
    }
}
