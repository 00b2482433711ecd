package com.calvito.lskj_base.yk.chat;

/**
 * 描述：红外指令的执行结果
 * handled: the text was an infrared command and was taken; reply: what to tell the user, "" for
 * nothing particular.
 */
public class ChatResult {
    private boolean handled;
    private String reply = "";

    public ChatResult(boolean handled) {
        this.handled = handled;
    }

    public ChatResult(boolean handled, String reply) {
        this.handled = handled;
        this.reply = reply;
    }

    public boolean isHandled() {
        return handled;
    }

    public String getReply() {
        return reply;
    }

    /** Sets the reply. */
    public void setMessage(String message) {
        this.reply = message;
    }
}
