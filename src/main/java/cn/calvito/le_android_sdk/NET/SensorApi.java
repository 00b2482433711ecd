/*
 * Requests the full sensor list for one device from ServerConfig.baseUrl, signed with the
 * session's account key and a millisecond timestamp. The request goes out through RequestManager's
 * asynchronous GET path, and the caller's callback parses the reply.
 */
package cn.calvito.le_android_sdk.NET;

import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.util.List;

public class SensorApi {

    private static void sendGetRequest(String url, HttpCallback<?> callback) {
        Request request = new Request(url,
                Request.RequestMethod.GET);
        request.setCallback(callback);
        RequestManager.getInstance().submit(request);
    }

    /**
     * When the session has no account key, this returns without calling the callback, so the
     * caller gets no reply at all.
     */
    public static void getSensorList(String deviceId, JsonCallback<List<DeviceInfo>> callback) {
        String key = SdkApplication.session.getAccountKey();
        if (key == null || key.length() == 0)
            return;

        String url = ServerConfig.baseUrl + "/sensors/list_all?token="
                + key + "&format=json"
                + "&timestamp="
                + System.currentTimeMillis() + "&device_id=" + deviceId;
        // The cast lets RequestTask drive the JsonCallback through the HttpCallback interface it
        // expects.
        sendGetRequest(url, (HttpCallback<?>) callback);
    }
}
