package cn.calvito.voice.bean;

/**
 * Another name of cn.calvito.voice.model.VoiceItem, used by some callers.
 */
public class VoiceItem extends cn.calvito.voice.model.VoiceItem {
}
