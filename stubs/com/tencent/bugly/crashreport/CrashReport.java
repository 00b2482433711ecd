// Stand-in for the Bugly SDK, which can't be had here: it only reports crashes to an outside
// service, so the stand-in reports nowhere and leaves crashes to the default handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
