package cn.calvito.lskj.weixin;

/**
 * Receives the result of a WeChat sign-in. A failure arrives at onError, which hands it on to
 * onFailure; a screen overrides the one it listens on.
 */
public abstract class WeiXinCallback<T> {

    public abstract void onSuccess(T result);

    public void onError(String error) {
        onFailure(error);
    }

    /** Where a failure ends when onError is not overridden; a screen that ignores failures leaves it. */
    public void onFailure(String error) {
    }
}
