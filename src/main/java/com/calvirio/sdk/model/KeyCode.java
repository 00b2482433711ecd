package com.calvirio.sdk.model;

import java.io.Serializable;

/**
 * One key of a remote: the code text the blaster sends (through NativeCrypt).
 */
public class KeyCode implements Serializable {

    private static final long serialVersionUID = 1L;
    private String srcCode;

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }
}
