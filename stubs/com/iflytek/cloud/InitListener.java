// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// The engines call it once after they are created, with 0 (success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
