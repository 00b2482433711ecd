// Stand-in for the camera SDK's play-window listener (the com.lorreno.opensdk SDK can't be had here):
// play results and the touch gestures LCOpenSDK_PlayWindow reads off its window.
package com.lorreno.opensdk.listener;

public abstract class LCOpenSDK_EventListener {

    public enum Direction {
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    public enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /** resultType 99 with the cloud's error code as resultId, else resultId "4" when the stream runs. */
    public void onPlayerResult(int winId, String resultId, int resultType) {
    }

    public void onPlayBegan(int winId) {
    }

    public void onZoomEnd(int winId, ZoomType type) {
    }

    public void onZooming(int winId, float scale) {
    }

    public void onWindowLongPressBegin(int winId, Direction direction, float x, float y) {
    }

    public void onWindowLongPressEnd(int winId) {
    }

    public boolean onSlipBegin(int winId, Direction direction, float x, float y) {
        return false;
    }

    public void onSlipping(int winId, Direction direction, float x, float y, float dx, float dy) {
    }

    public void onSlipEnd(int winId, Direction direction, float x, float y) {
    }

    public void onWindowDBClick(int winId, float x, float y) {
    }

    public void onStreamCallback(int winId, byte[] data, int windowType) {
    }
}
