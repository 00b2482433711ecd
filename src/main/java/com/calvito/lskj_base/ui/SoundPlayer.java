package com.calvito.lskj_base.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calvito.lskj_base.R;

/**
 * 描述：按键提示音
 */

public class SoundPlayer {
    private SoundPool soundPool;
    private int soundId = R.raw.btn_press_voice_2;

    /**
     * soundId starts as the resource id, but load replaces it with the pool's sample id, which is
     * what play needs. Loading is asynchronous, so a play that comes before loading finishes can
     * be silent.
     */
    public SoundPlayer(Context context) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the pool allows two streams at once; older versions use the constructor
            // with ten.
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             *第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用 0 作为默认值。
             */
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        }
        // 第一个参数：Context：the application's context
        // 第二个参数：int resId：the resource ID of the sound to load
        // 第三个参数：int priority：the priority of the sound. Currently has no effect. Use a value of 1 for future compatibility.
        soundId = soundPool.load(context, R.raw.btn_press_voice_2, 1);
    }

    public void play() {
        // When "voice_btn_hint" is true, the click sound is muted. A missing key reads as false,
        // so the sound plays by default.
        if (!(Boolean) PreferenceHelper.getInstance().getValue("voice_btn_hint", "Boolean")) {
            // 第一个参数soundID
            // 第二个参数leftVolume为左侧音量值（范围= 0.0到1.0）
            // 第三个参数rightVolume为右侧音量值（范围= 0.0到1.0）
            // 第四个参数priority 为流的优先级，值越大优先级高，影响当前播放音频
            // 第五个参数loop 为音频重复播放次数，0为值播放一次，-1为无限循环，其他值为播放loop+1次
            // 第六个参数 rate为播放的速率，范围0.5-2.0(0.5为一半速率，1.0为正常速率，2.0为两倍速率)
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }

    }
}
