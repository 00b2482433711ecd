package com.calvirio.sdk.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A candidate remote for a brand and type, with the few codes the match screen tests with.
 */
public class MatchRemoteControl implements Serializable {

    private static final long serialVersionUID = 1L;
    private String rid;
    private String name;
    private String rmodel;
    private HashMap<String, KeyCode> rcCommand;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getRmodel() {
        return rmodel;
    }

    public HashMap<String, KeyCode> getRcCommand() {
        return rcCommand;
    }

    @Override
    public String toString() {
        return "MatchRemoteControl [rid=" + rid + ", name=" + name + ", rmodel=" + rmodel + "]";
    }
}
