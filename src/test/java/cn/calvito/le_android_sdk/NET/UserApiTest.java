/*
 * Calls the account methods of UserApi against the cloud run by Hosts and reads each raw JSON
 * reply from a Reply. Verification codes are read back with hosts.cloud.lastCodeSentTo, so each
 * send call must be awaited before its code is read. The tests cover registering by phone or
 * email, logging in, changing and resetting passwords, the cloud's error codes, and a retry after
 * a read timeout against a separate local HttpServer. The last test counts RequestManager's
 * pending requests by reflection to check that an answered request is released.
 */
package cn.calvito.le_android_sdk.NET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.Hosts.Reply;
import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.command.JsonParser;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.common.SdkApplication;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The account calls of NET/UserApi against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class UserApiTest {
    private static final String EMAIL = "zhang@example.com";
    private Hosts hosts;
    private UserApi api;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        // A new UserApi for each test, so no state carries over from one test to the next.
        api = new UserApi();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * Blocks on the reply, parses its JSON and gives access_token as a String. A reply without
     * that key gives null, which the callers' assertNotNull catches.
     */
    private String token(Reply reply) {
        return (String) JsonParser.parse(reply.await()).get("access_token");
    }

    @Test
    public void registerByPhoneLoginAndChangePassword() {
        Reply sent = new Reply();
        // In this file the third argument is 0 before registering and 1 before a password reset.
        api.sendValidMessage(Hosts.PHONE, 20, 0, sent);
        // Success is judged by the missing "errorCode" key, since a successful reply has no fixed
        // field to check.
        assertFalse(sent.await().contains("errorCode"));
        String code = hosts.cloud.lastCodeSentTo(Hosts.PHONE);
        assertNotNull(code);

        Reply wrongCode = new Reply();
        // Appending "9" makes a code that cannot match the one sent, which gives 10002; the right
        // code then still works.
        api.registerByPhone(Hosts.PHONE, code + "9", Hosts.PASSWORD, 20, wrongCode);
        assertTrue(wrongCode.await().contains("10002"));
        Reply registered = new Reply();
        api.registerByPhone(Hosts.PHONE, code, Hosts.PASSWORD, 20, registered);
        assertFalse(registered.await().contains("errorCode"));

        Reply login = new Reply();
        api.login(Hosts.PHONE, Hosts.PASSWORD, 20, login);
        String token = token(login);
        assertNotNull(token);

        Reply changed = new Reply();
        // The new password comes before the old one, as the logins below confirm: the old one
        // gives 10011 and the new one gives a token.
        api.changePassword(token, "newsecret1", Hosts.PASSWORD, changed);
        assertFalse(changed.await().contains("errorCode"));
        Reply oldPassword = new Reply();
        api.loginWithUserInfo(Hosts.PHONE, Hosts.PASSWORD, oldPassword);
        assertTrue(oldPassword.await().contains("10011"));
        Reply newPassword = new Reply();
        api.loginWithUserInfo(Hosts.PHONE, "newsecret1", newPassword);
        assertNotNull(token(newPassword));
    }

    @Test
    public void resetByPhoneAndEmail() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        Reply sent = new Reply();
        api.sendValidMessage(Hosts.PHONE, 20, 1, sent);
        // The reply is awaited only so that the code is on record before lastCodeSentTo reads it.
        sent.await();
        Reply reset = new Reply();
        api.resetPasswordByPhone(Hosts.PHONE, hosts.cloud.lastCodeSentTo(Hosts.PHONE), "another1", reset);
        assertFalse(reset.await().contains("errorCode"));
        Reply login = new Reply();
        api.login(Hosts.PHONE, "another1", 20, login);
        assertNotNull(token(login));

        Reply mail = new Reply();
        api.sendVerifyByEmail(EMAIL, 20, 0, mail);
        mail.await();
        Reply registered = new Reply();
        api.registerByEmail(EMAIL, hosts.cloud.lastCodeSentTo(EMAIL), Hosts.PASSWORD, 20, registered);
        assertFalse(registered.await().contains("errorCode"));
        Reply mail2 = new Reply();
        api.sendVerifyByEmail(EMAIL, 20, 1, mail2);
        mail2.await();
        Reply reset2 = new Reply();
        api.resetPasswordByEmail(EMAIL, hosts.cloud.lastCodeSentTo(EMAIL), "another2", reset2);
        assertFalse(reset2.await().contains("errorCode"));
        Reply login2 = new Reply();
        api.loginWithUserInfo(EMAIL, "another2", login2);
        assertNotNull(token(login2));
    }

    @Test
    public void cloudErrorCodes() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        Reply taken = new Reply();
        api.sendValidMessage(Hosts.PHONE, 20, 0, taken);
        // Sending a registration code (0) to a number that already has an account gives 10001.
        assertTrue(taken.await().contains("10001"));
        Reply unknown = new Reply();
        api.login("13900000000", Hosts.PASSWORD, 20, unknown);
        assertTrue(unknown.await().contains("10010"));
        Reply noCode = new Reply();
        api.resetPasswordByPhone(Hosts.PHONE, "123456", "another1", noCode);
        // Compares the whole body, so any extra field in the reply fails the test.
        assertEquals("{\"errorCode\":\"10002\"}", noCode.await());
    }

    @Test
    public void aLoginWhoseReplyTimesOutIsAskedAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the second request run while the first handler is still sleeping;
        // with one thread, the retry would wait behind the sleep.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            if (asked.incrementAndGet() == 1) {
                try {
                    // Past the 5 s read timeout.
                    Thread.sleep(6000);
                } catch (InterruptedException ignored) {
                }
            }
            // Both requests get the same token. The first answer comes after the client has given
            // up on it.
            byte[] body = "{\"access_token\":\"t1\"}".getBytes("UTF-8");
            try {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
            }
            exchange.close();
        });
        slow.start();
        try {
            // Points the API address at this server for this test; the request paths are appended
            // to "/IOTServer".
            ServerConfig.apiUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/IOTServer";
            Reply login = new Reply();
            new UserApi().login(Hosts.PHONE, Hosts.PASSWORD, 20, login);
            assertEquals("t1", token(login));
            // Exactly two requests: the one that timed out and one retry.
            assertEquals(2, asked.get());
        } finally {
            // Stopping in finally with no delay keeps the first handler's sleep from holding the
            // server open after a failure.
            slow.stop(0);
        }
    }

    /** The requests the manager holds. */
    private static int held() throws Exception {
        // Reads the private pendingRequests map of the RequestManager singleton and sums the sizes
        // of its lists. Renaming the field or changing its type breaks this with
        // NoSuchFieldException or ClassCastException.
        Field pending = RequestManager.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        int count = 0;
        for (Object requests : ((Map<?, ?>) pending.get(RequestManager.getInstance())).values()) {
            count += ((List<?>) requests).size();
        }
        return count;
    }

    @Test
    public void aRequestIsLetGoOnceAnswered() throws Exception {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        // Counting before the login means requests held by other code do not affect the
        // comparison.
        int before = held();
        Reply login = new Reply();
        api.login(Hosts.PHONE, Hosts.PASSWORD, 20, login);
        assertNotNull(token(login));
        // Equal counts show that the login request was removed once its reply came.
        assertEquals(before, held());
    }
}
