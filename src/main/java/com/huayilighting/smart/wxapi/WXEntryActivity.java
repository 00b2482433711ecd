package com.huayilighting.smart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.calvito.lskj.weixin.WeiXinHelper;

/**
 * Where the WeChat app answers a sign-in (it starts <package>.wxapi.WXEntryActivity): hands the
 * answer to WeiXinHelper and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinHelper.getApi(this).handleIntent(getIntent(), WeiXinHelper.handler);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeiXinHelper.getApi(this).handleIntent(intent, WeiXinHelper.handler);
        finish();
    }
}
