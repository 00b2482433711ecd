// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// Callbacks of the recognition dialog, on the main thread.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
