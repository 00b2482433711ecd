/*
 * Implements the update library's HttpManager for this app: the version query goes through the
 * SDK's RequestManager and the APK download through OkHttp, with results passed back to the
 * library's callback objects. Download callbacks are posted through the Handler given to the
 * constructor, so they run on that Handler's thread rather than on OkHttp's worker thread.
 */
package cn.calvito.lskj.utils;

import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.NET.http.RequestManager;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class MyUpdateAppHttpUtil implements HttpManager {
    /**
     * Receives every download progress, completion and failure post; AppUpdater creates it on the
     * thread that calls checkUpdate.
     */
    Handler handler;

    public MyUpdateAppHttpUtil(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.a_2 callBack) {

        // Only software_name and device_type are appended, without URL encoding, and other map
        // entries are dropped: {software_name=X, device_type=0} gives
        // url?software_name=X&device_type=0.
        String newUrl = url + "?software_name=" + params.get("software_name") + "&device_type=" + params.get("device_type");
        HttpCallback2 httpCallback2 = new HttpCallback2() {
            @Override
            public void onSuccess(String response) {
                // Unlike download, these query results are not posted through handler, so they run
                // on whichever thread RequestManager calls back on.
                callBack.a(response);
            }

            @Override
            public void onError(AppException e) {
                callBack.b(e.getMessage());
            }
        };
        Request request = new Request(newUrl, Request.RequestMethod.GET);
        request.setCallback(httpCallback2);
        RequestManager.getInstance().submit(request);
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull HttpManager.a_2 callBack) {
    }

    /**
     * Resolves saveDir under external storage and returns its absolute path. mkdirs returns false
     * when the directory already exists, and createNewFile then returns false and leaves it
     * unchanged; an IOException here reaches download's catch and is reported as a failure.
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    @Override
    public void download(@NonNull final String url, @NonNull final String path, @NonNull final String
            fileName, @NonNull final HttpManager.b callback) {
        // Called synchronously on the caller's thread before the request is queued; every later
        // callback goes through handler.
        callback.a();
        okhttp3.Request okHttpRequest = new okhttp3.Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();// 获取流
                    // The body stream is opened first, but a non-2xx status throws here, for
                    // example "HTTP 404"; the catch posts it as a failure and the finally closes
                    // the stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String savePath = isExistDir(path);
                    // contentLength is -1 when the server sends no length, and the total > 0 check
                    // below then reports progress 0 for every chunk.
                    long total = response.body().contentLength();// 获取总长度

                    File file = new File(savePath, fileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percentage is truncated, then scaled back to a fraction: 1536 of
                        // 4096 bytes gives (int) 37.5 = 37, posted as 0.37 with total 4096. One
                        // Runnable is posted per read of up to 2048 bytes.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // 下载中
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.a(progress / 100.0f, total);
                            }
                        });
                    }
                    // The file is handed over only after the last chunk is written and flushed; an
                    // exception midway posts the error instead and leaves the partial file on
                    // disk.
                    fos.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(file);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e.getMessage());
                        }
                    });
                } finally {
                    // Each close has its own try, so a failure closing the input stream still lets
                    // the file stream close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
}
