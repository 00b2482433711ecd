package com.calvirio.sdk.model;

import java.util.HashMap;

/**
 * A remote's full code set from the IR cloud: id, name, device type (tId), code-set version (1 or
 * 3 for air conditioners) and the codes by key name.
 */
public class RemoteControl extends BaseResult {

    private static final long serialVersionUID = 1L;
    private String rid;
    private String name;
    private int tId;
    private int version;
    private HashMap<String, KeyCode> rcCommand;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public int gettId() {
        return tId;
    }

    public int getVersion() {
        return version;
    }

    public HashMap<String, KeyCode> getRcCommand() {
        return rcCommand;
    }
}
