/*
 * Lazily created singleton that relays playback events to at most one status listener and one
 * action listener. Setting a listener replaces the previous one. dispatchStatus passes a status
 * string such as START, PAUSE or RELEASE, and fireAction signals the action listener; each does
 * nothing when its listener is unset.
 */
package com.calvito.lskj_base.event;

public class PlaybackController {

    public interface StatusListener {
        void onStatus(String status);
    }

    public interface ActionListener {
        void onAction();
    }

    private StatusListener statusListener;
    private ActionListener actionListener;

    // 播放情况
    public static String START = "start";
    public static String PAUSE = "pause";
    public static String RELEASE = "release";

    private static PlaybackController instance;

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Reads the listener from the shared instance, so getInstance must have run first or this
     * throws NullPointerException.
     */
    public void dispatchStatus(String status) {
        if (instance.statusListener != null) {
            instance.statusListener.onStatus(status);
        }
    }

    public void fireAction() {
        if (instance.actionListener != null) {
            instance.actionListener.onAction();
        }
    }
}
