package cn.calvito.le_android_sdk.NET.http.callback;

import cn.calvito.le_android_sdk.NET.http.entity.AppException;

/**
 * Sees a failure before the request's callback; true means handled, so the callback is not told.
 */
public interface ResponseListener {
    boolean onError(AppException e);
}
