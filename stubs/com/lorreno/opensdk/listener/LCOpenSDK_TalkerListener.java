// Stand-in for the camera SDK's talk (intercom) listener (the com.lorreno.opensdk SDK can't be had
// here): the callbacks the app overrides.
package com.lorreno.opensdk.listener;

public abstract class LCOpenSDK_TalkerListener {
    public void onTalkPlayReady() {
    }

    public void onTalkResult(String resultId, int errorCode) {
    }
}
