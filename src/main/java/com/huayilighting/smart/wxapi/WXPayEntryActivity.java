package com.huayilighting.smart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.weixin.WeiXinHelper;

import com.calvito.lskj_base.ui.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Where the WeChat app answers a payment (it starts <package>.wxapi.WXPayEntryActivity): marks
 * the user info for a refresh, so the phone-alarm screen reads the calls left again when it comes
 * back, tells a failed payment, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinHelper.getApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeiXinHelper.getApi(this).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) {
            MyApplication.needRefreshUserInfo = true;
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                ToastUtils.show("充值失败");
            }
        }
    }
}
