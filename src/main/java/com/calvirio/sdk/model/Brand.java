package com.calvirio.sdk.model;

import java.io.Serializable;

/**
 * A brand of one device type in the IR cloud.
 */
public class Brand implements Serializable {

    private static final long serialVersionUID = 1L;
    private int bid;
    private String name;

    public int getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }
}
