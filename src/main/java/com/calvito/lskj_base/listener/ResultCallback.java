/*
 * Callback interface delivering two String results together in one call.
 */
package com.calvito.lskj_base.listener;

public interface ResultCallback {
    void onResult(String result, String result2);
}
