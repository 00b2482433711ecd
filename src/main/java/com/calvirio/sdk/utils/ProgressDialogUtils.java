/*
 * Keeps one dialog per instance, created on the first show and reused afterwards. The message is
 * read when the show message runs on the main thread, so setMessage must come before
 * sendMessage(1).
 */
package com.calvirio.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A progress dialog that any thread can show (sendMessage(1)) or hide (sendMessage(0)); the work
 * is posted to the main thread.
 */
public class ProgressDialogUtils {

    private final Activity activity;
    private ProgressDialog dialog;
    private String message = "";

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A finishing activity has no window left for the dialog, so the show is dropped.
                if (activity.isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    // Back cancels the dialog; a later sendMessage(1) shows it again.
                    dialog.setCancelable(true);
                }
                dialog.setMessage(message);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public ProgressDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }
}
