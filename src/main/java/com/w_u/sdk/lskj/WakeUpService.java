/*
 * Runs keyword wake-up in the background as an Android service using the Baidu speech event
 * manager. Commands arrive as the CMD extra of a start intent, as PlaybackController status
 * strings, or internally after a wake word. All of them go through dispatchCommand, where "start"
 * begins listening, "pause" stops it but keeps the manager, and "release" stops and discards it. A
 * detected wake word fires PlaybackController's action, then pauses listening.
 */
package com.w_u.sdk.lskj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.calvito.lskj_base.event.PlaybackController;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeUpService extends Service implements EventListener, PlaybackController.StatusListener {
    private EventManager eventManager;

    private void initEventManager() {
        // Created once and reused, so repeated starts do not register this listener twice.
        if (eventManager == null) {
            eventManager = EventManagerFactory.create(this, "wp");
            eventManager.registerListener(this);
        }
    }

    private void startWakeUp() {
        // Listening starts only when this preference is true; otherwise a start command does
        // nothing.
        boolean isWakeUp = PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP");
        if (isWakeUp) {
            initEventManager();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Packages whose name contains kld load their own keyword model; all others use the
            // default one.
            if (getApplication().getPackageName().contains("kld")){
                params.put("kws-file", "assets:///WakeUp_kld.bin");
            }else {
                params.put("kws-file", "assets:///WakeUp_only_smart_home_manager.bin");
            }
            eventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
        }

    }

    private void dispatchCommand(String cmd) {
        // The literal is compared first, so a null command, such as a missing CMD extra, matches
        // nothing.
        if ("start".equals(cmd)) {
            startWakeUp();
        } else if ("pause".equals(cmd)) {
            if (eventManager != null)
                eventManager.send("wp.stop", null, null, 0, 0);
        } else if ("release".equals(cmd)) {
            releaseEventManager();
        }
    }

    private void releaseEventManager() {
        if (eventManager != null) {
            eventManager.send("wp.stop", null, null, 0, 0);
            eventManager.unregisterListener(this);
            // Cleared so the next start builds a fresh manager.
            eventManager = null;
        }
    }

    @Override
    public void onStatus(String status) {
        dispatchCommand(status);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startWakeUp();
        PlaybackController.getInstance().setStatusListener(this);
    }

    @Override
    public void onDestroy() {
        // Detached first so no status callback can restart listening during teardown.
        PlaybackController.getInstance().setStatusListener(null);
        releaseEventManager();
        super.onDestroy();
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        if (params != null) {
            try {
                JSONObject json_res = new JSONObject(params);
                if ("wp.data".equals(name)) {
                    // 唤醒成功：结果中必须带有唤醒词
                    json_res.getString("word");
                    PlaybackController.getInstance().fireAction();
                    dispatchCommand("pause");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            dispatchCommand(intent.getStringExtra("CMD"));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
