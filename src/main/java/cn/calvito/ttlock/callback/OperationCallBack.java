package cn.calvito.ttlock.callback;

import cn.calvito.ttlock.enumtype.Operation;

/**
 * Outcome of one lock operation, reported by TTLockSDKManger to the screen in front.
 */
public interface OperationCallBack {

    void onOperationSuccess(Operation operation);

    void onOperationFailed(Operation operation, String msg);

    /**
     * The lock has dropped the connection; any progress shown for it ends here.
     */
    void cancelDialog();
}
