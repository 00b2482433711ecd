/*
 * Calls the server's user and device endpoints, building each query string by hand from
 * ServerUrls.baseUrl and the token. Three calling styles are used. HttpUtil.doGet blocks and
 * returns parsed JSON or a flag. One OkHttp request delivers its result to a Handler. The rest are
 * GET requests submitted to the SDK's RequestManager with HttpCallback handlers.
 */
package cn.calvito.lskj.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.UserInfoBase;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.utils.api.GsonParser;
import cn.calvito.lskj.utils.api.ParsedCallback;
import cn.calvito.sdk.MyAES.HttpUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    public static JSONObject getUserInfo(String token) throws JSONException {
        // The token is passed in rather than read from MyApplication. A body that isn't a JSON
        // object throws JSONException.
        String jsonStr = HttpUtil.doGet(ServerUrls.baseUrl + "IOTServer/user/info?token=" + token + "&format=json" + "&timestamp=" + System.currentTimeMillis());
        return new JSONObject(jsonStr);
    }

    public static void fetchUserInfo(final Handler _handler) {
        okhttp3.OkHttpClient ok = new okhttp3.OkHttpClient();
        GsonParser<UserInfoBase> parser = new GsonParser<>(UserInfoBase.class);
        String url = ServerUrls.baseUrl + "IOTServer/user/info?token=" + MyApplication.instance.getToken() + "&format=json" + "&timestamp=" + System.currentTimeMillis();
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
        ok.newCall(request).enqueue(new ParsedCallback<UserInfoBase>(parser) {
            @Override
            public void handleSuccess(UserInfoBase o) {
                Message msg = Message.obtain();
                // Success arrives as what -1 with the UserInfoBase in obj. Failure arrives as what
                // 0 with the exception message in obj, which may be null.
                msg.what = -1;
                msg.obj = o;
                _handler.sendMessage(msg);
            }

            @Override
            public void handleError(IOException e) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = e.getMessage();
                _handler.sendMessage(msg);
            }
        });
    }

    public static void authorizeByOpenId(String openId, int choose, HttpCallback2 callback) {
        String url;
        // A choose value of 1 sends the id as qq_openid, and any other value sends it as
        // wechat_openid. Both use usertype=20.
        if (choose == 1) {
            url = ServerUrls.baseUrl + "IOTServer/user/authorize?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=/IOTServer/AppTest/test1.jsp&qq_openid=" + openId + "&usertype=20";
        } else {
            //wechat_openid
            url = ServerUrls.baseUrl + "IOTServer/user/authorize?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=/IOTServer/AppTest/test1.jsp&wechat_openid=" + openId + "&usertype=20";
        }
        sendGetRequest(url, callback);
    }

    /**
     * Every RequestManager call in this class funnels through here as a GET whose result goes to
     * the given callback.
     */
    private static void sendGetRequest(String url, HttpCallback<?> callback) {
        Request request = new Request(url, Request.RequestMethod.GET);
        request.setCallback(callback);
        RequestManager.getInstance().submit(request);
    }

    public static void sendGetRequestWithCallback(String url, HttpCallback2 callback) {
        sendGetRequest(url, callback);
    }

    /**
     * 解绑（删除）
     */
    public static void deleteUser(String deviceId, String deleteUserid, HttpCallback2 callback) {
        // The timestamp here comes from SystemClock.currentThreadTimeMillis, the calling thread's
        // running time, not the wall clock used by the other calls.
        String url = ServerUrls.baseUrl + "IOTServer/devices/del_user?token=" + MyApplication.instance.getToken() + "&format=json" + "&timestamp=" + SystemClock.currentThreadTimeMillis() + "&device_id=" + deviceId + "&del_userid=" + deleteUserid;
        sendGetRequest(url, callback);
    }

    public static boolean changeBaseInfo(String param) {
        String jsonStr = HttpUtil.doGet(ServerUrls.baseUrl + "IOTServer/user/changebaseinfo?token=" + MyApplication.instance.getToken() + "&format=json" + "&timestamp=" + System.currentTimeMillis() + param);
        // Success means the body contains "true" anywhere. A body containing both "errorCode" and
        // "10040" also broadcasts a "token_invalid" intent. For example, {"errorCode":10040}
        // broadcasts and returns false.
        boolean issuccess = jsonStr.contains("true");
        if (jsonStr.contains("errorCode")) {
            if (jsonStr.contains("10040")) {
                Intent intent = new Intent("token_invalid");
                MyApplication.instance.sendBroadcast(intent);
            }
        }
        return issuccess;
    }

    public static JSONArray getSharedDevices(String deviceId) throws JSONException {
        String jsonStr = HttpUtil.doGet(ServerUrls.baseUrl + "IOTServer/devices/shared?token=" + MyApplication.instance.getToken() + "&format=json" + "&timestamp=12345&device_id=" + deviceId);
        // A body that isn't a JSON array throws JSONException.
        return new JSONArray(jsonStr);
    }

    public static void reportPhoneLog(String id) {
        // The id is sent as the phone parameter. Both callbacks are empty, so the outcome is
        // ignored.
        String url = "http://app.vendor.example/native/dev/tel_log.php?userUid=YOUR_USER_UID" + "&phone=" + id;
        sendGetRequest(url, new HttpCallback2() {
            @Override
            public void onSuccess(String netResult) {

            }

            @Override
            public void onError(AppException exception) {

            }
        });
    }

    public static void reportDevUser(String id) {
        // Same pattern as reportPhoneLog with type=1 added, and the result is likewise ignored.
        String url = "http://app.vendor.example/native/dev/dev_user.php?userUid=YOUR_USER_UID" + "&phone=" + id + "&type=1";
        sendGetRequest(url, new HttpCallback2() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(AppException e) {

            }
        });
    }
}
