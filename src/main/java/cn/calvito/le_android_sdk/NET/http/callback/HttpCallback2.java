package cn.calvito.le_android_sdk.NET.http.callback;

import cn.calvito.le_android_sdk.NET.http.entity.AppException;

/**
 * 文本回调：响应体原样交给onSuccess。
 * Callers override either onError or onFailure; onError hands the failure to onFailure.
 */
public abstract class HttpCallback2 extends AbstractHttpCallback<String> {

    @Override
    protected String parseBody(String body) throws AppException {
        return body;
    }

    @Override
    public void onError(AppException err) {
        onFailure(err);
    }

    public void onFailure(AppException err) {
    }
}
