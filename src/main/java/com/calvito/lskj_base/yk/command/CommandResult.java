package com.calvito.lskj_base.yk.command;

import com.calvito.lskj_base.yk.chat.ChatResult;

/**
 * Another name of ChatResult, used by some callers.
 */
public class CommandResult extends ChatResult {

    public CommandResult(boolean handled) {
        super(handled);
    }

    public CommandResult(boolean handled, String reply) {
        super(handled, reply);
    }
}
