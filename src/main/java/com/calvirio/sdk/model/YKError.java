package com.calvirio.sdk.model;

/**
 * A failed IR cloud request: the text to show and its code.
 */
public class YKError {

    private String error;
    private int code;

    public YKError(String error, int code) {
        this.error = error;
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public int getCode() {
        return code;
    }
}
