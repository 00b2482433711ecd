// Stand-in for the camera SDK's play window (the com.lorreno.opensdk SDK can't be had here). The real
// one decodes a camera's live stream into a surface it puts in the caller's ViewGroup and reads
// gestures off it. This one puts a plain black view there, plays a camera a run gave CameraStandIn
// when the stand-in cloud lets the token see it (else reports the cloud's error code with result type
// 99), hands back the camera's stream and frame bytes for the stream callback, records and snapshots,
// and turns swipes, long presses, double taps and pinches on the view into listener calls. Listener
// calls come on the main thread, after the call that caused them.
package com.lorreno.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.opensdk.CameraStandIn;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener.Direction;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener.ZoomType;

import java.io.File;
import java.io.FileOutputStream;

public class LCOpenSDK_PlayWindow {
    private static final int WIN_ID = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private View surface;
    private ViewGroup parent;
    private LCOpenSDK_EventListener listener;
    private CameraStandIn.Camera camera;
    private boolean playing;
    private boolean audio;
    private boolean streamCallback;
    private float scale = 1f;
    private float zoomTotal = 1f;
    private boolean slipping;
    private boolean longPressing;
    private Direction slipDirection;

    public void initPlayWindow(Context context, ViewGroup aParent, int flag) {
        parent = aParent;
        surface = new View(context);
        surface.setBackgroundColor(Color.BLACK);
        parent.addView(surface, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void uninitPlayWindow() {
        stopRtspReal();
        if (parent != null) {
            parent.removeView(surface);
        }
        parent = null;
    }

    public void setWindowListener(LCOpenSDK_EventListener aListener) {
        listener = aListener;
    }

    public void openTouchListener() {
        Context context = surface.getContext();
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener == null || e1 == null || e2.getPointerCount() > 1) {
                    return false;
                }
                if (!slipping) {
                    slipping = true;
                    slipDirection = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                    listener.onSlipBegin(WIN_ID, slipDirection, e1.getX(), e1.getY());
                }
                listener.onSlipping(WIN_ID, slipDirection, e2.getX(), e2.getY(), -distanceX, -distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    longPressing = true;
                    listener.onWindowLongPressBegin(WIN_ID, direction(e.getX() - surface.getWidth() / 2f,
                            e.getY() - surface.getHeight() / 2f), e.getX(), e.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onWindowDBClick(WIN_ID, e.getX(), e.getY());
                }
                return true;
            }
        });
        final ScaleGestureDetector pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zoomTotal = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTotal *= detector.getScaleFactor();
                if (listener != null) {
                    listener.onZooming(WIN_ID, detector.getScaleFactor());
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onZoomEnd(WIN_ID, zoomTotal >= 1f ? ZoomType.ZOOM_IN : ZoomType.ZOOM_OUT);
                }
            }
        });
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pinch.onTouchEvent(event);
                gestures.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (slipping && listener != null) {
                        listener.onSlipEnd(WIN_ID, slipDirection, event.getX(), event.getY());
                    }
                    if (longPressing && listener != null) {
                        listener.onWindowLongPressEnd(WIN_ID);
                    }
                    slipping = false;
                    longPressing = false;
                }
                return true;
            }
        });
    }

    /** One of eight directions for a move of (dx, dy) on screen (y grows downwards). */
    private static Direction direction(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        int sector = (int) Math.round(((angle + 360) % 360) / 45) % 8;
        Direction[] bySector = {Direction.Right, Direction.Right_up, Direction.Up, Direction.Left_up,
                Direction.Left, Direction.Left_down, Direction.Down, Direction.Right_down};
        return bySector[sector];
    }

    /** Plays the live stream of a camera: mode 0 main (HD) stream, 1 assist (fluent) stream. */
    public void playRtspReal(String token, String deviceCode, String encryptKey, int channel, int mode) {
        main.removeCallbacksAndMessages(null);
        String error;
        synchronized (CameraStandIn.class) {
            String phone = CameraStandIn.phoneOf(token);
            camera = CameraStandIn.camera(deviceCode);
            if (phone == null) {
                error = "TK1002";
            } else if (camera == null) {
                error = "OP1009";
            } else if (!phone.equals(camera.owner)) {
                error = "DV1002";
            } else if (!camera.online) {
                error = "DV1007";
            } else {
                error = null;
            }
        }
        final String failure = error;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (failure != null) {
                    listener.onPlayerResult(WIN_ID, failure, 99);
                    return;
                }
                playing = true;
                listener.onPlayerResult(WIN_ID, "4", 0);
                listener.onPlayBegan(WIN_ID);
                deliverStream();
            }
        });
    }

    public void stopRtspReal() {
        main.removeCallbacksAndMessages(null);
        playing = false;
        audio = false;
    }

    public int playAudio() {
        audio = playing;
        return playing ? 1 : 0;
    }

    public int stopAudio() {
        if (!audio) {
            return 0;
        }
        audio = false;
        return 1;
    }

    public int startRecord(String path) {
        return playing && write(path, camera.stream) ? 1 : 0;
    }

    public int snapShot(String path) {
        return playing && write(path, camera.frame) ? 1 : 0;
    }

    /** 1 hands the raw stream to onStreamCallback while playing, 0 stops that. */
    public void setStreamCallback(int enable) {
        streamCallback = enable == 1;
        if (streamCallback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliverStream();
                }
            });
        }
    }

    private void deliverStream() {
        if (playing && streamCallback && listener != null && camera.stream.length > 0) {
            listener.onStreamCallback(WIN_ID, camera.stream, 0);
        }
    }

    public void doScale(float value) {
        scale = Math.max(1f, scale * value);
        surface.setScaleX(scale);
        surface.setScaleY(scale);
    }

    public float getScale() {
        return scale;
    }

    public void doTranslate(float dx, float dy) {
        surface.setTranslationX(surface.getTranslationX() + dx);
        surface.setTranslationY(surface.getTranslationY() + dy);
    }

    private static boolean write(String path, byte[] data) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
