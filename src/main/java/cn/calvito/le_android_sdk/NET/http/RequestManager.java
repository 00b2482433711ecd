/*
 * Holds a single shared instance that starts each submitted Request on its own RequestTask. It
 * keeps the request in pendingRequests, grouped by request.body, until RequestTask.onPostExecute
 * calls finish. getInstance creates the instance lazily without locking, while submit and finish
 * are synchronized on it.
 */
package cn.calvito.le_android_sdk.NET.http;

import cn.calvito.le_android_sdk.NET.http.entity.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestManager {
    private static RequestManager instance;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();

        return instance;
    }

    private HashMap<String, ArrayList<Request>> pendingRequests = new HashMap<String, ArrayList<Request>>();

    public synchronized void submit(Request request) {
        // The task is started before the request is recorded. finish is reached only through
        // onPostExecute, after the background work.
        new RequestTask(request).execute();

        // Requests with equal bodies share one list. A null body is allowed, since HashMap accepts
        // a null key.
        if (!pendingRequests.containsKey(request.body)) {
            ArrayList<Request> values = new ArrayList<Request>();
            pendingRequests.put(request.body, values);
        }
        pendingRequests.get(request.body).add(request);
    }

    /** Lets go of a request once it has been answered. */
    synchronized void finish(Request request) {
        // Only this request is removed. The group list is dropped once it is empty, so the map
        // holds no empty lists.
        ArrayList<Request> values = pendingRequests.get(request.body);
        values.remove(request);
        if (values.isEmpty())
            pendingRequests.remove(request.body);
    }
}
