package cn.calvito.voice.new_version.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.calvito.lskj.service.OverlayPermissionChecker;

/**
 * 悬浮球的悬浮窗权限。
 * <p>
 * check is the app's overlay permission check (OverlayPermissionChecker). release hands the
 * decision to the user: it opens the system screen where the permission is granted.
 */
public class FloatBallHelper {

    public boolean check(Context context) {
        return new OverlayPermissionChecker().canDrawOverlays(context);
    }

    /**
     * From Android 6.0 the overlay permission screen of this app, before it the app's details
     * screen. Started as a new task, since the caller may be a service.
     */
    public void release(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 23) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
