// Stand-in for the camera SDK's open-API answer (the com.lorreno.opensdk SDK can't be had here): the
// JSON body {"result":{"code","msg","data"}} as the stand-in cloud (LCOpenSDK_Api) wrote it.
package com.lorreno.opensdk.api.client;

public class BaseResponse {
    private final String code;
    private final String desc;
    private final String body;

    public BaseResponse(String code, String desc, String body) {
        this.code = code;
        this.desc = desc;
        this.body = body;
    }

    /** "0" when the call succeeded, else the cloud's error code. */
    public String getCode() {
        return code;
    }

    /** The error code and its text, e.g. "DV1007:设备离线". */
    public String getDesc() {
        return desc;
    }

    public String getBody() {
        return body;
    }
}
