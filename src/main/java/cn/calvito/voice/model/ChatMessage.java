package cn.calvito.voice.model;

/**
 * 聊天记录中的一条消息。
 * <p>
 * type 0 is a robot row and 1 the user's row (ChatAdapter). The action line is the status
 * message of what the command did (StatusMessages), "" when there is none.
 */
public class ChatMessage {
    private int type;
    private String message;
    private String action = "";

    public ChatMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    /** A null status message leaves the action line empty. */
    public void setStatusMessage(String statusMessage) {
        this.action = statusMessage == null ? "" : statusMessage;
    }
}
