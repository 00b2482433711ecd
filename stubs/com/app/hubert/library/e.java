// Stand-in for the NewbieGuide library, which is not served on Maven Central. The app calls it by
// its minified names: e is the entry point (e.a(activity) starts a guide builder, class a).
package com.app.hubert.library;

import android.app.Activity;

public class e {

    public static a a(Activity activity) {
        return new a(activity);
    }
}
