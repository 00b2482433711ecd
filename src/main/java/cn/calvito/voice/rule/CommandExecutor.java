package cn.calvito.voice.rule;

/**
 * Another name of VoiceCommandExecutor (executeCommand), used by some callers.
 */
public class CommandExecutor extends VoiceCommandExecutor {
}
