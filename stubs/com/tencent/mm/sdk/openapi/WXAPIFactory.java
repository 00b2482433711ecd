// Stand-in for the WeChat SDK, which can't be had here. The stand-in plays the WeChat app: like
// it, it answers a request by starting the app's <package>.wxapi.WXEntryActivity (sign-in) or
// <package>.wxapi.WXPayEntryActivity (pay), whose handleIntent call hands the answer to its
// IWXAPIEventHandler. Sign-in answers with the user the run gives in signInOpenId (a fresh
// authorization code, the openid) or, with none given, as cancelled. Pay is always answered
// unpaid (ERR_UNSUPPORT).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    /** The WeChat user a run signs in as; null: the user cancels sign-in. */
    public static String signInOpenId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            answer.putExtra("type", req.getType());
            answer.putExtra("transaction", req.transaction);
            String entry;
            if (req instanceof SendAuth.Req) {
                entry = ".wxapi.WXEntryActivity";
                answer.putExtra("state", ((SendAuth.Req) req).state);
                if (signInOpenId == null) {
                    answer.putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                } else {
                    answer.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
                    answer.putExtra("openId", signInOpenId);
                    answer.putExtra("code", UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                answer.putExtra("errCode", BaseResp.ErrCode.ERR_UNSUPPORT);
                answer.putExtra("errStr", "微信支付不可用");
                answer.putExtra("prepayId", ((PayReq) req).prepayId);
            } else {
                return false;
            }
            answer.setClassName(context, context.getPackageName() + entry);
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(answer, 0) == null) {
                Log.w("WXAPI", "no " + entry + " to answer");
                return false;
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("errCode")) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra("type", 0) == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                auth.state = intent.getStringExtra("state");
                resp = auth;
            } else {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra("prepayId");
                resp = pay;
            }
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra("errStr");
            resp.transaction = intent.getStringExtra("transaction");
            resp.openId = intent.getStringExtra("openId");
            handler.onResp(resp);
            return true;
        }
    }
}
