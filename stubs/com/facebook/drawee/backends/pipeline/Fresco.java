// Stand-in for Fresco, whose parts are not served as plain jars: its start-up call. The
// SimpleDraweeView stand-in loads images itself, so there is nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
