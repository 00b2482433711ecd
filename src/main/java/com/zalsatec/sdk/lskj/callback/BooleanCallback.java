/*
 * Single-method callback that delivers one boolean result to its caller.
 */
package com.zalsatec.sdk.lskj.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
