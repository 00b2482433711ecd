/*
 * Passes device and scene events on to the home-screen widget. Each path first checks the
 * "notify_widget_enable" preference. It then reaches the widget provider and WidgetService by
 * class name through reflection. updateWidgetIfPresent calls the provider's static
 * updateWidget(Context). sendSceneUpdate and sceneListener.onChanged start WidgetService with
 * extras that describe the change. Any exception from the lookups is swallowed; only
 * updateWidgetIfPresent prints its stack trace.
 */
package cn.calvito.lskj.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;

import com.calvito.lskj_base.ui.PreferenceHelper;

import java.lang.reflect.Method;

public class WidgetLogger {

    public static void updateWidgetIfPresent(String value) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SdkApplication.getInstance());
        boolean isHasWidget = PreferenceHelper.getInstance().getBoolean("notify_widget_enable");
        // value is only written to this log line and does not change what happens.
        LogUtil2.logError("WidgetUtils:isHasWidget:" + value + "_" + isHasWidget);
        if (isHasWidget) {
            try {
                Class<?> aClass = Class.forName("cn.calvito.lskj.receiver.MyAppWidgetProvider");
                int[] ints = appWidgetManager.getAppWidgetIds(new ComponentName(SdkApplication.getInstance(),
                        aClass));
                // The provider is updated only when at least one widget is placed. updateWidget
                // must be public, static and take a Context, since it is invoked with a null
                // target.
                if (ints.length > 0) {
                    Method method = aClass.getMethod("updateWidget", Context.class);
                    method.invoke(null, SdkApplication.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts WidgetService with the scene data under "updateScnen" and the flag under
     * "updateScnenStatus", but only when a widget is placed. onAuthOn passes true and onAuthOff
     * passes false.
     */
    public static void sendSceneUpdate(String data, boolean b) {
        AppWidgetManager m = AppWidgetManager.getInstance(SdkApplication.getInstance());
        if (PreferenceHelper.getInstance().getBoolean("notify_widget_enable")) {
            try {
                Class<?> aClass = Class.forName("cn.calvito.lskj.receiver.MyAppWidgetProvider");
                int[] ints = m.getAppWidgetIds(new ComponentName(SdkApplication.getInstance(),
                        aClass));
                if (ints.length > 0) {
                    Class<?> serviceClass = Class.forName("cn.calvito.lskj.service.WidgetService");
                    Intent it = new Intent(SdkApplication.getInstance(), serviceClass);
                    it.putExtra("updateScnen", data);
                    it.putExtra("updateScnenStatus", b);
                    SdkApplication.getInstance().startService(it);
                }
            } catch (Exception e) {
            }
        }
    }


    /** The control callback Home registers, which Home also resets when it stops. */
    public abstract static class SceneListener implements DeviceController2.ControlCallback {
        /** Home stops: the widget takes the scene states once more, as after a change. */
        public void reset() {
            onChanged();
        }
    }

    public static SceneListener sceneListener = new SceneListener() {
        @Override
        public void onChanged() {
            // Unlike sendSceneUpdate, this starts the service with the "updata_scene" extra
            // without checking whether any widget is placed.
            boolean isHasWidget = PreferenceHelper.getInstance().getBoolean("notify_widget_enable");
            LogUtil2.logError("WidgetUtils:sceneChange:" + isHasWidget);
            if (isHasWidget) {
                try {
                    Class<?> serviceClass = Class.forName("cn.calvito.lskj.service.WidgetService");
                    Intent it = new Intent(SdkApplication.getInstance(), serviceClass);
                    it.putExtra("updata_scene", "updata_scene");
                    SdkApplication.getInstance().startService(it);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAuthOn(String data) {
            sendSceneUpdate(data, true);
        }

        @Override
        public void onAuthOff(String data) {
            sendSceneUpdate(data, false);
        }
    };

    /**
     * Same call as sendSceneUpdate.
     */
    public static void updateWidgetState(String data, boolean b) {
        sendSceneUpdate(data, b);
    }
}
