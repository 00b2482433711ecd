package cn.calvito.lskj.weixin;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: login sends the authorization request to the WeChat app, whose answer comes
 * back through the app's wxapi.WXEntryActivity to handler, which fills WeiXinUserInfo and calls
 * the callback set last.
 */
public class WeiXinHelper {
    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    private static IWXAPI api;
    private static WeiXinCallback<WeiXinUserInfo> callback;

    public static final IWXAPIEventHandler handler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
            // Sign-in only answers; WeChat sends this app no requests of its own.
        }

        @Override
        public void onResp(BaseResp resp) {
            if (callback == null || resp.getType() != 1) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeiXinUserInfo info = WeiXinUserInfo.getInstance();
                info.setOpenID(resp.openId);
                callback.onSuccess(info);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onError("cancel");
            } else {
                callback.onError("error:" + resp.errCode + (resp.errStr == null ? "" : " " + resp.errStr));
            }
        }
    };

    public static IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
            api.registerApp(APP_ID);
        }
        return api;
    }

    @SuppressWarnings("unchecked")
    public static void setCallback(WeiXinCallback callback) {
        WeiXinHelper.callback = callback;
    }

    /**
     * @return false when WeChat is not installed or the request could not be sent
     */
    public static boolean login(Activity activity) {
        IWXAPI wxapi = getApi(activity);
        if (!wxapi.isWXAppInstalled()) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        return wxapi.sendReq(req);
    }
}
