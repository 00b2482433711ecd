/*
 * Callback carrying a single boolean outcome from an operation.
 */
package cn.calvito.lskj.listener;

public interface ResultListener {
    void onResult(boolean isOk);
}
