package com.calvito.lskj_base.yk.control;

import com.calvito.lskj_base.yk.command.CommandExecutor;

/**
 * Another name of CommandExecutor (send), used by some callers.
 */
public class YkSender extends CommandExecutor {
}
