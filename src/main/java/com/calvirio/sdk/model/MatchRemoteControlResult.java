/*
 * Gson fills rs from the match answer's rs array; an answer with no rs field keeps the empty list.
 */
package com.calvirio.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidate remotes for a brand and type.
 */
public class MatchRemoteControlResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    private List<MatchRemoteControl> rs = new ArrayList<MatchRemoteControl>();

    public List<MatchRemoteControl> getRs() {
        return rs;
    }

    @Override
    public String toString() {
        // Prints each candidate through MatchRemoteControl.toString, which leaves out its codes.
        return "MatchRemoteControlResult [rs=" + rs + "]";
    }
}
