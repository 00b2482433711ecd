/*
 * Calls the cloud read methods of GatewayApi and SensorApi with JsonCallback and checks what they
 * deliver. Each callback stores its outcome in a Got holder. The test waits until done() is true,
 * so a single wait covers both success and failure. The tests cover an owner's gateway list,
 * gateway status, scenes and sensors; an account with no gateway, where the empty list is
 * delivered as an error; a bad token; and an account without the gateway, whose status error code
 * arrives inside a successful result.
 */
package cn.calvito.le_android_sdk.NET;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.GatewayStatusInfo;
import cn.calvito.le_android_sdk.entity.SceneInfoNet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The gateway and sensor reads of NET/GatewayApi and NET/SensorApi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class GatewayApiTest {
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        // Each test gets its own fresh Hosts, which stop() shuts down after the test.
        hosts = Hosts.start();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /** Keeps what a JsonCallback got. */
    private static class Got<T> {
        /**
         * Set by onSuccess; stays null until then.
         */
        T result;
        /**
         * Set by onError; the tests check it to tell failure from success once done() is true.
         */
        AppException error;

        /**
         * True as soon as either field is set. An onSuccess that delivers null leaves it false, so
         * waitFor would time out.
         */
        boolean done() {
            return result != null || error != null;
        }
    }

    @Test
    public void gatewaysStatusScenesAndSensors() {
        // The owner's login is needed because the gateway list is asked for without naming an
        // account.
        hosts.loggedInOwner();
        String id = hosts.gateway.getId();

        Got<ArrayList<GatewayInfo>> list = new Got<>();
        GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
            public void onSuccess(ArrayList<GatewayInfo> r) { list.result = r; }
            public void onError(AppException e) { list.error = e; }
        });
        assertTrue(waitFor(list::done));
        assertNull(list.error);
        assertEquals(1, list.result.size());
        assertEquals(id, list.result.get(0).getId());
        // Right_flag "0" and status "1" are the values the cloud gives the owner of an online
        // gateway.
        assertEquals("0", list.result.get(0).getRight_flag());
        assertEquals("1", list.result.get(0).getStatus());

        Got<GatewayStatusInfo> status = new Got<>();
        GatewayApi.getGatewayStatus(id, new JsonCallback<GatewayStatusInfo>() {
            public void onSuccess(GatewayStatusInfo r) { status.result = r; }
            public void onError(AppException e) { status.error = e; }
        });
        assertTrue(waitFor(status::done));
        // A null error code is how a successful status reply looks; cloudErrorCodes shows that
        // failures also arrive through onSuccess, carrying a code.
        assertNull(status.result.getErrorCode());
        assertNotNull(status.result.getTimestamp());

        Got<ArrayList<SceneInfoNet>> scenes = new Got<>();
        GatewayApi.getSceneList(id, new JsonCallback<ArrayList<SceneInfoNet>>() {
            public void onSuccess(ArrayList<SceneInfoNet> r) { scenes.result = r; }
            public void onError(AppException e) { scenes.error = e; }
        });
        assertTrue(waitFor(scenes::done));
        // Five scenes, the first named "回家", are the scene data the gateway in Hosts starts with.
        assertEquals(5, scenes.result.size());
        assertEquals("回家", scenes.result.get(0).getSceneInfo().getName());

        Got<List<DeviceInfo>> sensors = new Got<>();
        SensorApi.getSensorList(id, new JsonCallback<List<DeviceInfo>>() {
            public void onSuccess(List<DeviceInfo> r) { sensors.result = r; }
            public void onError(AppException e) { sensors.error = e; }
        });
        assertTrue(waitFor(sensors::done));
        assertEquals(15, sensors.result.size());
        DeviceInfo first = sensors.result.get(0);
        // The name is only set once parse has read the raw value, so getName is checked after this
        // call.
        first.parse(first.getValue());
        assertEquals("客厅灯", first.getName());
    }

    @Test
    public void anEmptyGatewayListIsAnError() {
        // This user owns no gateway, so the list the cloud gives for this token is empty.
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        SdkApplication.instance.setAccountKey(hosts.cloud.issueToken(Hosts.PHONE));

        Got<ArrayList<GatewayInfo>> list = new Got<>();
        GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
            public void onSuccess(ArrayList<GatewayInfo> r) { list.result = r; }
            public void onError(AppException e) { list.error = e; }
        });

        assertTrue(waitFor(list::done));
        // An empty list arrives through onError instead of as an empty onSuccess list.
        assertNotNull(list.error);
    }

    @Test
    public void cloudErrorCodes() {
        // A key the cloud never issued makes the list call fail through onError.
        SdkApplication.instance.setAccountKey("notatoken");
        Got<ArrayList<GatewayInfo>> list = new Got<>();
        GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
            public void onSuccess(ArrayList<GatewayInfo> r) { list.result = r; }
            public void onError(AppException e) { list.error = e; }
        });
        assertTrue(waitFor(list::done));
        assertNotNull(list.error);

        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        SdkApplication.instance.setAccountKey(hosts.cloud.issueToken(Hosts.PHONE));
        Got<GatewayStatusInfo> status = new Got<>();
        GatewayApi.getGatewayStatus(hosts.gateway.getId(), new JsonCallback<GatewayStatusInfo>() {
            public void onSuccess(GatewayStatusInfo r) { status.result = r; }
            public void onError(AppException e) { status.error = e; }
        });
        assertTrue(waitFor(status::done));
        // For an account that does not hold this gateway, the status call still succeeds, and the
        // code "20000" is read from the result, not from an AppException.
        assertEquals("20000", status.result.getErrorCode());
    }
}
