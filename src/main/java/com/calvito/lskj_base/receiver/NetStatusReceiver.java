package com.calvito.lskj_base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.calvito.le_android_sdk.common.SdkApplication;

/**
 * 描述：网络状态监听
 * One receiver for connectivity changes, registered on the application context by the first
 * setListener or register call. It holds one listener of each shape; a new one replaces the old.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    public interface NetStatusListener {
        /** No network is connected. */
        void onDisabled();

        /** Wi-Fi is connected. */
        void onConnected();

        /** A network other than Wi-Fi is connected. */
        void onMobileConnected();
    }

    public interface NetworkListener {
        void onDisconnected();

        /** A network is connected after none was. */
        void onConnected();

        /** Another change while a network stays connected. */
        void onNetworkChanged();
    }

    private static NetStatusReceiver receiver;
    private static NetStatusListener statusListener;
    private static NetworkListener networkListener;
    /**
     * Type of the connected network at the last broadcast, -1 for none. -2 until the first
     * broadcast, which the sticky connectivity broadcast delivers at registration.
     */
    private static int lastType = -2;

    public static void setListener(NetStatusListener listener) {
        statusListener = listener;
        registerOnce();
    }

    public static void register(NetworkListener listener) {
        networkListener = listener;
        registerOnce();
    }

    private static synchronized void registerOnce() {
        if (receiver == null) {
            receiver = new NetStatusReceiver();
            SdkApplication.instance.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        int type = networkInfo != null && networkInfo.isConnected() ? networkInfo.getType() : -1;
        int previous = lastType;
        lastType = type;
        if (type == -1) {
            if (statusListener != null) {
                statusListener.onDisabled();
            }
            if (networkListener != null) {
                networkListener.onDisconnected();
            }
            return;
        }
        if (statusListener != null) {
            if (type == ConnectivityManager.TYPE_WIFI) {
                statusListener.onConnected();
            } else {
                statusListener.onMobileConnected();
            }
        }
        if (networkListener != null) {
            if (previous < 0) {
                networkListener.onConnected();
            } else {
                networkListener.onNetworkChanged();
            }
        }
    }
}
