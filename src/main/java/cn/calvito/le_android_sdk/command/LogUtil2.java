/*
 * Writes error messages to the Android log under tag, unless enabled is false.
 */
package cn.calvito.le_android_sdk.command;

import android.util.Log;

public class LogUtil2 {
	
	public static String tag = "---test---";
	public static boolean enabled = true;

	public static void logError(String s) {
		if (enabled) {
			Log.e(tag, s);
		}
	}
}
