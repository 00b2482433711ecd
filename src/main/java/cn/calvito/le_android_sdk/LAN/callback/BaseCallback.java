/*
 * Adapts Listener for subclasses: onResult drops the sender and passes the result and its code to
 * handleResult.
 */
package cn.calvito.le_android_sdk.LAN.callback;

public abstract class BaseCallback implements Listener {

    @Override
    public void onResult(Sender sender, Object obj, int what) {
        handleResult(obj, what);
    }

    public abstract void handleResult(Object result, int what);
}
