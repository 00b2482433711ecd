// Stand-in for the WeChat SDK, which can't be had here: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Sends the request; the answer comes back as the WeChat app gives it (see WXAPIFactory). */
    boolean sendReq(BaseReq req);

    /** Hands the answer carried by an intent from the WeChat app to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
