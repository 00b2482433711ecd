/*
 * Produces an MD5 request signature from a message's fields and an app secret. The fields are
 * gathered into a TreeMap so they come out sorted by key. Empty values are dropped, and the
 * remaining pairs are joined as key=value with "||" after each. The secret is appended and the
 * whole string is hashed. Post data enters only as its own MD5.
 */
package com.quanofen.net;

import cn.calvito.le_android_sdk.command.LogUtil2;

import com.quanofen.domain.RequestMessage;

import java.util.TreeMap;

public class Signer {

    public static String sign(RequestMessage message, String appSecret) {

        TreeMap<String, String> params = buildParamMap(message);

        // Reads the message as it stands, so fields set on it after signing, such as by
        // fillCommonParams, are not covered.
        String signStr = buildSignString(params, appSecret);
        String sign = Md5Util.md5(signStr.getBytes());
        return sign;
    }

    private static String buildSignString(TreeMap<String, String> paramsMap,
                                          String appSecret) {
        StringBuilder sb = new StringBuilder();
        for (String key : paramsMap.keySet()) {
            // Null or empty values are skipped; for example api=a, lat="", time=5 with secret S
            // gives "api=a||time=5||S".
            if (!org.apache.commons.lang.StringUtils.isEmpty(paramsMap.get(key))) {
                sb.append(key).append("=").append(paramsMap.get(key));
                sb.append("||");
            }
        }
        sb.append(appSecret);
        return sb.toString();
    }

    private static TreeMap<String, String> buildParamMap(RequestMessage message) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        paramMap.put("api", message.getApi());
        paramMap.put("version", message.getApiVersion());
        paramMap.put("lat", message.getLat());
        paramMap.put("lon", message.getLon());
        paramMap.put("lang", message.getLang());
        paramMap.put("deviceId", message.getDeviceId());
        paramMap.put("os", message.getOs());
        paramMap.put("osVersion", message.getOsVersion());
        paramMap.put("appVersion", message.getAppVersion());
        paramMap.put("model", message.getModel());
        paramMap.put("clientVersion", message.getClientVersion());
        paramMap.put("netType", message.getNetType());
        paramMap.put("appId", message.getAppId());
        paramMap.put("time", String.valueOf(message.getTime()));
        if (org.apache.commons.lang.StringUtils.isNotEmpty(message.getToken())) {
            paramMap.put("token", message.getToken());
        }
        // Only the MD5 of the post data is signed, so any body adds a fixed 32 characters to the
        // sign string.
        if (org.apache.commons.lang.StringUtils.isNotEmpty(message.getPostData())) {
            LogUtil2.logError("Data:" + message.getPostData());
            paramMap.put("data", Md5Util.md5(message.getPostData()));
        }

        return paramMap;
    }


}
