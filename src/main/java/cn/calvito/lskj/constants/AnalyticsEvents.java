/*
 * Holds the event id strings passed to FlowerCollector.onEvent when screens log user actions. Each
 * field is a public static String; none is final, so the values can be reassigned at runtime.
 */
package cn.calvito.lskj.constants;

public class AnalyticsEvents {

    /**
     * Login and registration events, split by phone, authorized account and LAN sign-in.
     */
    public static String phoneLogin = "phone_login";
    public static String authorizeLogin = "authorize_login";
    public static String lanLogin = "lan_login";
    public static String phoneRegister = "phone_register";
    public static String authorizeRegister = "authorize_register";
    /**
     * Entry events for the add-device screen and each device or feature section.
     */
    public static String addDeviceEnt = "add_device_ent";
    public static String ledEnt = "led_ent";
    public static String securityEnt = "security_ent";
    public static String enMgEnt = "EN-MG_ent";
    public static String passiveSwitchEnt = "Passive-Switch_ent";
    public static String bluetoothEnt = "bluetooth_ent";
    public static String areaEnt = "area_ent";
    public static String sceneEnt = "scene_ent";
    public static String serviceEnt = "service_ent";
    public static String sidebarEnt = "sidebar_ent";
    /**
     * SceneFragment logs this on every grid click that opens AddSceneActivity and on every long
     * press in the scene grid.
     */
    public static String themeScene = "theme_scene";
    public static String linkageScene = "linkage_scene";
    /**
     * SceneFragment logs this when the recommend button reshuffles its suggestions.
     */
    public static String guessYourLikeTheme = "guess_your_like_theme";
    public static String personalInfo = "personal_info";
    public static String memberPermission = "member_permission";
    /**
     * The string values are used exactly as written, so renaming a field leaves the sent id
     * unchanged, while editing the string changes it.
     */
    public static String bindingUnbinding = "binding_unbingding";
    public static String shareAuthority = "share-Authority";
    public static String authorityManagement = "authority-Management";
    public static String logout = "logout";
    public static String accountManagement = "account-Management";
    public static String help = "help";
    public static String about = "about";
}
