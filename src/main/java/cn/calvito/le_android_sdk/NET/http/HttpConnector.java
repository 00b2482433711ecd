/*
 * Opens an HttpURLConnection for a Request, setting it up according to the request's method. POST
 * and PUT get an output-enabled connection whose body is written before it is returned; HTTPS URLs
 * use a variant that installs a socket factory from a freshly initialised SSLContext. GET and
 * DELETE get a connection that does not follow redirects. Each opener calls
 * request.checkCancelled() before opening and after configuring, and uses a 4 s connect timeout
 * and a 5 s read timeout. Failures become AppException: an InterruptedIOException becomes TIMEOUT,
 * which RequestTask retries; other IOExceptions become SERVER, and anything else becomes HTTPS.
 */
package cn.calvito.le_android_sdk.NET.http;

import android.webkit.URLUtil;

import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.SdkApplication;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpConnector {

    public static HttpURLConnection openConnection2(Request request)
            throws AppException {
        HttpURLConnection conn = null;
        // A URL that is not http or https is rejected as a MANUAL error before any connection is
        // opened.
        if (!URLUtil.isNetworkUrl(request.url)) {
            throw new AppException(AppException.ErrorType.MANUAL, request.url + " --url is not valid");
        }

        // Any other method falls through to default, and this returns null.
        switch (request.method) {
            case POST:
            case PUT:
                // Only POST and PUT choose between plain and HTTPS here. An HTTPS GET or DELETE
                // goes through openGetConnection with the default socket factory.
                if (URLUtil.isHttpsUrl(request.url)) {
                    conn = openHttpsPostConnection(request);
                } else {
                    conn = openPostConnection(request);
                }
                break;
            case GET:
            case DELETE:
                conn = openGetConnection(request);
                break;
            default:
                break;
        }
        return conn;
    }

    /**
     * A null or empty header map leaves the connection's request properties untouched.
     */
    private static void addHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers == null || headers.size() == 0)
            return;

        for (Map.Entry<String, String> e : headers.entrySet()) {
            conn.addRequestProperty(e.getKey(), e.getValue());
        }
    }

    private static HttpURLConnection openGetConnection(Request request)
            throws AppException {
        try {
            HttpURLConnection conn;
            request.checkCancelled();
            // openConnection only creates the connection object. The actual network exchange
            // happens later, when the callback reads the response.
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(5000);
            // With redirects off, a 3xx response is handed to the callback as it is instead of
            // being followed.
            conn.setInstanceFollowRedirects(false);
            addHeaders(conn, request.headers);
            request.checkCancelled();
            return conn;
        } catch (InterruptedIOException e) { // timeout
            throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            throw new AppException(AppException.ErrorType.SERVER, e.getMessage());
        } catch (Exception e) {
            throw new AppException(AppException.ErrorType.HTTPS, e.getMessage());
        }
    }

    private static HttpsURLConnection openHttpsPostConnection(Request request) throws AppException {
        try {
            // default trust managers verify the server certificate chain
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, null, null);
            SSLSocketFactory socketlFactory = context.getSocketFactory();
            request.checkCancelled();
            HttpsURLConnection conn;
            conn = (HttpsURLConnection) new URL(request.url).openConnection();
            conn.setSSLSocketFactory(socketlFactory);
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(5000);
            // Output must be enabled before writeBody calls getOutputStream, or that call throws.
            conn.setDoOutput(true);
            addHeaders(conn, request.headers);
            request.checkCancelled();
            writeBody(conn, request);
            return conn;
        } catch (InterruptedIOException e) { // timeout
            throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            throw new AppException(AppException.ErrorType.SERVER, e.getMessage());
        } catch (Exception e) {
            throw new AppException(AppException.ErrorType.HTTPS, e.getMessage());
        }
    }

    /**
     * Writes the body and closes its stream; a failed write or a cancel disconnects the connection.
     */
    private static void writeBody(HttpURLConnection conn, Request request) throws Exception {
        try {
            OutputStream os = conn.getOutputStream();
            // The bytes written are those of request.filePath, taken with the platform default
            // charset. getOutputStream is also the point where the connection is made.
            os.write(request.filePath.getBytes());
            os.close();
            request.checkCancelled();
        } catch (Exception e) {
            // The connection is disconnected before the exception is rethrown, and the opener's
            // catch blocks then map it to an AppException type.
            conn.disconnect();
            throw e;
        }
    }

    private static HttpURLConnection openPostConnection(Request request)
            throws AppException {
        try {
            HttpURLConnection conn;
            request.checkCancelled();
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            addHeaders(conn, request.headers);
            request.checkCancelled();
            writeBody(conn, request);
            return conn;
        } catch (InterruptedIOException e) { // timeout
            throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            throw new AppException(AppException.ErrorType.SERVER, e.getMessage());
        } catch (Exception e) {
            throw new AppException(AppException.ErrorType.HTTPS, e.getMessage());
        }
    }
}
