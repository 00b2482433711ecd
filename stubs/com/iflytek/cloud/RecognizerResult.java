// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// One result fragment of a recognition session, as the SDK gives it: JSON
// {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"..."}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
