/*
 * Runs one GET with 10-second connect and read timeouts, reads the whole body on a 200 answer, and
 * always closes the connection.
 */
package com.lorreno.demo.old;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET for the IOTServer camera paths.
 */
public class HttpUrlUtils {

    /**
     * Returns the reply body, or null when the request fails or the server answers other than 200.
     */
    public static String httpClientGetJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10,000 ms; hitting one throws and ends in the null return.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any code other than 200 returns null before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; each chunk of up to 4096 bytes is
            // appended.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
