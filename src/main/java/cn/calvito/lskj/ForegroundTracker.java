/*
 * Tracks whether any activity of the app is started by counting onActivityStarted and
 * onActivityStopped calls across all activities, and copies that into SdkApplication.inForeground.
 * On a resume that follows a background period it notifies the current gateway over the LAN, or
 * sends message 100 to MyApplication's network handler when no gateway is set. A destroy seen
 * while no activity is started is reported to MyApplication.
 */
package cn.calvito.lskj;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;

/**
 * 前后台切换追踪器
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Cached result of isVisible(), written only in onActivityResumed and onActivityStopped.
     * Because onActivityStarted leaves it unchanged, the first resume after coming back still
     * reads false here.
     */
    private static volatile boolean visible = false;

    /**
     * Activity 是否可见
     */
    public static boolean isVisible() {
        // Example: started 3 and stopped 2 gives true; after one more stop, 3 > 3 gives false.
        return startedCount > stoppedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil2.logError("life_onActivityCreated " + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil2.logError("life_onActivityDestroyed " + activity.getLocalClassName());
        // Reports the destroy to MyApplication when every started activity has also been stopped.
        if (!isVisible()) {
            MyApplication.getInstance().onActivityDestroyedInBackground();
        } else {
            if (startedCount == stoppedCount) {
                MyApplication.getInstance().onActivityDestroyedInBackground();
            }
        }
    }

    /**
     * Counted and logged only; visibility does not use it.
     */
    private static int pausedCount = 0;

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
        LogUtil2.logError("life_onActivityPaused " + activity.getLocalClassName() + "=" + pausedCount);
    }

    private static int resumedCount = 0;

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        LogUtil2.logError("life_onActivityResumed " + activity.getLocalClassName() + "=" + resumedCount);
        // Mode 2 gateways get no LAN notice, and message 100 is sent only when the handler exists.
        if (!visible) {
            if (SdkApplication.getInstance().currentGateway != null) {
                if (SdkApplication.getInstance().currentGateway.getMode() != 2) {
                    LanCommander.getInstance().notifyGateway(SdkApplication.getInstance().currentGateway.getIp());
                }
            } else {
                if (MyApplication.networkHandler != null)
                    MyApplication.networkHandler.sendEmptyMessage(100);
            }
        }
        // Recomputed after the check above, so later resumes while still in the foreground skip
        // it. inForeground follows visibility.
        visible = isVisible();
        SdkApplication.getInstance().inForeground = visible;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Never reset, so only the difference between startedCount and stoppedCount has meaning: the
     * number of started activities not yet stopped.
     */
    private static int startedCount = 0;


    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        LogUtil2.logError("life_onActivityStarted " + activity.getLocalClassName() + "=" + startedCount);
    }

    private static int stoppedCount = 0;


    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        LogUtil2.logError("life_onActivityStopped " + activity.getLocalClassName() + "=" + stoppedCount);
        visible = isVisible();
        SdkApplication.getInstance().inForeground = visible;
    }

}
