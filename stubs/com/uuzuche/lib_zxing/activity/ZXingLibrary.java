// Stand-in for the uuzuche lib_zxing library, which is not served on Maven Central: its start-up
// call. The library keeps the screen size there to size its camera preview; the scanner stand-in
// has no camera preview, so there is nothing to keep.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
