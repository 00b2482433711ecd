/*
 * Drives the firmware sync that MainService runs on a "BIN" command. Setup registers two firmware
 * files for the HYZM M20 model with the cloud that Hosts runs. sync() then starts the service the
 * way the host app does. The tests read the result from three places: the shared preferences, the
 * private directory named after the type, and the files in it.
 */
package cn.calvito.le_android_sdk.LAN;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.command.FirmwareCache;
import cn.calvito.le_android_sdk.common.SdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** CMD=BIN fetches both firmware files of a model from the cloud and checks their MD5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class FirmwareSyncTest {
    private Hosts hosts;
    private byte[] fileA;
    private byte[] fileB;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        // The 3000 bytes of 0x5A give both files the same known content, which the test compares
        // byte for byte later.
        byte[] payload = new byte[3000];
        Arrays.fill(payload, (byte) 0x5A);
        fileA = hosts.cloud.addFirmware("HYZM_deviceA", "0", "A0107_000107M20", "M20_A_000107.bin", "修复若干问题", payload);
        fileB = hosts.cloud.addFirmware("HYZM_deviceB", "0", "B0107_000107M20", "M20_B_000107.bin", "修复若干问题", payload);
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /** What SplashActivity starts for each model. */
    private void sync() {
        // These extras select the command, the app and the model. The assertions expect the
        // preference keys and the directory to be named from the type "M20".
        Intent intent = new Intent(SdkApplication.instance, MainService.class);
        intent.putExtra("CMD", "BIN");
        intent.putExtra("appName", "HYZM");
        intent.putExtra("type", "M20");
        SdkApplication.instance.startService(intent);
        // Under Robolectric, startService alone runs nothing, so the queued intent has to be
        // handed to MainService here.
        hosts.deliverStartedServices();
    }

    private File dir() {
        return SdkApplication.instance.getDir("M20", Context.MODE_PRIVATE);
    }

    @Test
    public void bothFilesAreFetchedAndChecked() throws Exception {
        sync();

        assertTrue(waitFor(() -> SdkApplication.instance.sharedPreferences.getBoolean("M20bin", false)));
        assertEquals("修复若干问题", SdkApplication.instance.sharedPreferences.getString("M20txt", null));
        // Each file must land under the name that was passed to addFirmware, inside the type's
        // directory.
        assertArrayEquals(fileA, FirmwareCache.readFileBytes(new File(dir(), "M20_A_000107.bin").getPath()));
        assertArrayEquals(fileB, FirmwareCache.readFileBytes(new File(dir(), "M20_B_000107.bin").getPath()));
    }

    @Test
    public void aDamagedFileIsNotTakenAsReady() {
        // Flips the lowest bit of byte 100 of file B after it has been registered, turning 0x5A
        // into 0x5B.
        fileB[100] ^= 1;

        sync();

        // Both files still arrive, so only the check after the download can keep the flag false.
        assertTrue(waitFor(() -> dir().listFiles().length == 2));
        // A condition that never holds turns this into about half a second of looper-driven
        // waiting, which gives the service time to set the flag before the negative check.
        waitFor(() -> false, 500);
        assertFalse(SdkApplication.instance.sharedPreferences.getBoolean("M20bin", false));
    }
}
