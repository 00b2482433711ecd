package com.calvirio.sdk.ir;

import com.calvirio.sdk.model.BaseResult;
import com.calvirio.sdk.model.YKError;

/**
 * The outcome of one IR cloud request, told on the thread that made it.
 */
public interface YKanHttpListener {

    void onSuccess(BaseResult result);

    void onFail(YKError error);
}
