/*
 * Runs one Request as an Android AsyncTask. doInBackground goes through doRequest, which first
 * offers the callback's getResult. If that gives nothing, it opens the connection with
 * HttpConnector, lets the callback parse the response, and retries timeouts up to
 * request.retryCount times. The background result is either the parsed object or an AppException.
 * onPostExecute, on the main thread, releases the request from RequestManager and passes the
 * outcome to the listener or the callback.
 */
package cn.calvito.le_android_sdk.NET.http;

import android.os.AsyncTask;

import cn.calvito.le_android_sdk.NET.http.callback.ProgressCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;

import java.net.HttpURLConnection;

public class RequestTask extends AsyncTask<Void, Integer, Object> {
    private Request request;

    public RequestTask(Request request) {
        this.request = request;
    }

    /**
     * Attempts are numbered from 0 and only TIMEOUT errors are retried. With a retryCount of 2,
     * for example, attempts 0, 1 and 2 run, so there are at most three tries before the exception
     * becomes the result.
     */
    public Object requestWithRetry(int retry) {
        Object result;
        HttpURLConnection conn = null;

        try {
            request.checkCancelled();
            conn = HttpConnector.openConnection2(request);

            // When skipCache is set, the progress-reporting overload is used. Progress goes
            // through publishProgress so that onProgressUpdate delivers it on the main thread.
            if (request.skipCache) {
                result = request.callback.handleResponse(conn, new ProgressCallback() {
                    @Override
                    public void onProgress(int written, int max) {
                        publishProgress(written, max);
                    }
                });
            } else {
                result = request.callback.handleResponse(conn);
            }
        } catch (AppException e) {
            if (conn != null) {
                conn.disconnect();
                // Setting conn to null stops the finally block from disconnecting the same
                // connection a second time.
                conn = null;
            }
            if (e.type == AppException.ErrorType.TIMEOUT && retry < request.retryCount) {
                result = requestWithRetry(retry + 1);
            } else {
                result = e;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }


    protected Object doRequest(Void... values) {
        Object result;

        if (request.callback != null) {
            // A non-null result from the callback skips the network entirely and is treated like a
            // parsed response.
            result = request.callback.getResult();

            if (result != null) {
                return result;
            }
        }

        result = requestWithRetry(0);
        return result;
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the amount written and values[1] is the maximum, as passed to
        // publishProgress.
        request.callback.onProgress(values[0], values[1]);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return doRequest(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The request is released from RequestManager's bookkeeping before any listener or
        // callback runs.
        RequestManager.getInstance().finish(request);

        if (o instanceof Exception) {
            if (request.listener != null) {
                // A listener that returns true consumes the error, and the callback's onError is
                // then skipped.
                if (!request.listener.onError((AppException) o)) {
                    request.callback.onError((AppException) o);
                }
            } else {
                request.callback.onError((AppException) o);
            }
        } else {
            request.callback.onSuccess(o);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
}
