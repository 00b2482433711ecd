package cn.calvito.lskj.activity.leftmenu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.weixin.WeiXinHelper;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The left-menu screens against the stand-ins: the cloud and gateway on 127.0.0.1 with both
 * address holders pointed at them (as SplashActivity sets them), the app's own state left over
 * from earlier tests cleared, and an account logged in the way LoginActivity leaves it.
 */
public class MenuHosts {
    public Hosts hosts;

    public static MenuHosts start() throws Exception {
        MenuHosts m = new MenuHosts();
        m.hosts = Hosts.start();
        ServerUrls.baseUrl = ServerConfig.baseUrl;
        ServerUrls.apiHost = "127.0.0.1";
        UserInfo.getInstance().resetUserInfo();
        MyApplication.cachedGoods = null;
        MyApplication.loginMode = 0;
        MyApplication.needRefreshUserInfo = false;
        SdkApplication.instance.currentGateway = null;
        SdkApplication.instance.setAccountKey("");
        Tencent.signInOpenId = null;
        WXAPIFactory.signInOpenId = null;
        // The WeChat handle is kept for the process; each test has a new application.
        java.lang.reflect.Field api = WeiXinHelper.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        return m;
    }

    public void stop() {
        hosts.stop();
    }

    /** Logged in by phone and password, as LoginActivity leaves it; the profile loaded. */
    public String logIn() {
        return logIn(Hosts.PASSWORD);
    }

    public String logIn(String password) {
        hosts.cloud.addUser(Hosts.PHONE, password);
        hosts.cloud.bindGateway(Hosts.PHONE, hosts.gateway.getId(), true);
        String token = hosts.cloud.issueToken(Hosts.PHONE);
        SdkApplication.instance.setAccountKey(token);
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.putValue("login_token", token);
        prefs.putValue("login_user_name", Hosts.PHONE);
        prefs.putValue("login_password", password);
        MyApplication.loginMode = 1;
        DeviceUtils.loadUserProfile();
        assertTrue(Hosts.waitFor(() -> Hosts.PHONE.equals(UserInfo.getInstance().getLoginame())));
        return token;
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
    }

    /** The screen the activity started last, checked to be of this class. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Whether the app has started (true) or stopped (false) this service since last asked. */
    public static boolean serviceSent(boolean startedNotStopped, Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = startedNotStopped ? app.getNextStartedService() : app.getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean waitForToast(String text) {
        return Hosts.waitFor(() -> text.equals(toast()));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
