package cn.calvito.lskj.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Puts a launcher shortcut of the app on the home screen (the launcher's INSTALL_SHORTCUT
 * broadcast), opening the activity that asks for it.
 */
public class ShortcutUtils {

    public static void createShortcut(Activity activity, int iconResId, int nameResId) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(activity, activity.getClass().getName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(nameResId));
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconResId));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        activity.sendBroadcast(shortcut);
    }
}
