package cn.calvito.voice.model;

/**
 * 发音人。
 * <p>
 * name is shown to the user, voiceName is the synthesizer's voice_name and the stored
 * VOICE_PLAYER_NAME, introduction describes the voice.
 */
public class VoicePlayer {
    private String name;
    private String voiceName;
    private String introduction;
    private boolean selected;

    public VoicePlayer(String name, String voiceName, String introduction) {
        this.name = name;
        this.voiceName = voiceName;
        this.introduction = introduction;
    }

    public String getName() {
        return name;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
