/*
 * Checks that AesPacketHelper's packet starts with a fixed 16-byte header ending in the gateway
 * id, and that its encrypted body opens with the gateway's new key and IV but not the old ones.
 */
package cn.calvito.sdk.MyAES;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class AesPacketHelperTest {

    @Test
    public void packetOpensWithTheGatewaysKeyOnly() {
        GatewayInfo gateway = new GatewayInfo();
        gateway.setId("0123456789ABCDEF");
        gateway.setNewKey(HexUtil.hexToBytes("00112233445566778899AABBCCDDEEFF"));
        gateway.setNewIv(HexUtil.hexToBytes("0F0E0D0C0B0A09080706050403020100"));
        gateway.setBind(true);
        // Test command of the same form as a scene command, padded with X characters.
        String cmd = "/C002/01-03-020064XXXXXXXXXXXXXXXXXXXXXXXXXX";

        byte[] packet = AesPacketHelper.buildPacket(gateway, cmd);

        // The last eight header bytes are the id 0123456789ABCDEF read as hex.
        assertArrayEquals(HexUtil.hexToBytes("00000103FFFF00000123456789ABCDEF"), Arrays.copyOf(packet, 16));
        byte[] body = Arrays.copyOfRange(packet, 16, packet.length);
        assertEquals(cmd, AesPacketHelper.decryptWithKey(body, gateway.newKey, gateway.newIv));
        // The same body decrypted with the old key and IV must not give the command back.
        assertNotEquals(cmd, AesPacketHelper.decryptWithKey(body, gateway.getOldKey(), gateway.getOldIv()));
    }
}
