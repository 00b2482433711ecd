/*
 * Loads the account's gateways, and then one gateway's scenes, from the server into the static
 * lists held by WidgetService, and refreshes the home-screen widget. Both loaders read the stored
 * login token and hand it to the SDK as the account key. They send no request when the token is
 * the literal "unKown". loadNetGateways fills netGatewayList, and loadNetScenes fills netSceneList
 * and then looks the gateway up in netGatewayList, so that list must already be set. A failed
 * request clears both lists.
 */
package cn.calvito.lskj.utils;

import cn.calvito.le_android_sdk.NET.GatewayApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.entity.SceneInfoNet;
import cn.calvito.lskj.service.WidgetService;

import com.calvito.lskj_base.ui.BaseToastUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;

public class GatewayDataUtils {

    public static void loadNetGateways(final HttpCallback mCallback) {
        String token = PreferenceHelper.getInstance().getString("login_token");
        SdkApplication.getInstance().setAccountKey(token);
        // A token equal to "unKown" counts as not logged in, and the caller then gets
        // onError(null) without any request being made.
        if (!token.equals("unKown")) {
            GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {

                @Override
                public void onError(AppException exception) {
                    LogUtil2.logError("getNetGateway 失败：" + exception.getMessage());
                    // On failure both cached lists are emptied. The widget is redrawn only when
                    // the scene list actually had entries to remove.
                    if (WidgetService.netGatewayList != null && WidgetService.netGatewayList.size() != 0) {
                        WidgetService.netGatewayList.clear();
                    }
                    if (WidgetService.netSceneList != null && WidgetService.netSceneList.size() != 0) {
                        WidgetService.netSceneList.clear();
                        //刷新Widget
                        WidgetLogger.updateWidgetIfPresent("getNetGateway");
                    }
                    if (mCallback != null) {
                        mCallback.onError(exception);
                    }
                }

                @Override
                public void onSuccess(ArrayList<GatewayInfo> result) {
                    LogUtil2.logError("getNetGateway 成功:" + result.size());
                    for (GatewayInfo gatewayInfo : result) {
                        // Every gateway from the server is given mode 2 before the list replaces
                        // the cache. The callback receives the fixed string "onSuccess" rather
                        // than the list, so callers read WidgetService.netGatewayList afterwards.
                        gatewayInfo.setMode(2);
                    }
                    WidgetService.netGatewayList = result;
                    if (mCallback != null) {
                        mCallback.onSuccess("onSuccess");
                    }
                }
            });
        } else {
            LogUtil2.logError("token:为空");
            if (mCallback != null) {
                mCallback.onError(null);
            }
        }

    }


    /**
     * Same as the two-argument form with isForceFresh false, so no "已刷新" toast follows a
     * successful load.
     */
    public static void loadNetScenes(GatewayInfo info) {
        loadNetScenes(info, false);
    }

    public static void loadNetScenes(final GatewayInfo mGatewayInfo, final boolean isForceFresh) {
        LogUtil2.logError("getNetScenes");
        String token = PreferenceHelper.getInstance().getString("login_token");
        SdkApplication.getInstance().setAccountKey(token);
        if (!token.equals("unKown")) {
            // mGatewayInfo must be non-null, because its id is read here and it is used again in
            // the success path for saving and lookup.
            GatewayApi.getSceneList(mGatewayInfo.getId(), new JsonCallback<ArrayList<SceneInfoNet>>() {
                @Override
                public void onError(AppException exception) {
                    LogUtil2.logError("getNetScenes 失败：" + exception.getMessage());
                    // A scene failure also clears the gateway list, the same way loadNetGateways
                    // does. This overload has no callback, so the failure is only logged.
                    if (WidgetService.netGatewayList != null && WidgetService.netGatewayList.size() != 0) {
                        WidgetService.netGatewayList.clear();
                    }
                    if (WidgetService.netSceneList != null && WidgetService.netSceneList.size() != 0) {
                        WidgetService.netSceneList.clear();
                        //刷新Widget
                        WidgetLogger.updateWidgetIfPresent("getNetGateway");
                    }

                }

                @Override
                public void onSuccess(ArrayList<SceneInfoNet> result) {
                    //保存
                    PreferenceHelper.getInstance().putValue("widget_old_gateway_id", (Object) mGatewayInfo.getId());

                    ArrayList<SceneInfo> sceneInfos = new ArrayList<>();
                    for (SceneInfoNet sceneInfoNet : result) {
                        try {
                            // Scene ids are parsed as hex and only values up to 32 are kept. For
                            // example, "1F" is 31 and is kept, "20" is 32 and is kept, and "21" is
                            // 33 and is dropped. An id that isn't hex, or is null, throws and is
                            // skipped silently.
                            int i = Integer.parseInt(sceneInfoNet.getScene_id(), 16);
                            if (i <= 32) {
                                sceneInfos.add(sceneInfoNet.getSceneInfo());
                            }
                        } catch (Exception e) {
                        }
                    }
                    WidgetService.netSceneList = sceneInfos;
                    // indexOf relies on GatewayInfo.equals and gives -1 when the gateway isn't in
                    // the list.
                    WidgetService.currenPos = WidgetService.netGatewayList.indexOf(mGatewayInfo);
                    //刷新Widget
                    WidgetLogger.updateWidgetIfPresent("WidgetDataUtils");
                    LogUtil2.logError("getNetScenes 成功:" + sceneInfos.size());

                    // The toast appears only on a forced refresh and only after a success. A
                    // failure shows nothing.
                    if (isForceFresh) {
                        //如果是强制刷新
                        BaseToastUtils.showToast("已刷新");
                    }
                }
            });
        } else {
            LogUtil2.logError("token:为空");
        }
    }
}
