// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// The parameter names and values the app sets, spelled as the SDK spells them.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String RESULT_TYPE = "result_type";
    public static final String DOMAIN = "domain";
    public static final String ACCENT = "accent";
    public static final String LANGUAGE = "language";
    public static final String TYPE_CLOUD = "cloud";
}
