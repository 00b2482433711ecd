/*
 * Turns an HTTP response entity into a JSONObject: readContent joins the body's lines into one
 * string, and parseJson passes that string to the JSON parser. Checked IOException and
 * JSONException are rethrown unchanged through sneakyThrow, so callers get them without a throws
 * clause.
 */
package cn.calvito.le_android_sdk.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * Reads the content of HTTP entities and parses it as JSON.
 *
 */
public class EntityParser {
    public static JSONObject parseJson(HttpEntity entity) {
        try {
            String result = readContent(entity);
            return new JSONObject(result);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private static String readContent(HttpEntity entity) {
        String result = "";
        BufferedReader reader = null;
        try {
            InputStream in = entity.getContent();
            reader = new BufferedReader(
                    new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so a body with "{" and "}" on two lines becomes "{}".
                // An empty body gives "", and the JSON parser then throws.
                result += line;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
