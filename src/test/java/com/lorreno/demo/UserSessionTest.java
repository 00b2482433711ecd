/*
 * Drives UserSession's login, SMS-bind and device-bind calls and checks the LCnotifyMessage
 * notifications they publish through the shared LCobservable. Each test starts CameraTestSupport
 * and registers one observer that queues every notification in arrival order. next() blocks until
 * the queue has an entry, then removes the oldest, so assertions read replies in the order the
 * calls were made. Device binding publishes nothing the tests read; it is checked by polling
 * CameraCloudStandIn's device list for the phone.
 */
package com.lorreno.demo;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.old.LCnotifyMessage;
import com.lorreno.demo.old.LCobservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import standin.CameraCloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The camera account session against the project cloud's camera paths on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class UserSessionTest {
    /**
     * Notifications in arrival order; next() consumes from the front, so a reply a test does not
     * care about must still be taken off with next(), as the second test does after its SMS
     * request.
     */
    private final List<LCnotifyMessage> messages = new ArrayList<>();
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The cast means every notification argument is expected to be an LCnotifyMessage; any
            // other type would throw ClassCastException inside the notify call.
            messages.add((LCnotifyMessage) arg);
        }
    };

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.start();
        // LCobservable is a singleton that outlives this test instance, so the observer is added
        // per test and removed in tearDown; otherwise an earlier test's list would keep collecting
        // messages.
        LCobservable.getInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        LCobservable.getInstance().deleteObserver(observer);
    }

    /**
     * Polls through CameraTestSupport.waitFor until a message is queued, then removes index 0.
     */
    private LCnotifyMessage next() throws Exception {
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !messages.isEmpty();
            }
        });
        return messages.remove(0);
    }

    @Test
    public void smsBindThenLoginGivesTheCameraToken() throws Exception {
        // The phone is not yet bound, so this first login fails, but it still leaves userType "20"
        // and a token in UserSession that the bind calls below reuse.
        UserSession.setCredentialsAndLogin(CameraTestSupport.PHONE, CameraTestSupport.ACCOUNT_KEY);
        assertEquals("UserLoginFail", next().type);
        assertEquals("20", UserSession.userType);

        UserSession.requestBindSms(UserSession.token, CameraTestSupport.PHONE, UserSession.userType);
        LCnotifyMessage sms = next();
        assertEquals("SMS", sms.type);
        assertEquals(true, sms.object);

        UserSession.verifyBindCode(UserSession.token, CameraTestSupport.PHONE, UserSession.userType,
                CameraCloudStandIn.smsCode(CameraTestSupport.PHONE));
        assertEquals(true, next().object);

        // reloginSaved repeats the login with the credentials stored by setCredentialsAndLogin;
        // after the bind it succeeds and the repository holds a camera token starting with "Ut_".
        UserSession.reloginSaved();
        assertEquals("UserLoginSuccess", next().type);
        assertTrue(UserSession.loggedIn);
        assertTrue(ChannelRepository.getInstance().getToken().startsWith("Ut_"));
    }

    @Test
    public void wrongCodeShortPhoneAndMissingTokenFail() throws Exception {
        UserSession.requestBindSms(CameraTestSupport.ACCOUNT_KEY, CameraTestSupport.PHONE, "20");
        // Discards the SMS reply so that the next message read is the bind result.
        next();
        UserSession.verifyBindCode(CameraTestSupport.ACCOUNT_KEY, CameraTestSupport.PHONE, "20", "000000x");
        LCnotifyMessage bind = next();
        assertEquals("bind", bind.type);
        assertEquals(false, bind.object);

        // A seven-digit phone number is refused at login.
        UserSession.loginByPhone(CameraTestSupport.ACCOUNT_KEY, "1380013", "20");
        assertEquals("UserLoginFail", next().type);

        // Even with the phone bound on the cloud, an empty token fails and loggedIn stays false.
        CameraCloudStandIn.bindPhone(CameraTestSupport.PHONE);
        UserSession.loginByPhone("", CameraTestSupport.PHONE, "20");
        assertEquals("UserLoginFail", next().type);
        assertFalse(UserSession.loggedIn);
    }

    @Test
    public void bindAndUnbindDeviceAreRecordedForThePhone() throws Exception {
        UserSession.bindDevice(CameraTestSupport.ACCOUNT_KEY, CameraTestSupport.PHONE, "20", "5K0A1B2C3D");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CameraCloudStandIn.devicesOf(CameraTestSupport.PHONE).contains("5K0A1B2C3D");
            }
        });
        UserSession.unbindDevice(CameraTestSupport.ACCOUNT_KEY, CameraTestSupport.PHONE, "20", "5K0A1B2C3D");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CameraCloudStandIn.devicesOf(CameraTestSupport.PHONE).isEmpty();
            }
        });
    }
}
