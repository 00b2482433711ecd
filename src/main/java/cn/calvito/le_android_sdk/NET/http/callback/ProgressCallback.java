/*
 * Reports transfer progress as bytes handled so far against the total.
 */
package cn.calvito.le_android_sdk.NET.http.callback;

/**
 * 进度回调
 */
public interface ProgressCallback {
    void onProgress(int bytesSoFar, int bytesTotal);
}
