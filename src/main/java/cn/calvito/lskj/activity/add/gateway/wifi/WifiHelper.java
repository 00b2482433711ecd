/*
 * Reads the current Wi-Fi connection's network name and access-point identifier from the platform
 * Wi-Fi and connectivity services. Both public getters fetch the connection info first, then check
 * that the Wi-Fi network reports connected, and only then read from the info.
 */
package cn.calvito.lskj.activity.add.gateway.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiHelper
{

    private final Context context;

    public WifiHelper(Context context)
    {
        this.context = context;

    }

    private WifiInfo getWifiInfo()
    {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.getConnectionInfo();
    }

    private boolean isWifiConnected()
    {
        NetworkInfo info = getWifiNetworkInfo();
        // A missing Wi-Fi network entry counts as not connected.
        return info != null ? info.isConnected() : false;
    }

    private NetworkInfo getWifiNetworkInfo()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public String getSsid()
    {
        // Stays empty when there is no connection info or Wi-Fi is not connected, so callers get
        // "" here rather than null.
        String ssid = "";
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null)
        {
            if (isWifiConnected())
            {

                int len = wifiInfo.getSSID().length();
                // A quoted name such as "\"Home\"" becomes Home, and an unquoted name is returned
                // unchanged.
                if (wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\""))
                { // strip the surrounding quotes
                    ssid = wifiInfo.getSSID().substring(1, len - 1);
                }
                else
                {
                    ssid = wifiInfo.getSSID();
                }

            }
        }
        return ssid;

    }

    public String getBssid()
    {
        WifiInfo wifiInfo = getWifiInfo();
        // Unlike getSsid, this yields null rather than an empty string when there is nothing to
        // read.
        return wifiInfo != null && isWifiConnected() ? wifiInfo.getBSSID() : null;
    }
}
