/*
 * Each query becomes a path with the MAC and rid URL-encoded and the numeric ids added as they
 * are, and request fetches it on the calling thread. request reads the whole body, parses it as
 * one JSON object and either maps it with Gson onto the answer class the query asked for or
 * reports a failure. Every path through request ends in exactly one listener call, onSuccess or
 * onFail, before it returns.
 */
package com.calvirio.sdk.ir;

import android.content.Context;

import com.calvirio.sdk.model.BaseResult;
import com.calvirio.sdk.model.BrandResult;
import com.calvirio.sdk.model.DeviceTypeResult;
import com.calvirio.sdk.model.MatchRemoteControlResult;
import com.calvirio.sdk.model.RemoteControl;
import com.calvirio.sdk.model.YKError;
import com.calvirio.sdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.calvito.le_android_sdk.common.ServerConfig;

/**
 * The IR code cloud over HTTP: GET &lt;server&gt;ir/&lt;path&gt;, JSON answers. The server is the
 * app's cloud address (ServerConfig.baseUrl, which the start takes from the server setting).
 * An answer with "error" or an HTTP error becomes onFail with its text and code; a request that
 * gets no answer becomes onFail with code -1.
 */
public class YkanIRInterfaceImpl implements YkanIRInterface {

    private static final String TAG = YkanIRInterfaceImpl.class.getSimpleName();
    /**
     * Milliseconds, applied to connect and to read separately, so a silent server fails the
     * request after about ten seconds in either phase.
     */
    private static final int TIMEOUT = 10000;

    private final Context context;
    private final Gson gson = new Gson();

    public YkanIRInterfaceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getDeviceType(String mac, YKanHttpListener listener) {
        request("types?mac=" + enc(mac), DeviceTypeResult.class, listener);
    }

    @Override
    public void getBrandsByType(String mac, int tid, YKanHttpListener listener) {
        request("brands?mac=" + enc(mac) + "&t=" + tid, BrandResult.class, listener);
    }

    @Override
    public void getRemoteMatched(String mac, int bid, int tid, YKanHttpListener listener) {
        // For example, MAC "AA:BB" with bid 3 and tid 7 gives "match?mac=AA%3ABB&bid=3&t=7".
        request("match?mac=" + enc(mac) + "&bid=" + bid + "&t=" + tid, MatchRemoteControlResult.class, listener);
    }

    @Override
    public void getRemoteDetails(String mac, String rid, YKanHttpListener listener) {
        request("remote?mac=" + enc(mac) + "&rid=" + enc(rid), RemoteControl.class, listener);
    }

    private void request(String path, Class<? extends BaseResult> type, YKanHttpListener listener) {
        // baseUrl is read on every call and joined with no separator, so it must end with "/" and
        // a change to it takes effect on the next request.
        String url = ServerConfig.baseUrl + "ir/" + path;
        int status;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request and blocks; a connect, timeout or I/O failure goes
            // to the catch below and becomes code -1.
            status = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null; a
            // null stream counts as an empty body.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            try {
                body = in == null ? "" : read(in);
            } finally {
                if (in != null) {
                    in.close();
                }
                // Runs even when reading fails, so the stream is closed and the connection
                // released on every path.
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.e(TAG, url + " " + e);
            listener.onFail(new YKError(e.toString(), -1));
            return;
        }
        JsonObject json;
        try {
            // A body that is not a JSON object, such as an empty body or an HTML page, fails with
            // the raw body and the HTTP status; an empty 404 answer gives onFail("", 404).
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            listener.onFail(new YKError(body, status));
            return;
        }
        // A 200 answer that still has "error" fails, and so does any status other than 200, 201
        // included.
        if (status != HttpURLConnection.HTTP_OK || json.has("error")) {
            String error = json.has("error") ? json.get("error").getAsString() : body;
            // The server's own text and code win over the body and the status: status 200 with
            // {"error":"bad mac","code":5} gives onFail("bad mac", 5).
            int code = json.has("code") ? json.get("code").getAsInt() : status;
            listener.onFail(new YKError(error, code));
            return;
        }
        // Gson fills fields by name; absent fields keep the values the answer class gives them.
        listener.onSuccess(gson.fromJson(json, type));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until the stream ends, then decodes everything at once as UTF-8, so a multi-byte
        // character split across two chunks stays whole.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String enc(String s) {
        try {
            // A null value becomes an empty parameter ("mac=") rather than the text "null"; UTF-8
            // is a charset every Java runtime has, so the catch does not run in practice.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
