// Stand-in for the UpdateAppManager library, which is not served on Maven Central, by its
// minified names. b.a_2 is the builder: a(activity), a(httpManager), c(url), a(isPost), a(params),
// b(hideDialogOnDownloading), b(topPicRes), a(themeColor), a(targetPath), j() builds. b is the
// manager: a(callback) asks the update URL through the app's HttpManager and hands the reply to
// the callback; c() downloads the APK through the same HttpManager and opens the installer.
package com.vector.update_app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class b {
    private final a_2 builder;
    private UpdateAppBean updateApp;

    private b(a_2 builder) {
        this.builder = builder;
    }

    public static class a_2 {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params = new HashMap<>();
        private boolean hideDialogOnDownloading;
        private int topPic;
        private int themeColor;
        private String targetPath;

        public a_2 a(Activity activity) {
            this.activity = activity;
            return this;
        }

        public a_2 a(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public a_2 c(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public a_2 a(boolean post) {
            this.post = post;
            return this;
        }

        public a_2 a(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public a_2 b(boolean hideDialogOnDownloading) {
            this.hideDialogOnDownloading = hideDialogOnDownloading;
            return this;
        }

        public a_2 b(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public a_2 a(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public a_2 a(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public b j() {
            if (targetPath == null) {
                targetPath = activity.getCacheDir().getAbsolutePath();
            }
            return new b(this);
        }
    }

    /** Checks for an update. */
    public void a(final c callback) {
        callback.a();
        HttpManager.a_2 reply = new HttpManager.a_2() {
            @Override
            public void a(String result) {
                callback.b();
                updateApp = callback.a(result);
                if (updateApp != null && updateApp.isUpdate()) {
                    callback.a(updateApp, b.this);
                } else {
                    callback.c();
                }
            }

            @Override
            public void b(String error) {
                callback.b();
                callback.c();
            }
        };
        if (builder.post) {
            builder.httpManager.asyncPost(builder.updateUrl, builder.params, reply);
        } else {
            builder.httpManager.asyncGet(builder.updateUrl, builder.params, reply);
        }
    }

    /** Downloads the new APK and opens the installer. */
    public void c() {
        String url = updateApp.getApkFileUrl();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        String path = builder.targetPath + File.separator + updateApp.getNewVersion();
        builder.httpManager.download(url, path, fileName, new HttpManager.b() {
            @Override
            public void a() {
            }

            @Override
            public void a(float progress, long total) {
            }

            @Override
            public void a(File file) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    builder.activity.startActivity(install);
                } catch (RuntimeException e) {
                    // No installer, or file URIs refused (Android 7 and later).
                    Log.w("UpdateApp", "cannot open the installer for " + file, e);
                }
            }

            @Override
            public void a(String error) {
                Log.w("UpdateApp", "download failed: " + error);
            }
        });
    }
}
