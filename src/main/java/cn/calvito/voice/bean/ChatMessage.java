package cn.calvito.voice.bean;

/**
 * Another name of cn.calvito.voice.model.ChatMessage, used by some callers.
 */
public class ChatMessage extends cn.calvito.voice.model.ChatMessage {

    public ChatMessage(int type, String message) {
        super(type, message);
    }
}
