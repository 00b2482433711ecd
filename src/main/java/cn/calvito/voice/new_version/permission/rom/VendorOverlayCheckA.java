package cn.calvito.voice.new_version.permission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 厂商系统的悬浮窗权限检查。
 * <p>
 * The vendor systems record the permission as the app op SYSTEM_ALERT_WINDOW (op 24), which
 * AppOpsManager.checkOp reads (hidden before API 23, so by reflection). Before API 19 there are
 * no app ops and the permission counts as granted.
 */
public class VendorOverlayCheckA {
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        }
        return true;
    }

    private static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("VendorOverlayCheck", Log.getStackTraceString(e));
        }
        return false;
    }
}
