package cn.calvito.le_android_sdk.command;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the reply of a login (e.g. its "access_token") into a map. The reply is either a JSON
 * object, or the redirect address of a 302 reply, whose parameters after "#" or "?" are taken
 * (e.g. ".../test1.jsp#access_token=..&expires_in=..").
 */
public class JsonParser {

    public static Map<String, Object> parse(String text) {
        Map<String, Object> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                JSONObject object = new JSONObject(trimmed);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    map.put(key, value == JSONObject.NULL ? null : value);
                }
                return map;
            }
            int start = Math.max(trimmed.indexOf('#'), trimmed.indexOf('?'));
            for (String pair : trimmed.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
