package cn.calvito.voice.model;

/**
 * 语音项。
 * <p>
 * NO_REPLY is the result code of a command that needs no spoken reply; it lies outside the
 * codes that are answered (0-9, 1000, 2000, 2001 and -1).
 */
public class VoiceItem {
    public static final int NO_REPLY = 3000;
}
