// Stand-in for the uuzuche lib_zxing library, which is not served on Maven Central: b.a(context)
// is the minified name under which one caller reaches ZXingLibrary.initDisplayOpinion.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class b extends ZXingLibrary {

    public static void a(Context context) {
        initDisplayOpinion(context);
    }
}
