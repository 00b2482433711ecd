/*
 * Wraps gateway and scene calls as one-shot requests. Each method fills a new RequestMessage with
 * an API name, version, the caller's token and, for every method but the gateway list, a params
 * map holding gwId and any extra fields, then passes it with the caller's callback to
 * RequestSender.postRequest. No state is kept between calls, so they can be made in any order.
 * Methods return nothing; results come back only through the HttpCallback.
 */
package com.quanofen.service.gateway;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;

import com.quanofen.domain.RequestMessage;
import com.quanofen.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

/**
* 网关相关接口
*/
public class IoteGatewayApi {
    /**
     * 查询网关列表。
     */
    public static void getGatewayList(String token, HttpCallback resultCallback) {
        // The gateway list is the only call here without a params map; the token is its sole input
        // beyond the API name and version.
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.list");
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        // Returns right after the hand-off; the outcome reaches the caller only through
        // resultCallback.
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * 查询网关下的设备
     */
    public static void listGatewayDevices(String gwId, String token, HttpCallback resultCallback) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.device.list");
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        // A new map per call, so parameters never carry over between requests.
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * 执行网关透传指令
     */
    public static void publishGatewayData(String gwId,String data,String token, final HttpCallback resultCallback){
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.data.publish");
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        // data is forwarded as the caller's string with no conversion here, so its format is set
        // by the caller.
        apiparams.put("data",data);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * 删除网关设备
     */
    public static void deleteGatewayDevices(String gwId, String nos, String DevType, String token, HttpCallback resultCallback) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.device.delete");
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        apiparams.put("nos",nos);
        // The DevType argument is sent under the key "type", so the map holds gwId, nos and type.
        apiparams.put("type", DevType);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * 删除网关
     */
    public static void removeGateway(String gwId, String token, HttpCallback resultCallback) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.remove");
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        // Only gwId is sent, unlike deleteGatewayDevices, which also sends nos and type.
        apiparams.put("gwId",gwId);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * 删除场景
     */
    public static void deleteScene(String gwId,String sceneNo, String token, HttpCallback resultCallback) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.scene.delete");
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId", gwId);
        // The scene number is sent under the key "no", alongside the gateway's gwId.
        apiparams.put("no", sceneNo);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * Sends only gwId to the bind-check API; the callback receives whatever the server answers.
     */
    public static void checkGatewayBind(String gwId,String token, final HttpCallback resultCallback) {

        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.bind.check");
        // API版本号，当前为1.0
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * Same request shape as checkGatewayBind under the sharing-code API; each call sends a new
     * request.
     */
    public static void generateSharingCode(String gwId,String token, final HttpCallback resultCallback){
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.sharing.code.generate");
        // API版本号，当前为1.0
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * Queries sharing for one gateway by gwId; like the other gwId-only calls, it differs from
     * them only in the API name.
     */
    public static void querySharing(String gwId,String token, final HttpCallback resultCallback){
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.gateway.sharing.query");
        // API版本号，当前为1.0
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

    /**
     * Lists scenes for the gateway given by gwId, through a scene API rather than a gateway API.
     */
    public static void listScenes(String gwId,String token, final HttpCallback resultCallback){
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.setApi("iote.app.scene.list");
        // API版本号，当前为1.0
        requestMessage.setApiVersion("1.0");
        requestMessage.setToken(token);
        Map<String, String> apiparams = new HashMap<>();
        apiparams.put("gwId",gwId);
        requestMessage.setParams(apiparams);
        RequestSender.postRequest(requestMessage, resultCallback);
    }

}
