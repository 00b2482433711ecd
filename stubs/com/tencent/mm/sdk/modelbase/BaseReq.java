// Stand-in for the WeChat SDK, which can't be had here: a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** The command: 1 sign-in (SendAuth), 5 pay (PayReq). */
    public abstract int getType();
}
