package com.zalsatec.sdk.lskj.control;

import com.zalsatec.sdk.lskj.callback.StatusCallback;
import com.zalsatec.sdk.lskj.voice.CommandParser.ParsedCommand;

/**
 * Holds an optional status listener shared by the controls.
 */
public class ControlBase {
    private StatusCallback listener;

    public void setListener(StatusCallback listener) {
        this.listener = listener;
    }

    /**
     * Sends the code of a named key (voice command); KeyCodeSender does it for TV-like remotes.
     */
    public void onClick(String key, ParsedCommand command) {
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
