package com.lorreno.demo;

import android.app.Application;
import android.os.Looper;

import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.common.SdkApplication;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.event.EventBus;
import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.old.LCobservable;
import com.lorreno.opensdk.CameraStandIn;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import standin.CameraCloudStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the camera module as the app does: the signed-in account key, the camera user type and
 * the login name SplashActivity and the login leave in the preferences, the server address setting
 * pointed at the project cloud's camera part on 127.0.0.1, and an empty camera cloud.
 */
public class CameraTestSupport {
    public static final String PHONE = "13800138000";
    public static final String ACCOUNT_KEY = "account-key-1";

    private static HttpServer server;

    public static void start() throws Exception {
        CameraStandIn.reset();
        CameraCloudStandIn.reset();
        // Screens of earlier tests are never destroyed; their observers must not answer here.
        LCobservable.getInstance().deleteObservers();
        EventBus.getInstance().deleteObservers();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.setContext(app);
        PreferenceHelper.getInstance().putValue("le_camera_user_type", 20);
        PreferenceHelper.getInstance().putValue("login_user_name", PHONE);
        SdkApplication.getInstance().setAccountKey(ACCOUNT_KEY);
        UserSession.channels.clear();
        UserSession.loggedIn = false;
        UserSession.phone = null;
        UserSession.token = null;
        ChannelRepository.getInstance().clearCache("");
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/IOTServer/third/lechen/", new CameraCloudStandIn());
            server.start();
        }
        ServerConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Signs the phone in to the camera cloud as the live view does when Home starts. */
    public static void signIn() throws Exception {
        CameraCloudStandIn.bindPhone(PHONE);
        UserSession.setCredentialsAndLogin(PHONE, ACCOUNT_KEY);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.loggedIn;
            }
        });
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Lets time pass on the main looper (delayed messages run). */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
