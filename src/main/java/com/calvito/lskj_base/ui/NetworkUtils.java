/*
 * Classifies the active network from ConnectivityManager as a small integer code, and isWifi tests
 * for that code.
 */
package com.calvito.lskj_base.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 描述：网络类型
 */
public class NetworkUtils {
        public static int getNetworkType(Context context) {
            // Returns 0 for no manager, no active network, other network types, or mobile with
            // empty extra info. Wi-Fi gives 1, mobile whose extra info is "cmnet" in any case
            // gives 3, and any other mobile gives 2.
            int netType = 0;
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return netType;
            }
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(proxyHost)) {
                    if (proxyHost.toLowerCase().equals("cmnet")) {
                        netType = 3;
                    }else {
                        netType = 2;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
            return netType;
        }
    public static boolean isWifi(Context context){
        return getNetworkType(context) == 1;
    }
}
