/*
 * Passes calls from the widget services straight through to GatewayDataUtils' scene and gateway
 * loaders.
 */
package cn.calvito.lskj.utils;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

/**
 * GatewayDataUtils under the names the widget services use.
 */
public class WidgetDataUtils extends GatewayDataUtils {

    public static void refreshGatewayScenes(GatewayInfo info) {
        loadNetScenes(info);
    }

    public static void fetchGatewayList(HttpCallback callback) {
        loadNetGateways(callback);
    }
}
