package com.calvito.lskj_base.yk.command;

/**
 * 描述：红外指令
 * Hands a spoken or scene command text (remote name + action) to the IR module's callback
 * (YKService), which parses it and sends the code. Without a callback nothing is taken.
 */
public class CommandExecutor {

    public interface CommandCallback {
        CommandResult resolve(String cmd);
    }

    private static CommandExecutor instance;
    private CommandCallback callback;

    public static synchronized CommandExecutor getInstance() {
        if (instance == null) {
            instance = new CommandExecutor();
        }
        return instance;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public CommandResult execute(String cmd) {
        return callback == null ? new CommandResult(false) : callback.resolve(cmd);
    }

    /** Other names of execute, used by some callers. */
    public CommandResult route(String cmd) {
        return execute(cmd);
    }

    public void send(String cmd) {
        execute(cmd);
    }
}
