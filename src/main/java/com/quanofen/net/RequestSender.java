/*
 * Stamps each outgoing RequestMessage with device and app details and posts it to the single API
 * entry URL. fillCommonParams computes the device id (MD5 of the device identifier), app version,
 * OS version, device info and model, and keeps them in static fields shared by all later calls.
 * The network type is looked up fresh on every call. postRequest runs fillCommonParams, appends
 * the message's query string to the entry URL, sends any post data as a "data=" body, and submits
 * the request with the caller's callback.
 */
package com.quanofen.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;

import com.quanofen.config.ApiConfig;
import com.quanofen.domain.RequestMessage;

public class RequestSender {

    private static String deviceId;
    private static String appVersion;
    private static String osVersion;
    private static String cachedDeviceInfo;
    private static String model;


    /**
     * Mutates and returns the same message; each cached value is recomputed on a later call only
     * while it is still null or empty.
     */
    public static RequestMessage fillCommonParams(RequestMessage requestMessage) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Md5Util.md5(DeviceUtil.getDeviceIdentifier());
        }
        if (TextUtils.isEmpty(appVersion)) {
            // A missing package yields "", which leaves appVersion empty, so the lookup is retried
            // on the next call; a version name "1.0 beta" would be cached as "1.0beta".
            appVersion = getAppVersionName().replaceAll(" ", "");
        }
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = DeviceUtil.getOsVersion().replaceAll(" ", "");
        }
        if (TextUtils.isEmpty(cachedDeviceInfo)) {
            cachedDeviceInfo = DeviceUtil.getDeviceInfo().replaceAll(" ", "");
        }
        if (TextUtils.isEmpty(model)) {
            model = DeviceUtil.getModel().replaceAll(" ", "");
        }

        requestMessage.setOs("Android");
        requestMessage.setLang("cn");
        requestMessage.setDeviceId(deviceId);
        requestMessage.setAppVersion(appVersion);
        requestMessage.setModel(model);
        requestMessage.setOsVersion(osVersion);

        // Not cached, so a switch between wifi and mobile shows up on the very next request.
        requestMessage.setNetType(getNetworkType(SdkApplication.getInstance()));

        return requestMessage;
    }

    /**
     * Reads versionName of this app's own package through the SdkApplication context, returning ""
     * when the package is not found.
     */
    private static String getAppVersionName() {
        String appVersionName = "";
        PackageManager manager = SdkApplication.getInstance().getPackageManager();
        try {
            appVersionName = manager.getPackageInfo(SdkApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersionName;
    }

    /**
     * 获得当前网络类型。<BR>
     * <ul>
     * <li>No network</li>
     * <li>cmwap</li>
     * <li>cmnet</li>
     * <li>wifi</li>
     * <li>unkown</li>
     * </ul>
     *
     * @param ctx the ctx
     * @return 网络类型
     */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "No network";
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "No network";
        }
        final int networkType = networkInfo.getType();

        // For mobile, extra info "CMNET" lowercases to "cmnet"; any other non-empty value, such as
        // "3gnet", falls to "cmwap"; empty extra info gives "unkown".
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            final String extraInfo = networkInfo.getExtraInfo();
            if (TextUtils.isEmpty(extraInfo)) {
                return "unkown";
            }
            String extra = extraInfo.toLowerCase();
            if (extra.equals("cmnet")) {
                return "cmnet";
            } else {
                return "cmwap";
            }
        } else if (networkType == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return "unkown";
    }

    public static void postRequest(RequestMessage requestMessage, HttpCallback callback) {

        // 填充公共参数
        requestMessage = fillCommonParams(requestMessage);

        // The message's query string from requestToQueryStr follows the "?", while postData goes
        // into the body below.
        String url = ApiConfig.entryUrl + "?" + requestMessage.requestToQueryStr();

        LogUtil2.logError("URL: " + url + "&data=" + requestMessage.getPostData());
        Request request = new Request(url, Request.RequestMethod.POST);
        LogUtil2.logError("PostData: " + requestMessage.getPostData());
        // getPostData must not be null here because equals is called on it; an empty value sends
        // an empty body.
        if (requestMessage.getPostData().equals("")) {
            request.filePath = "";
        } else {
            // The body is carried in the request's filePath field as form text, so postData "abc"
            // becomes "data=abc".
            request.filePath = "data=" + requestMessage.getPostData();
        }
        request.setCallback(callback);
        // Submission goes through the RequestManager singleton, and the result reaches the caller
        // through the callback set just above.
        RequestManager.getInstance().submit(request);
    }

}
