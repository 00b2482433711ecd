package com.calvirio.sdk.model;

import java.io.Serializable;

/**
 * One setting's state: its index in the constant list and the key text at that index.
 */
public class AirKey implements Serializable {

    private static final long serialVersionUID = 1L;
    private int index;
    private String name;

    public AirKey(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
