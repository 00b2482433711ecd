/*
 * Singleton that speaks text with iFlytek cloud synthesis. init stores the context and handler.
 * speakAndLog calls speakWithDelay, which calls prepareListener to build a listener that sends
 * message 400 when speech starts and the given message ID when it completes. speakText posts a
 * chat_robot event, then reads the voice name, speed and volume from preferences, falling back to
 * defaults. speak and speakAndLog also show the text as a toast when the VD_TYPE preference is 0.
 * Every speaking call creates its own synthesizer.
 */
package cn.calvito.voice.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.voice.model.VoicePlayer;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueHolder;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

/**
 * 语音播报单例。
 * <p>
 * 统一管理讯飞云端 TTS 合成和播放，支持自定义音色、语速和音量，
 * 并可通过 Handler 发送播放完成消息触发后续逻辑。
 */
public class VoiceSpeaker {
    /**
     * Created lazily, and the instance methods store their state on this static instance.
     */
    private static VoiceSpeaker instance;
    private Context appContext;
    private Handler handler;
    private SynthesizerListener speechListener;


    private VoiceSpeaker() {

    }

    public static VoiceSpeaker getInstance() {
        if (instance == null) {
            instance = new VoiceSpeaker();

        }
        return instance;
    }

    /**
     * 准备语音播放监听器。
     *
     * @param msg 播放结束后发送给 Handler 的消息 ID，0 表示不发送
     */
    public void prepareListener(final int msg) {
        if (instance == null) {
            instance = new VoiceSpeaker();
        }
        // Removes any still-queued message with the same ID before the new listener replaces the
        // old one.
        if (handler != null) {
            handler.removeMessages(msg);
        }
        instance.speechListener = new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                if (VoiceSpeaker.this.handler != null) {
                    // Message 400 is sent at every speech start, whatever completion ID was given.
                    handler.sendEmptyMessage(400);
                }
            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // For example, speakAndLog(text, 300) sends message 300 once synthesis completes.
                // The message is sent whether or not speechError is set, and an ID of 0 sends
                // nothing.
                if (msg != 0) {
                    instance.handler.sendEmptyMessage(msg);
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos,
                                         String info) {

            }
        };
    }

    /**
     * Until this runs, the handler is null and no start message is sent.
     */
    public void init(Context context, Handler handler) {
        if (instance == null) {
            instance = new VoiceSpeaker();
        }
        instance.appContext = context;
        instance.handler = handler;
    }

    public void speakIntro(VoicePlayer voicePlayer) {
        // Uses a fixed speed of 50 and volume of 80 instead of the user's preferences.
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(SdkApplication.getInstance(), null);
        synthesizer.setParameter("voice_name", voicePlayer.getVoiceName());
        synthesizer.setParameter("speed", "50");
        synthesizer.setParameter("volume", "80");
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.startSpeaking("你好，我是" + voicePlayer.getName() + ",有什么可以帮到您呢？", null);
    }

    public void speak(String text) {
        speakText(text, null);
        if (PreferenceHelper.getInstance().getInt("VD_TYPE") == 0) {
            ToastUtils.show(text);
        }
    }

    /**
     * The second argument becomes the handler message ID sent on completion. Empty text still
     * prepares the listener but speaks nothing, so no message is sent.
     */
    public void speakWithDelay(String text, int delayMsc) {
        prepareListener(delayMsc);
        if (!text.equals("")) {
            speakText(text, instance.speechListener);
        }
    }

    /**
     * 使用讯飞云端 TTS 合成并播放文本，同时通过 EventBus 投递 chat_robot 事件。
     *
     * @param text     待合成的文本内容
     * @param listener 合成状态监听器，不需要时传 null
     */
    public void speakText(String text, SynthesizerListener listener) {
        // The event is posted before synthesis starts, so the log receives the text even if
        // speaking fails.
        KeyValueHolder eventLogStr = new KeyValueHolder("chat_robot", text);
        EventBus.getInstance().post(eventLogStr);
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(SdkApplication.getInstance(), null);
        String playerName = PreferenceHelper.getInstance().getString("VOICE_PLAYER_NAME");
        // A stored value of "unKown" is replaced by the voice "xiaoqi".
        if (playerName.equals("unKown")) {
            playerName = "xiaoqi";
        }
        int speed = PreferenceHelper.getInstance().getInt("VOICE_SPEAK_SPEED");
        // A stored value of 0 falls back to 50, so 0 gives "50" while 70 gives "70". Volume below
        // follows the same rule.
        if (speed == 0) {
            speed = 50;
        }

        synthesizer.setParameter("voice_name", playerName);
        synthesizer.setParameter("speed", "" + speed);
        int volume = PreferenceHelper.getInstance().getInt("VOICE_SPEAK_VOLUME");
        if (volume == 0) {
            volume = 50;
        }
        synthesizer.setParameter("volume", "" + volume);
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.startSpeaking(text, listener);
    }

    /**
     * Speaks the same greeting as speakIntro, but takes speed and volume from preferences, each
     * defaulting to 50.
     */
    public void speakIntroWithSettings(VoicePlayer voicePlayer) {
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(SdkApplication.getInstance(), null);
        int speed = PreferenceHelper.getInstance().getInt("VOICE_SPEAK_SPEED");
        if (speed == 0) {
            speed = 50;
        }
        int volume = PreferenceHelper.getInstance().getInt("VOICE_SPEAK_VOLUME");
        if (volume == 0) {
            volume = 50;
        }
        synthesizer.setParameter("voice_name", voicePlayer.getVoiceName());
        synthesizer.setParameter("speed", "" + speed);
        synthesizer.setParameter("volume", volume + "");
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.startSpeaking("你好，我是" + voicePlayer.getName() + ",有什么可以帮到您呢？", null);
    }

    /**
     * nextStep is the handler message ID sent after speech completes.
     */
    public void speakAndLog(String spContent, int nextStep) {
        speakWithDelay(spContent, nextStep);
        if (PreferenceHelper.getInstance().getInt("VD_TYPE") == 0) {
            ToastUtils.show(spContent);
        }
    }
}
