// Stand-in for the AndPermission library, which is not served on Maven Central: the request
// built by AndPermission.with(...), sent through Android's own permission API. The answer comes
// to the activity's onRequestPermissionsResult.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class Request {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    Request(Activity activity) {
        this.activity = activity;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void send() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
