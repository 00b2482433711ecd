package com.quanofen.domain;

import com.google.gson.JsonElement;

/**
 * Reply of the Iote API: {"success":true|false,"errorCode":"..","errorMsg":"..","result":...}.
 * result stays JSON; callers parse it into the type of the API they called.
 */
public class ResponseMessage {
    private boolean success;
    private String errorCode;
    private String errorMsg;
    private JsonElement result;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public JsonElement getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResponseMessage{success=" + success + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", result=" + result + "}";
    }
}
