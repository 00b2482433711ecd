package com.zalsatec.sdk.lskj.control;

import com.zalsatec.sdk.lskj.callback.StatusCallback;

/**
 * Holds an optional status listener shared by the controls.
 */
public class ControlBase {
    private StatusCallback listener;

    public void setListener(StatusCallback listener) {
        this.listener = listener;
    }

    /**
     * Without a listener, this does nothing.
     */
    void notifyListener(Object data) {
        if (listener != null) {
            listener.onStatusChanged(data);
        }
    }
}
