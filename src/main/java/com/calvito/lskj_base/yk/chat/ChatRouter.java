package com.calvito.lskj_base.yk.chat;

import com.calvito.lskj_base.yk.command.CommandExecutor;

/**
 * Another name of CommandExecutor (route), used by some callers.
 */
public class ChatRouter extends CommandExecutor {
}
