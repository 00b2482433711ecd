package standin;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The gateway stand-in takes a firmware upload the way the upgrade screens send it: /C103/<id>,
 * answered with /C104; /C200/ chunks (sequence, 1024 bytes, sum16), each answered with its
 * sequence and a status; /C201/<id>. Over the TCP session (codes 10 and 11) and over UDP 4002
 * with the answers on port 4006.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class GatewayUpgradeTest {
    private Hosts hosts;
    private final byte[] image = new byte[2500];

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /** header 00 0v 01 01, FF FF 00 00, id bytes, "/C200/", sequence LE, 1024 bytes, sum16 LE. */
    private byte[] chunk(int seq, boolean wrongSum) {
        byte[] data = Arrays.copyOf(Arrays.copyOfRange(image, Math.min(seq * 1024, image.length), image.length), 1024);
        short sum = 0;
        for (byte b : data) {
            sum = (short) (sum + (b & 0xFF));
        }
        if (wrongSum) {
            sum++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 1, 1, (byte) 0xFF, (byte) 0xFF, 0, 0}, 0, 8);
        out.write(HexUtil.hexToBytes(hosts.gateway.getId()), 0, 8);
        out.write("/C200/".getBytes(StandardCharsets.US_ASCII), 0, 6);
        out.write(new byte[]{(byte) seq, (byte) (seq >> 8)}, 0, 2);
        out.write(data, 0, 1024);
        out.write(new byte[]{(byte) sum, (byte) (sum >> 8)}, 0, 2);
        return out.toByteArray();
    }

    private byte[] expected(int chunks) {
        return Arrays.copyOf(image, chunks * 1024);
    }

    @Test
    public void uploadOverTheTcpSession() {
        hosts.connect(hosts.lanGateway());
        assertTrue(waitFor(() -> SdkApplication.instance.sceneList.size() == 2));
        GatewayInfo gw = SdkApplication.instance.currentGateway;

        ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(gw, "/C103/" + gw.getId()), null);
        assertTrue(waitFor(() -> hosts.codes.has(10)));
        for (int seq = 0; seq < 3; seq++) {
            final int count = hosts.codes.codes.size();
            ConnectionManager.getInstance().sendData(chunk(seq, false), null);
            assertTrue(waitFor(() -> hosts.codes.codes.size() > count && hosts.codes.has(11)));
            byte[] reply = (byte[]) hosts.codes.objects.get(hosts.codes.codes.lastIndexOf(11));
            assertEquals(25, reply.length);
            assertEquals(seq, (reply[22] & 0xFF) | (reply[23] & 0xFF) << 8);
            assertEquals(0, reply[24]);
        }
        ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(gw, "/C201/" + gw.getId()), null);

        assertTrue(waitFor(() -> hosts.gateway.getUpgradeCount() == 1));
        assertArrayEquals(expected(3), hosts.gateway.getFirmware());
    }

    @Test
    public void uploadOverUdp() throws Exception {
        GatewayInfo gw = hosts.lanGateway();
        try (DatagramSocket send = new DatagramSocket(); DatagramSocket replies = new DatagramSocket(GatewayStandIn.UPGRADE_REPLY_PORT)) {
            replies.setSoTimeout(3000);
            InetAddress to = InetAddress.getByName("127.0.0.1");
            byte[] start = AesPacketHelper.buildPacket(gw, "/C103/" + gw.getId());
            send.send(new DatagramPacket(start, start.length, to, GatewayStandIn.UDP_PORT));
            DatagramPacket got = new DatagramPacket(new byte[150], 150);
            replies.receive(got);
            String text = AesPacketHelper.decryptPacket(Arrays.copyOfRange(got.getData(), 16, got.getLength()), gw);
            assertTrue(text.contains("C104"));

            byte[] bad = chunk(0, true);
            send.send(new DatagramPacket(bad, bad.length, to, GatewayStandIn.UDP_PORT));
            replies.receive(got);
            assertEquals(1, got.getData()[24]);
            for (int seq = 0; seq < 3; seq++) {
                byte[] c = chunk(seq, false);
                send.send(new DatagramPacket(c, c.length, to, GatewayStandIn.UDP_PORT));
                replies.receive(got);
                assertEquals(seq, got.getData()[22]);
                assertEquals(0, got.getData()[24]);
            }
            byte[] end = AesPacketHelper.buildPacket(gw, "/C201/" + gw.getId());
            send.send(new DatagramPacket(end, end.length, to, GatewayStandIn.UDP_PORT));
        }

        assertTrue(waitFor(() -> hosts.gateway.getUpgradeCount() == 1));
        assertArrayEquals(expected(3), hosts.gateway.getFirmware());
    }
}
