/*
 * Asks the upgrade server for firmware version info. queryVersion builds form fields from the
 * device address, the model code from FirmwareCache.modelToCode and a fixed version "0". postForm
 * sends them as a UTF-8 form POST and parses the reply through EntityParser. Each call builds and
 * shuts down its own connection manager.
 */
package cn.calvito.le_android_sdk.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.calvito.le_android_sdk.common.ServerConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * 升级HTTP客户端
 */
public class UpgradeClient {

    /** 查询固件版本更新信息 */
    public static JSONObject queryVersion(String macAddress, String upgradeType) throws IOException {
        String url = ServerConfig.baseUrl + "IOTServer/upgrade/query_ver";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(ServerConfig.snParamKey, macAddress));
        params.add(new BasicNameValuePair(ServerConfig.modelParamKey, FirmwareCache.modelToCode(upgradeType)));
        params.add(new BasicNameValuePair("version", "0"));
        return postForm(params, url);
    }

    /** 提交表单请求 */
    protected static JSONObject postForm(List<NameValuePair> params, String url) throws IOException {
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        // Connecting and waiting for data each give up after 5 seconds, and the timeout surfaces
        // as an IOException.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered, so an https base URL cannot be served by this
        // client.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
        try {
        HttpClient client = new DefaultHttpClient(connManager, httpParameters);

        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        // The reply is parsed before the finally block runs, so the entity is read while the
        // connection is still open.
        return EntityParser.parseJson(client.execute(post).getEntity());
        } finally {
            // Shutting down releases the connection even when the request or the parsing throws.
            connManager.shutdown();
        }
    }
}
