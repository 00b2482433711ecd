package cn.calvito.le_android_sdk.common;

/**
 * Old-cloud addresses and the field names of its firmware query (UpgradeClient). SplashActivity
 * sets baseUrl and apiUrl (baseUrl + "IOTServer") at start. Firmware files are fetched from
 * fileBaseUrl + the path that the query answers under urlKey. broadcastAddress is where gateway
 * discovery (UDP port 4002) is sent; SplashActivity reads all of them from the "get_share" prefs
 * (SERVER_STATE and SERVER_URL_HEAD of the About screen's hidden panel, BROADCAST_ADDRESS), with
 * these values as the defaults.
 */
public class ServerConfig {
    public static String baseUrl = "http://cloud.example:8080/";
    public static String apiUrl = baseUrl + "IOTServer";
    public static String fileBaseUrl = baseUrl;
    public static String broadcastAddress = "255.255.255.255";

    public static String versionKey = "version";
    public static String urlKey = "url";
    public static String descriptionKey = "description";
    public static String snParamKey = "sn";
    public static String modelParamKey = "model";
}
