/*
 * Reports whether the app may draw windows over other apps. canDrawOverlays is the entry point: on
 * Android 6.0 and later it goes straight to the fallback check. On older releases it asks
 * RomChecker which ROM family is running and hands off to the matching VendorOverlayCheck class.
 * The fallback still routes vendor B ROMs to their own check and otherwise calls
 * Settings.canDrawOverlays by reflection.
 */
package cn.calvito.lskj.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

import cn.calvito.voice.new_version.permission.rom.RomChecker;
import cn.calvito.voice.new_version.permission.rom.VendorOverlayCheckA;
import cn.calvito.voice.new_version.permission.rom.VendorOverlayCheckB;
import cn.calvito.voice.new_version.permission.rom.VendorOverlayCheckC;
import cn.calvito.voice.new_version.permission.rom.VendorOverlayCheckD;

/**
 * 检查悬浮窗权限
 */
public class OverlayPermissionChecker {
    private boolean enabled = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams overlayLayoutParams = null;

    private boolean checkVendorOverlayA(Context context) {

        return VendorOverlayCheckA.hasPermission(context);

    }

    private boolean checkVendorOverlayC(Context context) {
        return VendorOverlayCheckC.hasPermission(context);
    }

    private boolean checkVendorOverlayB(Context context) {
        return VendorOverlayCheckB.hasPermission(context);
    }

    private boolean checkVendorOverlayD(Context context) {
        return VendorOverlayCheckD.hasPermission(context);

    }

    /**
     * 检查悬浮窗权限（通过 Settings.canDrawOverlays）
     */
    private boolean checkOverlayPermissionFallback(Context context) {
        boolean result;
        if (RomChecker.isVendorBRom()) {
            result = checkVendorOverlayB(context);
        } else {
            // Starts as true, so below API 23, or when the reflective call throws, the result is
            // that permission is granted.
            Boolean allowed = true;
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                    // The receiver is null because canDrawOverlays is a static method.
                    allowed = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Log.e("FloatPermissionManager", Log.getStackTraceString(e));
                }
            }
            result = allowed;
        }
        return result;
    }

    /**
     * 检查悬浮窗权限
     */
    public boolean canDrawOverlays(Context context) {
        // android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkOverlayPermissionFallback(context);
        }

        // Below API 23 the vendor checks are tried in the order C, B, A, D and the first matching
        // ROM decides. Any other ROM reaches the fallback, which then returns true.
        if (RomChecker.isVendorCRom()) {
            return checkVendorOverlayC(context);
        } else if (RomChecker.isVendorBRom()) {
            return checkVendorOverlayB(context);
        } else if (RomChecker.isVendorARom()) {
            return checkVendorOverlayA(context);
        } else if (RomChecker.isVendorDRom()) {
            return checkVendorOverlayD(context);
        }

        return checkOverlayPermissionFallback(context);
    }
}
