package com.calvito.lskj_base.yk.model;

import com.calvito.lskj_base.yk.command.CommandResult;

/**
 * Another name of ChatResult (through CommandResult), used by some callers.
 */
public class ControlResult extends CommandResult {

    public ControlResult(boolean handled) {
        super(handled);
    }

    public ControlResult(boolean handled, String reply) {
        super(handled, reply);
    }
}
