/*
 * Models one Iote API call, filled through setters before it is sent. requestToQueryStr
 * URL-encodes the common fields into a query string, and getPostData turns params into the JSON
 * body. The two methods only read fields, so they can be called in either order and more than
 * once. Neither checks for missing fields: an unset field is simply left out or gives an empty
 * body.
 */
package com.quanofen.domain;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the Iote API: the API name and common fields go into the query string, the API's
 * own parameters go as JSON into the POST body ("data=...").
 */
public class RequestMessage {
    private String api;
    private String apiVersion;
    private String token;
    private Map<String, String> params;
    private String os;
    private String lang;
    private String deviceId;
    private String appVersion;
    private String model;
    private String osVersion;
    private String netType;
    private String lat;
    private String lon;
    private String clientVersion;
    private String appId;
    /**
     * Stamped when the object is constructed, not when it is sent. A message built early and sent
     * later carries the older time unless setTime replaces it.
     */
    private long time = System.currentTimeMillis();

    public String getApi() { return api; }
    public void setApi(String api) { this.api = api; }
    public String getApiVersion() { return apiVersion; }
    public void setApiVersion(String apiVersion) { this.apiVersion = apiVersion; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public Map<String, String> getParams() { return params; }
    /**
     * Stores the caller's map itself, so later changes to that map show up in getPostData.
     */
    public void setParams(Map<String, String> params) { this.params = params; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public String getNetType() { return netType; }
    public void setNetType(String netType) { this.netType = netType; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLon() { return lon; }
    public void setLon(String lon) { this.lon = lon; }
    public String getClientVersion() { return clientVersion; }
    public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

    /** The API's parameters as JSON, or "" when it has none. */
    public String getPostData() {
        // A null map and an empty map both give "", so a call without parameters has an empty body
        // rather than "{}".
        if (params == null || params.isEmpty()) {
            return "";
        }
        // A map with one entry k→v becomes {"k":"v"}. A new Gson is made on every call.
        return new Gson().toJson(params);
    }

    /** The common fields as URL query parameters; empty ones are left out. */
    public String requestToQueryStr() {
        // LinkedHashMap keeps insertion order, so the pairs come out in the order of the puts
        // below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("api", api);
        // apiVersion goes out under the key "version".
        map.put("version", apiVersion);
        map.put("token", token);
        map.put("os", os);
        map.put("lang", lang);
        map.put("deviceId", deviceId);
        map.put("appVersion", appVersion);
        map.put("model", model);
        map.put("osVersion", osVersion);
        map.put("netType", netType);
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("clientVersion", clientVersion);
        map.put("appId", appId);
        // time is never null or empty, so "time=..." is always in the output. With every other
        // field unset, the result is just that one pair.
        map.put("time", String.valueOf(time));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Null and zero-length values are skipped, so unset fields send no key at all.
            if (e.getValue() == null || e.getValue().length() == 0) {
                continue;
            }
            // "&" goes only between pairs, never at the start or end.
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                // Only values are encoded; keys are written as they are. Form encoding turns a
                // space into "+" and "=" into "%3D", so lang "zh CN" becomes "lang=zh+CN".
                sb.append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Java always supports UTF-8, so this only turns the checked exception into an
                // unchecked one.
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }
}
