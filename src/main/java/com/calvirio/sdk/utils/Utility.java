package com.calvirio.sdk.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Small checks and conversions used across the IR SDK.
 */
public class Utility {

    /**
     * True for null, an empty string, collection, map or array.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        }
        if (o instanceof byte[]) {
            return ((byte[]) o).length == 0;
        }
        return false;
    }

    /**
     * Upper-case hex, two digits a byte; "" for null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return "";
        }
        for (byte b : src) {
            String hv = Integer.toHexString(b & 0xFF).toUpperCase();
            if (hv.length() < 2) {
                sb.append('0');
            }
            sb.append(hv);
        }
        return sb.toString();
    }
}
