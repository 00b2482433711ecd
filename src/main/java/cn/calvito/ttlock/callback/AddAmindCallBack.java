package cn.calvito.ttlock.callback;

/**
 * Result of adding this phone as the lock's administrator: the lock answered and the cloud took
 * the new lock (addSuccess), or one of the two refused (addFailed with the text to show).
 */
public interface AddAmindCallBack {

    void addSuccess();

    void addFailed(String msg);
}
