/*
 * Builds server endpoint URLs from a host, port and path, and holds a few related settings.
 */
package cn.calvito.lskj.constants;

public class ServerUrls {

    public static boolean debugMode = false;
    public static String projectCode = "hyzm";
    public static String apiHost = "cloud.example";
    /**
     * Evaluated once at class initialisation, so later changes to apiHost do not update baseUrl.
     */
    public static String baseUrl = "http://" + apiHost + ":8080/";

    public static String showQqWechatKey = "is_show_qq_wechat";

    /**
     * Each URL ends in "?", leaving the caller to append the query parameters.
     */
    public static String wechatOrderUrl() {
        return baseUrl + "IOTServer/user/wechatoder?";
    }

    public static String findGoodsInfoUrl() {
        return baseUrl + "IOTServer/user/findgoodsinfo?";
    }

    public static String serviceUrl() {
        return baseUrl + "IOTServer/user/service?";
    }

}
