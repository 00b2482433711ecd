package com.calvirio.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package (0 when there is none).
 */
public class ResourceManager {

    public static final String drawable = "drawable";

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
