// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// An error of a recognition or synthesis session: its code and the text shown to the user.
package com.iflytek.cloud;

public class SpeechError {
    private int errorCode;
    private String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
